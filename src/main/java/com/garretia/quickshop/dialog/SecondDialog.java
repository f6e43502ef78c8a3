/*
 * Builds two dialogs on top of a SecondActivity and edits that activity's shopping list through
 * them. The edit dialog loads one list item into form fields, keeps a total label up to date as
 * count, price or price type change, and on save writes the item through ItemsResolver and the
 * list through ListsResolver. The recognize dialog looks up stored items similar to a recognised
 * word and adds the picked one, or a new item, to the list. Both paths change sActivity.content
 * directly, re-sort it, store it with updateListItems and then call saveData.
 */
package com.garretia.quickshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.adapter.RecognizerAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.other.CategoryComparator;
import com.garretia.quickshop.other.DecimalDigitsInputFilter;
import com.garretia.quickshop.other.ListItemsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class SecondDialog {
	
	/**
	 * The dialog most recently built by either show method. Listeners read this field when they
	 * run, not when they were created.
	 */
	Dialog secondDialog;
	SecondActivity sActivity;
	ImageButton barcodeBtn;
	EditText countField, priseField, nameFild;
	public EditText barcodeField;
	TextView totalPrise;
	Button saveBtn, cancelBtn;
	Spinner spinner, spinnerPriseType;
	ArrayAdapter<String> spinnerAdapter, spPriceAdapter;
	/**
	 * Unit labels and price-type labels, loaded once in the constructor; a price type is stored as
	 * its position in dataSpPriceAdapter.
	 */
	String[] data, dataSpPriceAdapter;
    /**
     * Selected price-type position, shared by the spinner listener, both text watchers and the
     * save handler. Value 1 makes the total equal the price; any other value multiplies count by
     * price.
     */
    int priceType;
	RadioGroup coloredRGroup;

	public SecondDialog(SecondActivity secondActivity) {
		this.sActivity = secondActivity;
		data = sActivity.getResources().getStringArray(R.array.meters);
	    dataSpPriceAdapter = sActivity.getResources().getStringArray(R.array.prise_type);
	}
	
	/**
	 * itemPos must be the index of model in sActivity.content. oldName is the key used to find the
	 * stored item row when saving.
	 */
	public void showEditDialog(ItemModel model, final int itemPos){
		final String oldName = model.getName();
		double count = model.getCount();
		double price = model.getPrice();
		double total = model.getTotalPrice();
		String type = model.getUnit();
		int category = model.getCategoryId();
		String barcode = model.getBarcode();
        priceType = model.getPriceType();

		secondDialog = new Dialog(sActivity, R.style.MyDialogTheme);
		secondDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		secondDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		secondDialog.setContentView(R.layout.edit_dialog);

		saveBtn = (Button) secondDialog.findViewById(R.id.saveBtn);
		cancelBtn = (Button) secondDialog.findViewById(R.id.cancelBtn);
		spinner = (Spinner) secondDialog.findViewById(R.id.spinner1);
        spinnerPriseType = (Spinner) secondDialog.findViewById(R.id.spPriseType);
		
		nameFild = (EditText) secondDialog.findViewById(R.id.name);
		countField = (EditText) secondDialog.findViewById(R.id.count);
		priseField = (EditText) secondDialog.findViewById(R.id.prise);
		totalPrise = (TextView) secondDialog.findViewById(R.id.totalPrise);
		
		coloredRGroup = (RadioGroup) secondDialog.findViewById(R.id.colorRadioGroup);
		barcodeBtn = (ImageButton) secondDialog.findViewById(R.id.barcodeBtn);
		barcodeField = (EditText) secondDialog.findViewById(R.id.barcodeField);

		spinnerAdapter = new ArrayAdapter<String>(sActivity, R.layout.spinner_item_white, data);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		spPriceAdapter = new ArrayAdapter<String>(sActivity, R.layout.spinner_item_white, dataSpPriceAdapter);
		spPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPriseType.setAdapter(spPriceAdapter);
		
		countField.setFilters(new InputFilter[] {
				new DecimalDigitsInputFilter(7, 3) });
		priseField.setFilters(new InputFilter[] {
				new DecimalDigitsInputFilter(7, 2) });
		
		nameFild.setText(oldName);
		barcodeField.setText(barcode);
        ListItemsHelper.setColorRadioGroup(sActivity, coloredRGroup, sActivity.categories);
        coloredRGroup.check(category);
		// These texts are set before the watchers are added below, so the stored total is shown
		// as is and not recomputed on open.
		countField.setText(String.valueOf(count));
		priseField.setText(String.valueOf(price));
		totalPrise.setText(String.valueOf(total));
		
		// Picks the last unit label equal to the item's unit, and falls back to position 0 when
		// none match.
		int typePos = 0;
		for(int i = 0 ; i < data.length ; i++){
			if(data[i].equals(type)) typePos = i ;
		}
		spinner.setSelection(typePos);
        spinnerPriseType.setSelection(priceType);
        
        // Rereads both fields and refreshes priceType before recomputing. An empty field or a lone
        // "." shows 0, because BigDecimal cannot parse those strings.
        spinnerPriseType.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position,
        			long id) {
        		String sCount = String.valueOf(countField.getText());
        		String sPrise = String.valueOf(priseField.getText());
        		priceType = spinnerPriseType.getSelectedItemPosition();
        		if( sCount.equals("") || sPrise.equals("") ||
        				sCount.equals(".") || sPrise.equals(".") ){
        			totalPrise.setText("0");
        		} else countTotalPrise(sCount, sPrise, priceType);
        	}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			} });

		// Same guard as the price-type listener, using whatever priceType is currently selected.
		countField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String sCount = String.valueOf(countField.getText());
				String sPrise = String.valueOf(priseField.getText());
				if( sCount.equals("") || sPrise.equals("") ||
						sCount.equals(".") || sPrise.equals(".") ){
					totalPrise.setText("0");
				} else countTotalPrise(sCount, sPrise, priceType);
			}
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
			} 
			@Override 
			public void onTextChanged(CharSequence s, int start, int before, 
					int count) { } 
			});
			priseField.addTextChangedListener(new TextWatcher() {
				@Override public void afterTextChanged(Editable s) {
					String sCount = String.valueOf(countField.getText());
					String sPrise = String.valueOf(priseField.getText());
					if( sCount.equals("") || sPrise.equals("") ||
							sCount.equals(".") || sPrise.equals(".") ){
						totalPrise.setText("0");
					} else countTotalPrise(sCount, sPrise, priceType);
				}
				@Override 
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				} 
				@Override 
				public void onTextChanged(CharSequence s, int start, int before, 
						int count) { } 
				});
				
			// Marks the scan as belonging to the edit dialog before starting the ZXing scan, so
			// the activity can route the result; barcodeField is public so code outside this class
			// can fill it.
			barcodeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sActivity.barCodeType = SecondActivity.BAR_CODE_EDIT_DIALOG;
					IntentIntegrator integrator = new IntentIntegrator(sActivity);
					integrator.initiateScan();
				}
			});
			    	
			cancelBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					secondDialog.cancel();
				}
			});

			// Validates the name, rejects a rename onto an existing stored item, updates the
			// stored item, then updates the in-memory list and saves it. The dialog stays open on
			// every failure path.
			saveBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String name = String.valueOf(nameFild.getText()).trim();
					String sCount = String.valueOf(countField.getText());
					String sPrise = String.valueOf(priseField.getText());
					String sTotal = String.valueOf(totalPrise.getText());
					String type = spinner.getSelectedItem().toString();
					String barcode = String.valueOf(barcodeField.getText()).trim();
					
					// The radio button ids are category ids, as the check above relies on. This
					// id is used directly as the map key.
					int catId = coloredRGroup.getCheckedRadioButtonId();
					String catName = App.categoriesMap.get(catId).getName();

					double count = 0, price = 0, total = 0;
					// An empty or blank name only shows a toast; nothing is saved.
					if (!name.equals("")) {
						// The duplicate check runs only when the name changed. It looks up both
						// the typed name and its capitalised form, for example "milk" and "Milk",
						// and the capitalised form is what gets saved.
						if (!oldName.equals( name)){
							ItemModel dublicate = new ItemsResolver(sActivity).getItemByName(name);
							name = name.substring( 0 , 1 ).toUpperCase() + name.substring( 1 );
							ItemModel dublicate2 = new ItemsResolver(sActivity).getItemByName(name);
							if(dublicate != null || dublicate2 != null){ 
								Toast.makeText(sActivity, sActivity.getString(R.string.item_exist), Toast.LENGTH_LONG).show();
								return;
							}
						}
						// Count and price default to 0 for empty or "." text. The total is parsed
						// from the label, which always holds "0" or a number formatted by
						// countTotalPrise or loaded from the model.
						if (!sCount.equals("") && !sCount.equals(".")) count = Double.parseDouble(sCount);
						if (!sPrise.equals("") && !sPrise.equals(".")) price = Double.parseDouble(sPrise);
						if (!sTotal.equals("")) total = Double.parseDouble(sTotal);
						
						// A result of 0 means no stored row matched oldName, so the item is
						// inserted with count and total 0 and the list is left unchanged. A result
						// of -1 changes nothing, and any other value goes on to update the list
						// entry.
						long rowID = new ItemsResolver(sActivity).updateItem(oldName, name, price, type, priceType, catId, catName, barcode);
						if (rowID == 0L){
							new ItemsResolver(sActivity).insertItem(name, 0, price, 0, type, priceType, catId, catName, barcode);
						} else if (rowID != -1L) {

							// When the category is unchanged the entry is edited in place and
							// keeps its position. Otherwise it is removed and re-added so it moves
							// to its new category group.
							if(catId == sActivity.content.get(itemPos).getCategoryId()){
								sActivity.content.get(itemPos).setName(name);
								sActivity.content.get(itemPos).setCount(count);
								sActivity.content.get(itemPos).setPrice(price);
								sActivity.content.get(itemPos).setTotalPrice(total);
								sActivity.content.get(itemPos).setUnit(type);
								sActivity.content.get(itemPos).setCategoryId(catId);
								sActivity.content.get(itemPos).setBarcode(barcode);
                                sActivity.content.get(itemPos).setPriceType(priceType);
							} else {
								ItemModel temp = new ItemModel(name, count, price, total, type, priceType,catId, catName, barcode);
								sActivity.content.remove(itemPos);
								// Reversing, appending, stable sorting and reversing again puts
								// the new item first among entries the comparator ranks equal,
								// while the other entries keep their relative order.
								Collections.reverse(sActivity.content);
								sActivity.content.add(temp);
								Collections.sort(sActivity.content, new CategoryComparator());
								Collections.reverse(sActivity.content);
								ListItemsHelper.startSaveSort(sActivity.content);
							}

							// The string returned here is stored with the list alongside content.
							String nItems = ListItemsHelper.sortContent(sActivity.content);
							
							new ListsResolver(sActivity).updateListItems(sActivity.listId, sActivity.content, nItems);
							
							sActivity.saveData();
							secondDialog.cancel();
						}
					} else {
						Toast.makeText(sActivity, R.string.empty_field_alert,
								Toast.LENGTH_LONG).show();
					}
					// Runs on every save click, including the ones that failed validation.
					sActivity.startTotalCount();
				}
			});
			
			// Cancel also ends in dismiss, so the keyboard is hidden from the activity's addField
			// after both save and cancel.
			secondDialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					SecondActivity.closeInput(sActivity.addField);
				} });

			secondDialog.show();
	}
	
	/**
	 * Only the first recognised string is used for the stored-item lookup. If the lookup returns
	 * null, the dialog opens with an empty list.
	 */
	public void showRecognizeDialog(final ArrayList<String> list){
		secondDialog = new Dialog(sActivity, R.style.MyDialogTheme);
		secondDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		secondDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		secondDialog.setContentView(R.layout.dialog_recognize);

		ListView micLv = (ListView) secondDialog.findViewById(R.id.micListView);

		final ArrayList<ItemModel> items = new ItemsResolver(sActivity).getItemsLikeName(list.get(0));

		if(items != null){
			if(items.size() > 0){
				final RecognizerAdapter rAdapter = new RecognizerAdapter(sActivity, items);
				micLv.setAdapter(rAdapter);
				micLv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The stored match is added to the list as it is, then the list is
						// re-sorted the same way as in the edit dialog and saved.
						ItemModel model = items.get(position);
						Collections.reverse(sActivity.content);
						sActivity.content.add(model);
						Collections.sort(sActivity.content, new CategoryComparator());
						Collections.reverse(sActivity.content);
						ListItemsHelper.startSaveSort(sActivity.content);

						String nItems = ListItemsHelper.sortContent(sActivity.content);

						new ListsResolver(sActivity).updateListItems(sActivity.listId, sActivity.content, nItems);
						sActivity.saveData();
						secondDialog.dismiss();
					}
				});
			} else {
				// When there are no stored matches, the first candidate is capitalised and moved
				// to the end. For example, ["milk", "mill"] becomes ["mill", "Milk"]. The first
				// string must be non-empty, or substring(0, 1) throws.
				String upperItem = list.get(0).substring( 0 , 1 ).toUpperCase() + list.get(0).substring( 1 );
				list.remove(list.get(0));
				list.add(upperItem);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(sActivity, android.R.layout.simple_list_item_1, list);
				micLv.setAdapter(adapter);
				micLv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The picked candidate becomes a new item with a capitalised name, the
						// first unit label, price type 0, zero amounts and the fixed category id
						// 8. It is added to the list and also inserted into the items store with
						// an empty barcode.
						String name = list.get(position). substring( 0 , 1 ).toUpperCase() + list.get(position). substring( 1 );
						String[] type = sActivity.getResources().getStringArray(R.array.meters);
						int catId = 8;
						String catName = App.categoriesMap.get(catId).getName();
						ItemModel model = new ItemModel(name, 0, 0, 0, type[0], 0, catId, catName);
						Collections.reverse(sActivity.content);
						sActivity.content.add(model);
						Collections.sort(sActivity.content, new CategoryComparator());
						Collections.reverse(sActivity.content);
						ListItemsHelper.startSaveSort(sActivity.content);

						new ItemsResolver(sActivity).insertItem(name, 0, 0, 0, type[0], 0, catId, catName,"");
						String nItems = ListItemsHelper.sortContent(sActivity.content);

						new ListsResolver(sActivity).updateListItems(sActivity.listId, sActivity.content, nItems);
						sActivity.saveData();
						secondDialog.dismiss();
					}
				});
			}
		}

		secondDialog.show();
	}
	
	/**
	 * Hides the soft keyboard 100 ms later on the view's thread, using the window token the view
	 * has at that moment.
	 */
	public static void closeInput(final View caller) {
		caller.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) caller.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(caller.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

    /**
     * Rounds the count half up to 3 decimals and the price half up to 2 decimals, then writes the
     * total label. Any zero input shows "0". For price type 1 with count 2 and price 3.5, the
     * label shows 3.50; for other types it shows 2.000 × 3.50 = 7.00.
     */
    private void countTotalPrise(String sCount, String sPrise, int priseType) {
        BigDecimal count = new BigDecimal(sCount).setScale(3, BigDecimal.ROUND_HALF_UP);
        BigDecimal prise = new BigDecimal(sPrise);
        prise = prise.setScale(2, BigDecimal.ROUND_HALF_UP);
        switch (priseType) {
            case 1:
                if (count.signum() != 0) totalPrise.setText(String.valueOf(prise));
                else totalPrise.setText("0");
                break;

            default:
                if (count.signum() != 0 && prise.signum() != 0) {
                    // Any fraction beyond cents rounds away from zero. For example, 1.5 × 0.99 =
                    // 1.485 shows 1.49, and 0.333 × 1.00 shows 0.34.
                    BigDecimal total = count.multiply(prise).setScale(2, BigDecimal.ROUND_UP);
                    totalPrise.setText(String.valueOf(total));
                } else totalPrise.setText("0");
                break;
        }
    }
	
}
