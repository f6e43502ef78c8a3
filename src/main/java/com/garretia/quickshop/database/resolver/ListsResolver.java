/*
 * Stores shopping lists through the list table's content provider, where each row holds a name,
 * the creation date, an items-count string, a position and the list's items as a JSON string.
 * Inserts run in two steps, insert then update, so the stored position ends up equal to the new
 * row id. updateListItems serializes ItemModel lists with Gson, and the reads hand the raw JSON
 * back inside ListName objects without parsing it.
 */
package com.garretia.quickshop.database.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.garretia.quickshop.database.provider.ListTableProvider;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListsResolver {

    Context context;

    public ListsResolver(Context context) {
        this.context = context;
    }


    public int insertList(String name,String nItems) {

        // The date is the current day in the default time zone, stored as year-month-day text.
        String newDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ContentValues cv=new ContentValues();
        cv.put("name",name);
        cv.put("date",newDate);
        cv.put("items",nItems);
        // Position starts at 0 only because the id is not known yet; the update below replaces it
        // with the id, so new row 12 gets position 12.
        cv.put("position",0);
        Uri uri=context.getContentResolver().insert(ListTableProvider.URI,cv);

        int id=Integer.parseInt(uri.getLastPathSegment());

        cv.clear();
        cv.put("position",id);
        uri= ContentUris.withAppendedId(ListTableProvider.URI,id);
        context.getContentResolver().update(uri,cv,null,null);

        return id;
    }


    /**
     * Same two-step insert as the other overload, additionally storing a ready-made JSON string in
     * itemsJson.
     */
    public int insertList(String name, String nItems,String jsonString) {

        String newDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ContentValues cv=new ContentValues();
        cv.put("name",name);
        cv.put("date",newDate);
        cv.put("items",nItems);
        cv.put("position",0);
        cv.put("itemsJson",jsonString);
        Uri uri=context.getContentResolver().insert(ListTableProvider.URI,cv);

        int id=Integer.parseInt(uri.getLastPathSegment());

        cv.clear();
        cv.put("position",id);
        uri= ContentUris.withAppendedId(ListTableProvider.URI,id);
        context.getContentResolver().update(uri,cv,null,null);

        return id;
    }


    /**
     * Replaces itemsJson with the Gson form of list, a JSON array with one object per item; a null
     * nItems leaves the items column as it was, while a non-null one overwrites it.
     */
    public int updateListItems(int listId,ArrayList<ItemModel> list,String nItems){

        Gson gson = new Gson();
        String jsonString = gson.toJson(list);

        Uri uri = ContentUris.withAppendedId(ListTableProvider.URI,listId);
        ContentValues cv = new ContentValues();
        cv.put("itemsJson",jsonString);
        if(nItems!=null) {
            cv.put("items", nItems);
        }
        int affectedRows = context.getContentResolver().update(uri,cv,null,null);

        return affectedRows;
    }


    /**
     * Sets the position of one list through its id-suffixed URI and returns how many rows changed.
     */
    public int updateListPosition(int listId,int position){

        ContentValues cv = new ContentValues();
        cv.put("position",position);
        Uri uri = ContentUris.withAppendedId(ListTableProvider.URI,listId);
        int affectedRows = context.getContentResolver().update(uri,cv,null,null);

        return affectedRows;
    }

    public int updateListName(int listId,String newName){

        ContentValues cv = new ContentValues();
        cv.put("name",newName);
        Uri uri = ContentUris.withAppendedId(ListTableProvider.URI,listId);
        int affectedRows = context.getContentResolver().update(uri,cv,null,null);

        return affectedRows;
    }


    public int deleteList(int listId){

        Uri uri=ContentUris.withAppendedId(ListTableProvider.URI,listId);
        int affectedRows=context.getContentResolver().delete(uri,null,null);

        return affectedRows;
    }

    /**
     * Maps every row to a ListName in the provider's default order, since no sort is given; the
     * value from getId is narrowed to int by the cast.
     */
    public ArrayList<ListName> getAllLists() {

        ArrayList<ListName> list = new ArrayList<>();

        Cursor cursor=context.getContentResolver().query(ListTableProvider.URI,
                null,null,null,null);

        if(cursor!=null && cursor.getCount()>0){

                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    int id = (int)ListTableProvider.getId(cursor);
                    String name = ListTableProvider.getName(cursor);
                    String date = ListTableProvider.getDate(cursor);
                    String nItems = ListTableProvider.getItemsCount(cursor);
                    int position = ListTableProvider.getPosition(cursor);
                    String json = ListTableProvider.getItemsJson(cursor);

                    list.add(new ListName(id, name, date, nItems, position, json));
                    cursor.moveToNext();
                }
        }
        if (cursor != null) cursor.close();

        return list;
    }


    /**
     * Queries the single-row URI for listId and returns null when the cursor is null or empty; if
     * several rows came back, the last one would win.
     */
    public ListName getListById(int listId) {

        ListName list = null;

        Uri uri=ContentUris.withAppendedId(ListTableProvider.URI,listId);
        Cursor cursor=context.getContentResolver().query(uri,
                null,null,null,null);

        if(cursor!=null && cursor.getCount()>0){

            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                int id = (int)ListTableProvider.getId(cursor);
                String name = ListTableProvider.getName(cursor);
                String date = ListTableProvider.getDate(cursor);
                String nItems = ListTableProvider.getItemsCount(cursor);
                int position = ListTableProvider.getPosition(cursor);
                String json = ListTableProvider.getItemsJson(cursor);

                list = new ListName(id, name, date, nItems, position, json);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return list;
    }



}
