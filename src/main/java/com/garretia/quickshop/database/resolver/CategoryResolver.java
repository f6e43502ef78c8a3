/*
 * Wraps the category table's content provider: each method builds ContentValues or an id-suffixed
 * URI, hands it to the Context's ContentResolver and returns a new row id, an affected-row count
 * or mapped rows. Single-row updates and deletes address the row by appending its id to
 * CategoryTableProvider.URI, while the insert and the full read use the bare table URI. The stored
 * Context is the only state, and every call goes through its ContentResolver.
 */
package com.garretia.quickshop.database.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.model.CategoryModel;

import java.util.ArrayList;

public class CategoryResolver {

    Context context;

    public CategoryResolver(Context context) {
        this.context = context;
    }


    /**
     * Returns the new row's id by parsing the last path segment of the URI the provider hands
     * back, so a returned URI ending in 5 gives 5.
     */
    public int insertCategory(String name,int color,int position) {

        ContentValues cv=new ContentValues();
        cv.put("name",name);
        cv.put("color",color);
        cv.put("position",position);
        Uri uri=context.getContentResolver().insert(CategoryTableProvider.URI,cv);

        int id=Integer.parseInt(uri.getLastPathSegment());

        return id;
    }


    /**
     * Changes only the color column of the row whose id is appended to the URI; the result is the
     * provider's count of updated rows, so 0 means no category had that id.
     */
    public int updateCategoryColor(int catId, int color) {

        Uri uri=ContentUris.withAppendedId(CategoryTableProvider.URI,catId);
        ContentValues cv=new ContentValues();
        cv.put("color",color);
        int affectedRows=context.getContentResolver().update(uri,cv,null,null);
        return affectedRows;
    }

    public int updateCategoryName(int catId, String name) {

        Uri uri=ContentUris.withAppendedId(CategoryTableProvider.URI,catId);
        ContentValues cv=new ContentValues();
        cv.put("name",name);
        int affectedRows=context.getContentResolver().update(uri,cv,null,null);

        return affectedRows;
    }


    public int updateCategoryPosition(int catId, int position) {

        Uri uri=ContentUris.withAppendedId(CategoryTableProvider.URI,catId);
        ContentValues cv=new ContentValues();
        cv.put("position",position);
        int affectedRows=context.getContentResolver().update(uri,cv,null,null);

        return affectedRows;
    }


    /**
     * Deletes through the id-suffixed URI and returns the provider's count of removed rows.
     */
    public int deleteCategory(int catId) {

        Uri uri=ContentUris.withAppendedId(CategoryTableProvider.URI,catId);
        int affectedRows=context.getContentResolver().delete(uri,null,null);
        return affectedRows;
    }


    /**
     * Reads every row with no selection or sort order, so the list follows the provider's default
     * order; a null or empty cursor yields an empty list, and a non-null cursor is closed either
     * way.
     */
    public ArrayList<CategoryModel> getAllCategories() {
        ArrayList<CategoryModel> list = new ArrayList<>();

        Cursor cursor=context.getContentResolver().query(CategoryTableProvider.URI,
                null,null,null,null);

        if(cursor!=null && cursor.getCount()>0){

                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    int id = CategoryTableProvider.getId(cursor);
                    String name = CategoryTableProvider.getName(cursor);
                    int color = CategoryTableProvider.getColor(cursor);
                    int position = CategoryTableProvider.getPosition(cursor);

                    list.add(new CategoryModel(id, name, color,position));
                    cursor.moveToNext();
                }
        }
        if (cursor != null) cursor.close();
        return list;
    }



}
