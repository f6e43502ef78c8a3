/*
 * Opens the app's SQLite database file and gets it ready. On first run createDataBase finds no
 * file, lets SQLiteOpenHelper create an empty one, overwrites it with the copy bundled in assets,
 * then runs AddHistory and inserts a starter list; when the file exists it only sets
 * App.readyLoad. Opens with an older stored version go through onUpgrade, which chains updateBase
 * steps so each old version applies every later step in order. Steps 4 and 5 move list contents
 * into JSON in listNames.itemsJson and attach category names picked by the device's country.
 */
package com.garretia.quickshop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.other.AddHistory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Directory holding the app's databases plus a trailing slash, taken in the constructor from
	 * getDatabasePath.
	 */
	private String DB_PATH;
	private static String DB_NAME = "qsh_db";
	private final Context mContext;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; onUpgrade
	 * handles stored versions 1 to 5.
	 */
	private static final int DB_VERSION = 6;
	
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
    	// Checked before any helper open, so an existing file is never overwritten by the asset
    	// copy.
    	boolean dbExist = checkDataBase();
     	if(dbExist){
    		App.readyLoad = true;
    	}else{
        	// Creates the empty database file (onCreate does nothing) so the directory and file
        	// exist before copyDataBase overwrites them with the asset's bytes.
        	this.getReadableDatabase();        	
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		// A copy failure surfaces as an Error, not an IOException, so callers catching
        		// IOException will not see it.
        		throw new Error("Error copying database");
        	}
    	}
    }
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// Opening read-only throws SQLiteException when the file is missing or unreadable;
    		// either case counts as not existing.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}    	
    	if(checkDB != null){
    		checkDB.close();
    	}    	
    	return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{

    	//Open your local db as the input stream
    	InputStream myInput = mContext.getAssets().open(DB_NAME);
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
    	// actually read.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	Log.d("mylog","finishCopyData");
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	// After the copy, history is added and a starter list is inserted into the new database.
    	// The copy is waited for, so old lists keep their ids and the starter list takes the next one.
    	AddHistory addHistory = new AddHistory(mContext);
    	try {
    		// get() waits for the task's result; any exception from it is ignored and
    		// createFirstList still runs.
    		addHistory.execute().get();
    	} catch (Exception e) {}
    	createFirstList();
    }
    private void createFirstList() {
    	// Goes through the helper's connection, so the row lands in listNames of the file just
    	// copied.
    	SQLiteDatabase db = this.getReadableDatabase();
    	ContentValues cv = new ContentValues();
    	String listName = mContext.getResources().getString(R.string.first_list_name);
    	// Stored as text in year-month-day form, the date of the copy.
    	String newDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    	// This count text is written as is into the items column, while itemsJson takes the items
    	// themselves from a string resource.
    	String nItems = "0/5";
    	int position = 1;
    	String  itemsJson = mContext.getResources().getString(R.string.items_test); 
    	cv.put("name", listName);
    	cv.put("date", newDate);
    	cv.put("items", nItems);
    	cv.put("position", position);
    	cv.put("itemsJson",itemsJson);
    	db.insert("listNames", null, cv);
	}
	/**
	 * Left empty because the schema comes from the asset copied by createDataBase; CategoryTable
	 * creates its own table when opened.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    	// Each case runs every step from its version upward, in ascending order, since later steps
    	// read what earlier ones add: step 4 reads the categories tables from step 3, step 5 reads
    	// itemsJson from step 4. Version 1 skips step 2 because step 1 already adds
    	// listNames.position and adding the same column twice fails in SQLite.
    	switch (oldV) {
		case 1:
			updateBase(db,1);
			updateBase(db,3);
			updateBase(db,4);
			updateBase(db,5);
			break;
		case 2:
			updateBase(db,2);
			updateBase(db,3);
			updateBase(db,4);		
			updateBase(db,5);
            break;
		case 3:
			updateBase(db,3);
			updateBase(db,4);
			updateBase(db,5);
            break;
		case 4:
			updateBase(db,4);
			updateBase(db,5);
			break;
		case 5:
			updateBase(db,5);
			break;
		
		}
    }
    /**
     * Applies one migration step to the db passed in; called only from onUpgrade.
     */
    private void updateBase(SQLiteDatabase db,int dbVersion) {
    	switch (dbVersion) {
    	case 1:
    		// DEFAULT 0 fills existing rows, so old items read as price_type 0.
    		db.execSQL("ALTER TABLE items_ru ADD COLUMN price_type INTEGER DEFAULT 0");
    		db.execSQL("ALTER TABLE items_en ADD COLUMN price_type INTEGER DEFAULT 0");
    		db.execSQL("ALTER TABLE listNames ADD COLUMN position INTEGER DEFAULT 0");
    		break;
    	case 2:
    		db.execSQL("ALTER TABLE listNames ADD COLUMN position INTEGER DEFAULT 0");    		
    		break;
    	case 3: {
    		db.execSQL("CREATE TABLE IF NOT EXISTS categories_en "
    		+"(_id integer not null primary key autoincrement, "
    		+"name text not null unique, "
    		+"color integer not null, "
    		+"position integer not null default 0)");
    		// Items with category 0 move to 8, the id that No category gets when the eight names
    		// below are inserted into a freshly created table (ids 1 to 8 in array order).
    		db.execSQL("UPDATE items_en SET category=8 WHERE category=0 ");
    		// cat_name is NOT NULL, so a default is needed for existing rows; the loops below
    		// overwrite it for categories 1 to 8.
    		db.execSQL("ALTER TABLE items_en ADD COLUMN cat_name TEXT not null DEFAULT 0");
    		db.execSQL("CREATE TABLE IF NOT EXISTS categories_ru "
    				+"(_id integer not null primary key autoincrement, "
    				+"name text not null unique, "
    				+"color integer not null, "
    				+"position integer not null default 0)");
    		db.execSQL("UPDATE items_ru SET category=8 WHERE category=0 ");
    		db.execSQL("ALTER TABLE items_ru ADD COLUMN cat_name TEXT not null DEFAULT 0");
    		String name_en[]={
    				"Meat and fish",
    				"Grocery",
    				"Accessories and beauty",
    				"Fruits and vegetables",
    				"Snacks and candies",
    				"category 1",
    				"category 2",
    				"No category",
    				};
    		String name_ru[]={
    				"Рыба и мясо",
    				"Бакалея",
    				"Косметика и аксессуары",
    				"Овощи и фрукты",
    				"Молочные продукты",
    				"категория 1",
    				"категория 2",
    				"Без категории",
    				};
    		// Colors and positions are passed as quoted text; the integer columns' type affinity
    		// stores such numeric text as integers.
    		String color[]={"-14122823","-1671647","-932850","-14242208",
    				"-1618885","-7453779","-13350562","1358954495"};
    		String position[]={"1","2","3","4","5","6","7","8"};
			for(int i=0;i<=7;i++){
    			db.execSQL("INSERT INTO categories_en (name,color,position) "
    					+"VALUES (\""+name_en[i]+"\",\""+color[i]+"\",\""+position[i]+"\")");
    		}
			// Index i maps to category id i+1, so these name updates assume the inserts above
			// received ids 1 to 8.
			for(int i=0;i<=7;i++){
    			db.execSQL("UPDATE items_en SET cat_name=\""+name_en[i]+"\" WHERE category="+(i+1));
    		}
    		for(int i=0;i<=7;i++){
    			db.execSQL("INSERT INTO categories_ru (name,color,position) "
    					+"VALUES (\""+name_ru[i]+"\",\""+color[i]+"\",\""+position[i]+"\")");
    		}
    		for(int i=0;i<=7;i++){
    			db.execSQL("UPDATE items_ru SET cat_name=\""+name_ru[i]+"\" WHERE category="+(i+1));
    		}
    		
    		break;
    	}
    		
    	case 4:
    		// The default gives every existing list an empty JSON array until the loop below fills
    		// it.
    		db.execSQL("ALTER TABLE listNames ADD COLUMN itemsJson TEXT NOT NULL DEFAULT \"[]\"");
    		HashMap<Integer, String> catsMap = new HashMap<Integer, String>();
    		// getCountry gives the country code, not the language: RU or UA selects the Russian
    		// category names for the item JSON, and any other country, including an empty code,
    		// the English ones.
    		String lang = Locale.getDefault().getCountry();
    	    Cursor cursor = db.rawQuery("SELECT * FROM categories_en",null);
    	    ArrayList<CategoryModel> categories_en = new ArrayList<CategoryModel>();
    	    int itemId;
    		String itemName;
    		int color;
    		int position;
    		if (cursor != null && cursor.getCount()>0) {
    			cursor.moveToFirst();
    			while (!cursor.isAfterLast()) {
    				// Column reads go through CategoryTableProvider, so this loop depends on the
    				// column names it uses.
    				itemId = CategoryTableProvider.getId(cursor);
    				itemName = CategoryTableProvider.getName(cursor);
    				color = CategoryTableProvider.getColor(cursor);
    				position = CategoryTableProvider.getPosition(cursor);
    				categories_en.add(new CategoryModel(itemId, itemName, color, position));
    				cursor.moveToNext();
    			}
    		}
    		cursor.close();
    		// Refreshes cat_name from the ids actually stored, so names match even if step 3's
    		// inserts got other ids.
    		for(int i=0; i<categories_en.size();i++){
	    	    db.execSQL("UPDATE items_en SET cat_name=? WHERE category=?",
	    	    		new Object[] {categories_en.get(i).getName(), categories_en.get(i).getId()});
    		}
    	    cursor = db.rawQuery("SELECT * FROM categories_ru",null);
    	    ArrayList<CategoryModel> categories_ru = new ArrayList<CategoryModel>();
    	    if (cursor != null && cursor.getCount()>0) {
    			cursor.moveToFirst();
    			while (!cursor.isAfterLast()) {
    				itemId = CategoryTableProvider.getId(cursor);
    				itemName = CategoryTableProvider.getName(cursor);
    				color = CategoryTableProvider.getColor(cursor);
    				position = CategoryTableProvider.getPosition(cursor);
    				categories_ru.add(new CategoryModel(itemId, itemName, color, position));
    				cursor.moveToNext();
    			}
    		}
    		cursor.close();
    		for(int i=0; i<categories_ru.size();i++){
	    	    db.execSQL("UPDATE items_ru SET cat_name=? WHERE category=?",
	    	    		new Object[] {categories_ru.get(i).getName(), categories_ru.get(i).getId()});
    		}
    		
    	    //Добавляем JSON строки
    		if(lang.equals("RU")||lang.equals("UA")){
    			// catsMap maps category id to name; it supplies the names written into each list's
    			// JSON below.
    			for(int x=0;x<categories_ru.size();x++){
    				catsMap.put(categories_ru.get(x).getId(), categories_ru.get(x).getName()) ;
    			}
    		}else{
    			for(int x=0;x<categories_en.size();x++){
    				catsMap.put(categories_en.get(x).getId(), categories_en.get(x).getName()) ;
    			}
    		}
    	    ArrayList<ListName> lists = new ArrayList<ListName>();
    	    // The itemsJson column read here still holds the default just added, which is why
    	    // ListName is built with null.
    	    cursor = db.rawQuery("SELECT _id,name,date,items,position,itemsJson FROM listNames", new String[] { });
    		int listId;
    		String name;
    		String date;
    		String nItems;
    		String itemsJson;
    		if (cursor != null && cursor.getCount()>0) {
    			cursor.moveToFirst();
    			while (!cursor.isAfterLast()) {
    				listId = cursor.getInt(cursor.getColumnIndex("_id"));
    				name = cursor.getString(cursor.getColumnIndex("name"));
    				date = cursor.getString(cursor.getColumnIndex("date"));
    				nItems = cursor.getString(cursor.getColumnIndex("items"));
    				position = cursor.getInt(cursor.getColumnIndex("position"));
    				lists.add(new ListName(listId, name, date, nItems, position,null));
    				cursor.moveToNext();
    			}
    		}
    		cursor.close();
    		ArrayList<ItemModel> items = new ArrayList<ItemModel>();
    		int itemCatId;
    		for(int i=0;i<lists.size();i++){
    			// each list starts empty so a missing file does not reuse the previous list's items
    			items = new ArrayList<ItemModel>();
    			listId = lists.get(i).getId();
    			nItems = lists.get(i).getnItems();
    			try {
    				// Items of list id 7 are read from the private file t7 as a Java-serialized
    				// ArrayList of ItemModel; any failure to open or read leaves the empty list.
    				FileInputStream fis = mContext.openFileInput("t"+listId);
    				ObjectInputStream is = new ObjectInputStream(fis);
    	            ArrayList<ItemModel> temp = (ArrayList<ItemModel>) is.readObject();
    	            items = temp;
                    is.close();
    			} catch (Exception e) {}
    			if(items!=null){
    				for(int x=0;x<items.size();x++){
    					itemCatId = items.get(x).getCategoryId();
    					// Category 0 is remapped to 8 as in step 3; an id missing from catsMap
    					// gets a null category name.
    					if(itemCatId==0)
    					{
    						itemCatId=8;
    						items.get(x).setCategoryId(itemCatId);
    					} 
    					items.get(x).setCategoryName(catsMap.get(itemCatId));   					
    				}
    				Gson gson = new Gson();
                    itemsJson = gson.toJson(items);
                    ContentValues values = new ContentValues();
        			// items is written back unchanged and only itemsJson is new; a list with no
        			// readable file gets itemsJson [].
        			values.put("items", nItems);
        			values.put("itemsJson", itemsJson);
            	    db.update("listNames", values, "_id = ?",new String[] {String.valueOf(listId)});
    			}
    			// Deleted even when reading failed, so after this step the list's items exist only
    			// in itemsJson.
    			mContext.deleteFile("t"+listId);
    		}
    		break;
    	case 5:
    		ArrayList<ListName> lists1 = new ArrayList<ListName>();
    	    // Selects all columns so itemsJson, added in step 4, is available.
    	    Cursor cursor1= db.rawQuery("SELECT * FROM listNames", new String[] {});
    	    int listId1;
    	    String name1;
    	    String date1;
    	    String nitems1;
    	    int position1;
    	    String  itemsJson1;
    		if (cursor1 != null && cursor1.getCount()>0) {
    			cursor1.moveToFirst();
    			while (!cursor1.isAfterLast()) {
    				listId1 = cursor1.getInt(cursor1.getColumnIndex("_id"));
    				name1 = cursor1.getString(cursor1.getColumnIndex("name"));
    				date1 = cursor1.getString(cursor1.getColumnIndex("date"));
    				nitems1 = cursor1.getString(cursor1.getColumnIndex("items"));
    				position1 = cursor1.getInt(cursor1.getColumnIndex("position"));
    				itemsJson1 = cursor1.getString(cursor1.getColumnIndex("itemsJson"));
    				lists1.add(new ListName(listId1, name1, date1, nitems1, position1,itemsJson1));
    				cursor1.moveToNext();
    			}
    		}
    		cursor1.close();
    		String lang1 = Locale.getDefault().getCountry();
    	    HashMap<Integer, String> map = new HashMap<Integer, String>();
    	    // Same country rule as step 4: RU or UA reads categories_ru, any other country
    	    // categories_en.
    	    if(lang1.equals("RU")||lang1.equals("UA")){
    	    	cursor1 = db.rawQuery("SELECT * FROM categories_ru", new String[] {});  	    		
    	    }else{
    	    	cursor1 = db.rawQuery("SELECT * FROM categories_en", new String[] {});	    	    	
    	    }
    	    if (cursor1 != null && cursor1.getCount()>0) {
    			cursor1.moveToFirst();
    			while (!cursor1.isAfterLast()) {
    				itemId = CategoryTableProvider.getId(cursor1);
    				itemName = CategoryTableProvider.getName(cursor1);
    				map.put(itemId, itemName);
    				cursor1.moveToNext();
    			}
    		}
    		cursor1.close();
    		ArrayList<ItemModel> items1 = new ArrayList<ItemModel>();
    		int itemCatId1;
    		Gson gson1 = new Gson();
    		for(int i=0;i<lists1.size();i++){
    			// items1 is reused across lists, so it is cleared first to keep one list's items
    			// out of the next.
    			items1.clear();
    			listId1 = lists1.get(i).getId();
    			ItemModel[] itemsarr =gson1.fromJson(lists1.get(i).getItemsJson(),ItemModel[].class);
    			items1.addAll(new ArrayList<ItemModel>(Arrays.asList(itemsarr)));
    			// Lists whose JSON array is empty are left untouched.
    			if(items1.size()>0){
    				for(int s=0;s<items1.size();s++){
                        itemCatId1 = items1.get(s).getCategoryId();
    					// Known ids get the current name; unknown ids fall back to 8 with
    					// map.get(8), which is null if the chosen table has no id 8. Example: an
    					// item with category 12 and no row 12 becomes category 8.
    					if(map.get(itemCatId1)!=null){
                            items1.get(s).setCategoryName(map.get(itemCatId1));
    					}else{
                            items1.get(s).setCategoryId(8);
                            items1.get(s).setCategoryName(map.get(8));
    					}
    				}
                    itemsJson = gson1.toJson(items1);
                    ContentValues values1 = new ContentValues();
                	values1.put("itemsJson", itemsJson);              	
            	    // Only itemsJson is rewritten; the items count text stays as stored.
            	    db.update("listNames", values1, "_id = ?",
            	    		new String[] {String.valueOf(listId1)});
    			}
    		}  
    		break;
    	
    		}
	}
}
