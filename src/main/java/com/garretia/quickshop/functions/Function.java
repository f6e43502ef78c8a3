package com.garretia.quickshop.functions;

import android.net.Uri;

public class Function {

    /**
     * Percent-encodes an item name so it forms one URI path segment ("/" included), which the
     * provider reads back with getLastPathSegment().
     */
    public static String forUri(String itemName) {
        return Uri.encode(itemName);
    }
}
