/*
 * Builds the rename and delete dialogs for a category on CategoriesActivity. Rename rejects a name
 * used by another category, ignoring case, then writes it to the category and item tables and runs
 * RenameCatsTask with the old and new names. Delete moves the category's items to the default
 * category, deletes the category, runs RenameCatsTask with an empty new name and calls
 * sendToWidjets. The static mDialog holds the dialog last shown.
 */
package com.garretia.quickshop.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.task.RenameCatsTask;

public class CategoryDialog {
	public static Dialog mDialog ;
	CategoriesActivity cActivity;
	Button yesBtn, noBtn;
	Button saveBtn, cancelBtn;
	EditText nameField;
	public CategoryDialog(CategoriesActivity cActivity){
		this.cActivity = cActivity;
	}

	/**
	 * catId arrives as text and is parsed at each use; a non-numeric value throws
	 * NumberFormatException when Save is pressed.
	 */
	public void editDialog(final String name, final String catId){
		mDialog = new Dialog(cActivity, R.style.MyDialogTheme);
		mDialog.requestWindowFeature(mDialog.getWindow().FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.main_dialog);
		saveBtn = (Button) mDialog.findViewById(R.id.saveBtn);
		cancelBtn = (Button) mDialog.findViewById(R.id.cancelBtn);
		nameField = (EditText) mDialog.findViewById(R.id.name);
		nameField.setText(name);
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = String.valueOf(nameField.getText()).trim();
				if(!newName.equals("")){
					for(int i=0; i<cActivity.categories.size();i++){
						// Matching the category's own id is allowed, so an unchanged name or a
						// change only in letter case is saved.
						if(newName.equalsIgnoreCase(cActivity.categories.get(i).getName()) && cActivity.categories.get(i).getId() !=Integer.parseInt(catId)){
							Toast.makeText(cActivity, R.string.category_exist_alert,Toast.LENGTH_LONG).show();
							return;
						}
					}
					// The category row is renamed first, then the category name stored on its
					// items, and then the task runs with both names.
					new CategoryResolver(cActivity).updateCategoryName(Integer.parseInt(catId), newName);
					new ItemsResolver(cActivity).updateItemsCategoryName(Integer.parseInt(catId), newName);
					RenameCatsTask renameCatsTask = new RenameCatsTask(cActivity, name, newName);
					renameCatsTask.execute();
					mDialog.dismiss();
				}else{
					Toast.makeText(cActivity, R.string.empty_field_alert,Toast.LENGTH_LONG).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Closes the keyboard on the activity's addField whenever the dialog goes away, whether
		// through Save or Cancel.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				MainActivity.closeInput(cActivity.addField);
			}
		});
		mDialog.show();
	}

	public void delDialog(final String catName, final int catId){
		mDialog = new Dialog(cActivity, R.style.MyDialogTheme);
		mDialog.requestWindowFeature(mDialog.getWindow().FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_del_category);
		yesBtn = (Button) mDialog.findViewById(R.id.yesBtn);
		noBtn = (Button) mDialog.findViewById(R.id.noBtn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items are moved to the default category before the category row is deleted.
				new ItemsResolver(cActivity).setCatDefault(catId);
				new CategoryResolver(cActivity).deleteCategory(catId);
				// An empty string is passed as the new name for the deleted category.
				RenameCatsTask renameCatsTask = new RenameCatsTask(cActivity, catName, "");
				renameCatsTask.execute();
				mDialog.dismiss();
				cActivity.sendToWidjets();
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
