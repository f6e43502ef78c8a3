/*
 * A background migration that copies saved lists and then history items from an old database into
 * a new one, and afterwards sets App.readyLoad. The copy runs only when the "tableExist" flag in
 * the "sPref" preferences is true. If the flag is false, doInBackground copies nothing, but
 * readyLoad is still set. Each step reads the old table and closes its helper before opening the
 * new one.
 */
package com.garretia.quickshop.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.HistoryTable;
import com.garretia.quickshop.database.MainTable;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;

import java.util.ArrayList;

/**
 * Start it with execute(): the copying runs off the UI thread and onPostExecute runs on the UI
 * thread.
 */
public class AddHistory extends AsyncTask<Void, Void, Void> {

	private Context context;
	private boolean tableExist;
	private SharedPreferences sPref;
	MainTable oldMainTable;
	MainTable newMainTable;
	HistoryTable oldHistoryTable;
	HistoryTable newHistoryTable;
	ArrayList<ItemModel> oldItems;
	
	public AddHistory(Context context){
		this.context = context;
		sPref = context.getSharedPreferences("sPref", Context.MODE_PRIVATE);
		// The flag is read once here, so later changes to the preference don't affect a task that
		// already exists.
		tableExist = sPref.getBoolean("tableExist", false);
	}

	private void copyOldListNames(){
		if(tableExist){
			oldMainTable = new MainTable(context);
			oldMainTable.openOldHelper();
			ArrayList<ListName> oldList = oldMainTable.getAllItems();
			oldMainTable.closeOldHelper();
			
			newMainTable = new MainTable(context);
			newMainTable.openNewHelper();
			for(int i=0;i<oldList.size();i++){
				newMainTable.copyItem(oldList.get(i));
			}
			newMainTable.closeNewHelper();
			// The history copy starts only after the new main-table helper is closed.
			copyDataFromOldHistory();
		}
	}
	private void copyDataFromOldHistory(){
		oldHistoryTable = new HistoryTable(context);
		oldHistoryTable.openOldHelper();
		String[] emptyArray = new String[]{};
		oldItems = oldHistoryTable.getAllOldHistoryItems(emptyArray);
		Log.d("mylog", "oldItemsSize - "+String.valueOf(oldItems.size()));
		oldHistoryTable.closeOldHelper();
		
		newHistoryTable = new HistoryTable(context);
		newHistoryTable.openNewHelper();
		for(int i=0;i<oldItems.size();i++){
			// The result is treated as a row id, and -1 is taken to mean the insert was rejected.
			int id = (int) newHistoryTable.addHistoryItem(oldItems.get(i));
			// insert failed: the item already exists, so update it instead
			if(id == -1){
				String newName = oldItems.get(i).getName();
				// Old and new names are equal, so the update finds the existing row by that name
				// and rewrites its price and unit.
				String oldName = newName;
				double newPrice = oldItems.get(i).getPrice();
				String newUnit = oldItems.get(i).getUnit();
				
				newHistoryTable.updateFromOldHistoryItem(oldName,newName,newPrice, newUnit);
			}
		}
		newHistoryTable.closeNewHelper();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		copyOldListNames();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Set after doInBackground returns, whether or not a migration ran.
		App.readyLoad = true;
	}
}
