/*
 * Reads and writes shopping items through the item table's content provider, turning method
 * arguments into ContentValues and selections and turning cursor rows into ItemModel objects. Each
 * item row stores both a category id and a copy of that category's name, so
 * updateItemsCategoryName, updateItemsCategory and setCatDefault write the name alongside or in
 * place of the id. Single items are addressed by name rather than by numeric id: updateItem and
 * deleteItem append the name, passed through Function.forUri, to ItemTableProvider.URI. Every read
 * builds its ItemModel with amount and total price set to 0.0.
 */
package com.garretia.quickshop.database.resolver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.provider.ItemTableProvider;
import com.garretia.quickshop.functions.Function;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;

public class ItemsResolver {

    Context context;

    public ItemsResolver(Context context) {
        this.context=context;

    }

    //metoda koja dodaje nove zapise u bazu preko ContentProvidera
    public int insertItem(String name, double amount, double price, double total_price, String unit, int priceType,
                          int categoryId,String categoryName,String barcodes) {
        // The unit goes into the type column and the category's name is copied into cat_name; the
        // new id is parsed from the last path segment of the URI the provider returns.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("price", price);
        cv.put("type", unit);
        cv.put("price_type", priceType);
        cv.put("category", categoryId);
        cv.put("cat_name", categoryName);
        cv.put("barcode", barcodes);
        
        Uri uri = context.getContentResolver().insert(ItemTableProvider.URI, cv);

        int id = Integer.parseInt(uri.getLastPathSegment());

        return id;
    }


    public int updateItem(String oldName, String name, double price, String unit, int priceType, int categoryId,String category,
                           String barcodes) {

        // The old name, run through Function.forUri, becomes the last path segment, so the
        // provider picks the row by its current name while the values below may give it a new one.
        String uriString = Function.forUri(oldName);
        Uri uri = Uri.withAppendedPath(ItemTableProvider.URI, uriString);

        ContentValues cv1 = new ContentValues();
        cv1.put("name", name);
        cv1.put("price", price);
        cv1.put("type", unit);
        cv1.put("price_type", priceType);
        cv1.put("category", categoryId);
        cv1.put("cat_name", category);
        cv1.put("barcode", barcodes);

        int affectedRows = context.getContentResolver().update(uri, cv1, null, null);
        return affectedRows;
    }


    /**
     * Rewrites cat_name on every item whose category column equals categoryId, leaving the id
     * itself untouched, and returns how many rows changed.
     */
    public int updateItemsCategoryName(int categoryId, String newCategoryName){

        ContentValues cv1 = new ContentValues();
        cv1.put("cat_name", newCategoryName);

        int affectedRows = context.getContentResolver().update(ItemTableProvider.URI, cv1,
                "category=?", new String[]{String.valueOf(categoryId)});

        return affectedRows;
    }


    public int updateItemsCategory(String[] names,int categoryId,String categoryName){

        //generiramo names
        String selection = "name=?";
        // Builds one placeholder per name, so three names give name=? OR name=? OR name=?,
        // matching the names array passed as the selection arguments.
        for (int i=1;i<names.length;i++){
            selection += " OR name=?";
        }

        ContentValues cv1 = new ContentValues();
        cv1.put("cat_name", categoryName);
        cv1.put("category", categoryId);

        int affectedRows = context.getContentResolver().update(ItemTableProvider.URI, cv1, selection,names);
        return affectedRows;
    }


    /**
     * Moves every item of oldCategoryId to category 8, taking the name for cat_name from
     * App.categoriesMap, which must already hold an entry for key 8 when this runs.
     */
    public int setCatDefault(int oldCategoryId){

        ContentValues cv1 = new ContentValues();
        cv1.put("cat_name", App.categoriesMap.get(8).getName());
        cv1.put("category", 8);
        int affectedRows = context.getContentResolver().update(ItemTableProvider.URI, cv1,
                "category=?", new String[]{String.valueOf(oldCategoryId)});

        return affectedRows;
    }


    /**
     * Matches the whole barcode column exactly; if several rows match, each overwrites item, so
     * the last row returned wins, and null comes back when none match.
     */
    public ItemModel getItemByBarcode(String barcode) {

        ItemModel item = null;

        Cursor cursor = context.getContentResolver().query(ItemTableProvider.URI,
                null, "barcode=?",
                new String[]{barcode}, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = ItemTableProvider.getName(cursor);
                int categoryId = ItemTableProvider.getCategoryId(cursor);
                double price = ItemTableProvider.getPrice(cursor);
                String unit = ItemTableProvider.getUnit(cursor);
                String barcodes = ItemTableProvider.getBarcodes(cursor);

                int pricetype = ItemTableProvider.getPriceType(cursor);
                String categoryName = ItemTableProvider.getCategoryName(cursor);

                item = new ItemModel(name, 0.0, price, 0.0, unit, pricetype, categoryId,
                        categoryName, barcodes);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return item;
    }


    /**
     * Same mapping as getItemByBarcode but keyed on the exact name, returning null when no row has
     * that name.
     */
    public ItemModel getItemByName(String name) {

        ItemModel item = null;

        Cursor cursor = context.getContentResolver().query(ItemTableProvider.URI,
                null, "name=?",
                new String[]{name}, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String itemName = ItemTableProvider.getName(cursor);
                int categoryId = ItemTableProvider.getCategoryId(cursor);
                double price = ItemTableProvider.getPrice(cursor);
                String unit = ItemTableProvider.getUnit(cursor);
                String barcodes = ItemTableProvider.getBarcodes(cursor);

                int pricetype = ItemTableProvider.getPriceType(cursor);
                String categoryName = ItemTableProvider.getCategoryName(cursor);

                item = new ItemModel(itemName, 0.0, price, 0.0, unit, pricetype, categoryId,
                        categoryName, barcodes);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return item;
    }


    public ArrayList<ItemModel> getItemsLikeName(String name) {
        // Searches with two patterns, the all-lowercase query and the query with its first letter
        // upper-cased, so milk gives %Milk% and %milk%; name needs at least one character because
        // substring(0, 1) throws on an empty string.
        String name1 = name.toLowerCase();
        String name2 = name.substring(0, 1).toUpperCase() + name.substring(1);

        ArrayList<ItemModel> items = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(ItemTableProvider.URI,
                null, "name LIKE ? OR name LIKE ?",
                new String[]{"%" + name2 + "%", "%" + name1 + "%"}, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String itemName = ItemTableProvider.getName(cursor);
                int categoryId = ItemTableProvider.getCategoryId(cursor);
                double price = ItemTableProvider.getPrice(cursor);
                String unit = ItemTableProvider.getUnit(cursor);
                String barcodes = ItemTableProvider.getBarcodes(cursor);

                int pricetype = ItemTableProvider.getPriceType(cursor);
                String categoryName = ItemTableProvider.getCategoryName(cursor);

                items.add(new ItemModel(itemName, 0.0, price, 0.0, unit, pricetype, categoryId,
                        categoryName, barcodes));
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return items;
    }

    /**
     * Deletes the row whose name, via Function.forUri, is appended to the table URI, and returns
     * the provider's delete count.
     */
    public int deleteItem(String name){

        String uriString = Function.forUri(name);
        Uri uri = Uri.withAppendedPath(ItemTableProvider.URI, uriString);
        int affectedRows=context.getContentResolver().delete(uri,null,null);
        return affectedRows;
    }

}
