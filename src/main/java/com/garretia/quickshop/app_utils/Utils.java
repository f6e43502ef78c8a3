package com.garretia.quickshop.app_utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.database.resolver.ListsResolver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * The list server: the address SmsService reads lists from, unless the system property
     * "quickshop.server" names another (tests point it at the replacement on 127.0.0.1).
     */
    static final String LIST_SERVER_URL = "https://lists.example/read_n.php";
    /** Exported lists are shared as this prefix followed by the server's file name. */
    static final String SHARE_LINK = "https://shoplist.example/";

    /** ISO 3166 codes of the EEA: the 27 EU states plus Iceland, Liechtenstein and Norway. */
    static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    /**
     * Whether the device's country lies in the EEA. The country is the SIM's, else the
     * network's, else the default locale's.
     */
    public static boolean isEeaUser(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    /**
     * Sends the list's items JSON to the list server, which answers a new file name, and shares
     * the link to that file; without a connection a toast says so.
     */
    public static void exportList(final MainActivity activity, int listId) {
        final String itemsJson = new ListsResolver(activity).getListById(listId).getItemsJson();

        RequestQueue queue = Volley.newRequestQueue(activity.getApplicationContext());
        StringRequest sr = new StringRequest(Request.Method.POST,
                System.getProperty("quickshop.server", LIST_SERVER_URL),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String fileName) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, SHARE_LINK + fileName.trim());
                        activity.startActivity(Intent.createChooser(share,
                                activity.getString(R.string.send_btn)));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "write");
                params.put("content", itemsJson);
                return params;
            }
        };
        queue.add(sr);
    }
}
