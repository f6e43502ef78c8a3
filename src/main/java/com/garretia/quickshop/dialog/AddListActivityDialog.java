/*
 * Builds the three dialogs that AddListActivity opens over its item list: confirm deletion of
 * checked items, edit one item, and move checked items to another category. Each dialog writes its
 * change through ItemsResolver first. It then mirrors the change in the activity's baseContent and
 * addListContent lists, re-sorts them for the current sortType, notifies the shared static adapter
 * and rebuilds the index with createAlphabet or createColors. Deletion and category change also
 * lower the static chekedItems counter. The edit dialog keeps its total label current through
 * countTotalPrise whenever count, price or price type changes.
 */
package com.garretia.quickshop.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.AddListActivity;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.other.DecimalDigitsInputFilter;
import com.garretia.quickshop.other.ListItemsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AddListActivityDialog {
	/**
	 * Static, and overwritten by every show method; the listeners close their dialog through this
	 * field, so it must still point to that dialog when they run.
	 */
	public static Dialog dialog;
	AddListActivity activity;
	/**
	 * Reassigned on each showEditDialog; a scan started there sets activity.barCodeType to
	 * BAR_CODE_EDIT_DIALOG.
	 */
	public EditText barcodeField;
	/**
	 * Unit labels from R.array.meters; the unit spinner's positions index into this array.
	 */
	String[] data;
	String[] dataSpPriceAdapter;
	/**
	 * Position in the price-type spinner, shared by its listener, both text watchers and the save
	 * handler; countTotalPrise treats 1 as one price for the whole quantity and any other value as
	 * a price per unit.
	 */
	int priceType;
	TextView totalPrise;
	/**
	 * Loads both string arrays once, so every edit dialog's spinners use the same positions.
	 */
	public AddListActivityDialog(AddListActivity activity){
		this.activity = activity;
		data = activity.getResources().getStringArray(R.array.meters);
		dataSpPriceAdapter =  activity.getResources().getStringArray(R.array.prise_type);
	}
	
	public void showDelDialog(){
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_del_items);
		final Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
		Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked items are gathered first and removed after the loop, because removing
				// inside this index loop would skip the element that follows each removal.
				ArrayList<ItemModel> temp = new ArrayList<ItemModel>();
				for(int i=0; i<activity.addListContent.size(); i++){
					if( activity.addListContent.get(i).isChecked()==true ){
						temp.add( activity.addListContent.get(i));
						// The database row is found by the item's name, so names act as the key.
						new ItemsResolver(activity).deleteItem(activity.addListContent.get(i).getName());
					}
				}
				activity.baseContent.removeAll(temp);
				activity.addListContent.removeAll(temp);
				AddListActivity.adapter.notifyDataSetChanged();
				dialog.dismiss();
				// The index is rebuilt for the current sort: alphabetical, or else by colour.
				if(activity.sortType==AddListActivity.SORT_ALPHABET) activity.createAlphabet(); else  activity.createColors();
				// The counter drops by the number deleted; at zero, the bulk action buttons are
				// hidden.
				AddListActivity.chekedItems= AddListActivity.chekedItems - temp.size();
	    		if(AddListActivity.chekedItems ==0){
	    			AddListActivity.deleteBtn.setVisibility(View.GONE);
	    			AddListActivity.addOldBtn.setVisibility(View.GONE);
	    			AddListActivity.changeCatBtn.setVisibility(View.GONE);
	    		}
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Prefills a form from model. Saving updates the database row found by the old name, then
	 * swaps a new ItemModel for model in both lists.
	 */
	public void showEditDialog(final ItemModel model, final int itemPosition) {
		final String oldName = model.getName();
		double count = model.getCount();
		double price = model.getPrice();
		double total = model.getTotalPrice();
		String type = model.getUnit();
		int category = model.getCategoryId();
		String barcode = model.getBarcode();
		// Seeds the shared field so a recompute made before any spinner change still uses the
		// item's own price type.
		priceType = model.getPriceType(); 
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.edit_dialog);
		final Button saveBtn = (Button) dialog.findViewById(R.id.saveBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
		final Spinner spinnerPriseType = (Spinner) dialog.findViewById(R.id.spPriseType);
		final EditText nameFild = (EditText) dialog.findViewById(R.id.name);
		final EditText countField = (EditText) dialog.findViewById(R.id.count);
		final EditText priseField = (EditText) dialog.findViewById(R.id.prise);
		totalPrise = (TextView) dialog.findViewById(R.id.totalPrise);
		final RadioGroup coloredRGroup = (RadioGroup) dialog.findViewById(R.id.colorRadioGroup);
		ImageButton barcodeBtn = (ImageButton) dialog.findViewById(R.id.barcodeBtn);
		barcodeField = (EditText) dialog.findViewById(R.id.barcodeField);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_white, data);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		ArrayAdapter<String> spPriceAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_white, dataSpPriceAdapter);
		spPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPriseType.setAdapter(spPriceAdapter);
		
		// Count is shown but cannot be edited here; saving keeps model.getCount().
		countField.setEnabled(false);
		countField.setBackgroundResource(R.drawable.selector_not_enable);
		countField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7,3)});
		priseField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7,2)});
		nameFild.setText(oldName);
		barcodeField.setText(barcode);
		ListItemsHelper.setColorRadioGroup(activity, coloredRGroup, activity.categories);
		// RadioGroup.check selects by view id, so this selects the button whose id equals the
		// item's category id.
		coloredRGroup.check(category);
		countField.setText(String.valueOf(count));
		priseField.setText(String.valueOf(price));
		totalPrise.setText(String.valueOf(total));
		
		// The last matching label wins; if the unit is not in the array, position 0 is shown, and
		// that label is what saving stores.
		int typePos = 0;
		for(int i=0;i<data.length; i++){
			if(data[i].equals(type))
				typePos = i;
		}
		spinner.setSelection(typePos);
		// The stored price type is used directly as a spinner position, so it must be a valid
		// index into the prise_type array.
		spinnerPriseType.setSelection(priceType);

		// The spinner can report its current selection once after layout, which recomputes the
		// total from the prefilled fields.
		spinnerPriseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				String sCount = String.valueOf(countField.getText());
				String sPrise = String.valueOf(priseField.getText());
				priceType = spinnerPriseType.getSelectedItemPosition();
				// An empty field or a lone "." would make new BigDecimal throw
				// NumberFormatException, so these inputs show 0 instead.
				if (!sCount.equals("") && !sPrise.equals("") && !sCount.equals(".") && !sPrise.equals(".")) {
					countTotalPrise(sCount, sPrise, priceType);
				} else {
					totalPrise.setText("0");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Both watchers repeat the same guard but use the stored priceType instead of reading the
		// spinner.
		countField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				String sCount = String.valueOf(countField.getText());
				String sPrise = String.valueOf(priseField.getText());
				if (!sCount.equals("") && !sPrise.equals("") && !sCount.equals(".") && !sPrise.equals(".")) {
					countTotalPrise(sCount, sPrise, priceType);
				} else {
					totalPrise.setText("0");
				}
			}
		});
		priseField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				String sCount = String.valueOf(countField.getText());
				String sPrise = String.valueOf(priseField.getText());
				if (!sCount.equals("") && !sPrise.equals("") && !sCount.equals(".") && !sPrise.equals(".")) {
					countTotalPrise(sCount, sPrise, priceType);
				} else {
					totalPrise.setText("0");
				}				
			}
		});
		
		barcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The scan result returns to the activity rather than to this dialog;
					// barCodeType is set so it is known when that result arrives.
					IntentIntegrator integrator = new IntentIntegrator(activity);
					integrator.initiateScan();
					activity.barCodeType = SecondActivity.BAR_CODE_EDIT_DIALOG;
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String name = String.valueOf(nameFild.getText()).trim();
					String sPrice = String.valueOf(priseField.getText());
					String sTotal = String.valueOf(totalPrise.getText());
					String type = spinner.getSelectedItem().toString();
					String barcode = String.valueOf(barcodeField.getText()).trim();
					int catId = coloredRGroup.getCheckedRadioButtonId();
					// The category comes from the checked button's id; with no button checked the
					// id is -1.
					String catName = App.categoriesMap.get(catId).getName(); 
					double price = 0, total = 0;
					if (!name.equals("")) {
						// Duplicates are checked only when the name changed. Both the typed name
						// and its first-letter-capitalized form are looked up, e.g. "milk" checks
						// "milk" and "Milk", and the capitalized form is what gets saved.
						if(!oldName.equals(name)){
							ItemModel dublicate = new ItemsResolver(activity).getItemByName(name);
							name = name.substring(0, 1).toUpperCase()+name.substring(1);
							ItemModel dublicate2 = new ItemsResolver(activity).getItemByName(name);
							if(dublicate != null || dublicate2 != null){
								Toast.makeText(activity, activity.getString(R.string.item_exist), Toast.LENGTH_LONG).show();
								return;
							}
						}
						// An empty price or a lone "." saves as 0.
						if(!sPrice.equals("") && !sPrice.equals(".")) price = Double.parseDouble(sPrice);
						// The total is read back from the displayed label, so it is whatever the
						// last recompute showed.
						if(!sTotal.equals("")) total = Double.parseDouble(sTotal);
						// The row is matched by oldName. A result of 0 leaves the dialog open and
						// the lists untouched.
						int rowID = new ItemsResolver(activity).updateItem(oldName, name, price, type, priceType, catId, catName, barcode);
						if (rowID!=0) {
							// The replacement keeps the original count and checked state.
							ItemModel tempModel = new ItemModel(name, model.getCount(), price, total, type, 
									priceType, catId, catName, model.isChecked());
							tempModel.setBarcode(barcode);
							switch (activity.sortType) {
							case AddListActivity.SORT_ALPHABET:
								// remove(model) then add and re-sort moves the edited item to its
								// new sorted place; with any other sortType the lists and adapter
								// are left as they were.
								activity.baseContent.remove(model);
								activity.addListContent.remove(model);
								activity.baseContent.add(tempModel);
								activity.addListContent.add(tempModel);
								AddListActivity.sortByAlphabet(activity.baseContent);
								AddListActivity.sortByAlphabet(activity.addListContent);
								AddListActivity.adapter.notifyDataSetChanged();
								activity.createAlphabet();
								break;
							case AddListActivity.SORT_COLORS:
								activity.baseContent.remove(model);
								activity.addListContent.remove(model);
								activity.baseContent.add(tempModel);
								activity.addListContent.add(tempModel);
								AddListActivity.sortByColors(activity.baseContent);
								AddListActivity.sortByColors(activity.addListContent);
								AddListActivity.adapter.notifyDataSetChanged();
								activity.createColors();
								break;
							default:
								break;
							}
							dialog.cancel();
						}
					} else {Toast.makeText(activity, activity.getString(R.string.fill_in_the_name), Toast.LENGTH_LONG).show();}
				}
		});
		dialog.show();
	}

	/**
	 * Builds one colour radio button per category here instead of through ListItemsHelper, then
	 * moves every checked item to the chosen category.
	 */
	public void showChangeCatDialog(){
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_change_category);
		final Button saveBtn = (Button) dialog.findViewById(R.id.saveBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		final RadioGroup coloredRGroup = (RadioGroup) dialog.findViewById(R.id.colorRadioGroup);
		// Sizes are in dp and converted to pixels, e.g. density 2.0 gives a 10px margin and, on
		// the older branch, 51px buttons.
		float density = activity.getResources().getDisplayMetrics().density;
		RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(coloredRGroup.getLayoutParams());
		int margin = (int) (5 * density);
		// Below API 15, each button gets a fixed 25.5dp square.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			params_rb.width = (int) (25.5 * density);
			params_rb.height = (int) (25.5 * density);
		}
		params_rb.setMargins(margin, margin, margin, margin);

		for (int i=0; i<activity.categories.size(); i++) {
			RadioButton rb = new RadioButton(activity);
			// The button id is the category id, so getCheckedRadioButtonId returns the category
			// directly.
			rb.setId(activity.categories.get(i).getId());
			// The category whose id is 8 starts checked.
			if(activity.categories.get(i).getId()==8) rb.setChecked(true);
			rb.setBackgroundColor(activity.categories.get(i).getColor());
			int red = Color.red(activity.categories.get(i).getColor() ); 
	        int green = Color.green(activity.categories.get(i).getColor() ); 
	        int blue = Color.blue(activity.categories.get(i).getColor() );
	        // A channel sum above 600 of a possible 765 counts as a light colour and gets the
	        // black check mark, e.g. white (765) does, pure yellow (510) does not.
	        if((red+green+blue)>600) rb.setButtonDrawable(R.drawable.check_selector_black);
	        else rb.setButtonDrawable(R.drawable.check_selector);
			// All buttons share this one params object.
			rb.setLayoutParams(params_rb);
			coloredRGroup.addView(rb);
		}		

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int newCatId = coloredRGroup.getCheckedRadioButtonId();
					String newCatName = App.categoriesMap.get(newCatId).getName();
					List<String> namesList = new ArrayList<String>();
					ArrayList<ItemModel> tempList = new ArrayList<ItemModel>();
					int i;
					// Each checked item is unchecked here, and its name is collected for a single
					// batch database update.
					for (i=0; i<activity.addListContent.size(); i++) {
						if(activity.addListContent.get(i).isChecked()==true){
							activity.addListContent.get(i).setChecked(false);
							namesList.add(activity.addListContent.get(i).getName());
							tempList.add(activity.addListContent.get(i));
						}
					}
					// With nothing checked, nothing changes and the dialog just closes.
					if(namesList.size()>0){
						String[] namesArr = namesList.toArray(new String[namesList.size()]);
						new ItemsResolver(activity).updateItemsCategory(namesArr, newCatId, newCatName);
						switch (activity.sortType) {
						case AddListActivity.SORT_ALPHABET:
							// The same objects are removed and re-added so the re-sort puts them
							// in their new place. Their category id and name are set and their count
							// reset to 0 in memory.
							activity.baseContent.removeAll(tempList);
							activity.addListContent.removeAll(tempList);
							for (i = 0; i<tempList.size(); i++) {
								tempList.get(i).setCategoryId(newCatId);
								tempList.get(i).setCategoryName(newCatName);
								tempList.get(i).setCount(0);
							}
							activity.baseContent.addAll(tempList);
							activity.addListContent.addAll(tempList);
							AddListActivity.sortByAlphabet(activity.baseContent);
							AddListActivity.sortByAlphabet(activity.addListContent);
							AddListActivity.adapter.notifyDataSetChanged();
							activity.createAlphabet();
							break;
						case AddListActivity.SORT_COLORS:
							activity.baseContent.removeAll(tempList);
							activity.addListContent.removeAll(tempList);
							for (i = 0; i<tempList.size(); i++) {
								tempList.get(i).setCategoryId(newCatId);
								tempList.get(i).setCategoryName(newCatName);
								tempList.get(i).setCount(0);
							}
							activity.baseContent.addAll(tempList);
							activity.addListContent.addAll(tempList);
							AddListActivity.sortByColors(activity.baseContent);
							AddListActivity.sortByColors(activity.addListContent);
							AddListActivity.adapter.notifyDataSetChanged();
							activity.createColors();
							break;
						default:
							break;
						}
					// Runs only when some items moved; the counter drops by the number moved.
					AddListActivity.chekedItems= AddListActivity.chekedItems - tempList.size();
					if(AddListActivity.chekedItems ==0){
						AddListActivity.deleteBtn.setVisibility(View.GONE);
						AddListActivity.addOldBtn.setVisibility(View.GONE);
						AddListActivity.changeCatBtn.setVisibility(View.GONE);
					}
					}
					dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Both inputs have passed the caller's guard. Count is rounded half-up to 3 places and price
	 * to 2, e.g. price "1.335" becomes 1.34.
	 */
	private void countTotalPrise(String sCount, String sPrise, int priceType) {
		BigDecimal count = new BigDecimal(sCount);
		count = count.setScale(3, BigDecimal.ROUND_HALF_UP);
		BigDecimal prise = new BigDecimal(sPrise);
		prise = prise.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal total;
		switch(priceType){
		case 1://цена за все
			// One price for the whole quantity: the price itself is shown when count is nonzero,
			// e.g. count 3, price 5 shows "5.00".
			if (count.signum() != 0 ) {
				totalPrise.setText(String.valueOf(prise));
			}else{
				totalPrise.setText("0");
			}
			break;
		default://цена за ед.:
			// Per unit: the product is rounded up to 2 places, e.g. 0.333 × 1.01 = 0.33633 shows
			// 0.34; a zero count or price shows "0".
			if (count.signum() != 0 && prise.signum() != 0) {
				total = count.multiply(prise);
				total = total.setScale(2, BigDecimal.ROUND_UP);
				totalPrise.setText(String.valueOf(total));
			}else{
				totalPrise.setText("0");
			}
			break;
		}
	}
	
	/**
	 * Joins the strings with separator, e.g. (",", "a", "b") gives "a,b"; data must hold at least
	 * one element, or data[0] throws.
	 */
	private String implode(String separator, String... data) {
		StringBuilder sb = new StringBuilder(data[0]);
		if(data.length>1){
		    for (int i = 1; i < data.length; i++) {
		        sb.append(separator + data[i]);
		    }
		}
	    return sb.toString();
	}
}
