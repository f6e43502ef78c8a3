/*
 * Imports a shared list in the background: onStartCommand reads the file name extra, and loadList
 * posts that name to a server with Volley. The server answers with either an error code, which
 * becomes a notification, or a JSON array of items. Each item's category name is matched against
 * the stored categories without regard to case, and any missing category is created. The items are
 * then saved as one new list through ListsResolver. Every response and network-error path shows
 * one notification and then stops the service.
 */
package com.garretia.quickshop.smsreciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmsService extends Service {
    public SmsService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Posts a notification with the app name as its title and the given text, plus the default
     * sound, lights and vibration; tapping it opens MainActivity and dismisses it.
     */
    private void showNotification(String message)
    {

        //Сборка уведомления

        PendingIntent in = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        Context context = getApplicationContext();

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setContentText(message)
                        .setContentIntent(in)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default).setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification myNotication = mBuilder.build();

        // A fixed id is reused, so each new notification replaces any earlier one from this code
        // that is still showing, instead of stacking.
        int NOTIFICATION_ID = R.drawable.ic_stat_onesignal_default;
        notificationManager.notify(NOTIFICATION_ID, myNotication);


    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, and this check
        // skips loading in that case.
        if (intent != null) {
            Bundle extras = intent.getExtras();

            String fileName     =   extras.getString("fileName");

            loadList(fileName);

        }
        return START_STICKY;
    }

    public void loadList(final String fileName)
    {


        // A new queue is built on each call; the request runs asynchronously and Volley delivers
        // the listeners below on the main thread.
        RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());

        // The endpoint comes from the "quickshop.server" system property, and falls back to the
        // built-in URL when that property is unset.
        StringRequest sr = new StringRequest(Request.Method.POST, System.getProperty("quickshop.server", "https://lists.example/read_n.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body or "111" is reported as import error "2".
                if (TextUtils.isEmpty(response) || response.equals("111")) {
                    showNotification(
                            getResources().getString(R.string.import_error)
                                    +
                                    "2");
                    stopService(new Intent(getApplicationContext(), SmsService.class));
                }else if(response.equals("000")){
                    showNotification(
                            getResources().getString(R.string.list_not_found)
                    );
                    stopService(new Intent(getApplicationContext(), SmsService.class));
                }else {
                    Gson gson = new Gson();
                    ItemModel[] temp;
                    try {
                        // Any parse failure, not only a JSON syntax error, is caught and reported
                        // as import error "(1)"; the return keeps the code below from running.
                        temp = gson.fromJson(response, ItemModel[].class);
                    }catch (Throwable t){
                        showNotification(
                                getResources().getString(R.string.import_error)
                                    +
                                        "(1)");
                        stopService(new Intent(getApplicationContext(), SmsService.class));
                        return;
                    }
                    ArrayList<ItemModel> list = new ArrayList<ItemModel>(Arrays.asList(temp));
                    ArrayList<CategoryModel> catList;
                    catList = new CategoryResolver(getApplicationContext()).getAllCategories();
                    Map<String,CategoryModel> categoriesMap = new HashMap<String,CategoryModel>();
                    // Stored categories are keyed by lower-cased name, so an item category "Fruit"
                    // matches a stored "fruit" and then takes the stored spelling and id.
                    for(int i = 0;i < catList.size();i++) categoriesMap.put(catList.get(i).getName().toLowerCase(),catList.get(i));
                    for(int i = 0;i < list.size();i++)
                    {
                        CategoryModel tmpCategory = categoriesMap.get(list.get(i).getCategoryName().toLowerCase());
                        if(tmpCategory != null)
                        {
                            list.get(i).setCategoryId(tmpCategory.getId());
                            list.get(i).setCategoryName(tmpCategory.getName());
                        }
                        else
                        {
                            // An unknown category is inserted with a random opaque color: alpha
                            // 255, and each channel drawn from 0 to 255.
                            Random rnd = new Random();
                            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                            CategoryModel tmpCategory1 = new CategoryModel(list.get(i).getCategoryName(), color, 0);
                            // The id returned by the insert is put on both the new model and the
                            // item.
                            int catNewId = new CategoryResolver(getApplicationContext()).insertCategory(list.get(i).getCategoryName(), color, 0);
                            tmpCategory1.setId(catNewId);
                            // Adding the new category to the map makes later items with the same
                            // name, in any case, reuse it instead of inserting it again.
                            categoriesMap.put(list.get(i).getCategoryName().toLowerCase(), tmpCategory1);
                            list.get(i).setCategoryId(catNewId);
                        }
                    }

                    String listName = getResources().getString(R.string.imported_list);
                    String nItems = String.valueOf(list.size());
                    // All items become one list with the localized imported-list title, the item
                    // count as a string, and the items serialized back to JSON.
                    new ListsResolver(getApplicationContext()).insertList(listName, nItems, gson.toJson(list));
                    showNotification(getResources().getString(R.string.list_imported));
                    stopService(new Intent(getApplicationContext(), SmsService.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout or an HTTP error status, is reported as
                // no internet.
                showNotification(getResources().getString(R.string.no_internet));
                stopService(new Intent(getApplicationContext(), SmsService.class));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("type", "read");
                params.put("fileName", fileName);

                return params;
            }
        };
        queue.add(sr);
    }
}
