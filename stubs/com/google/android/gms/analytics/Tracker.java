// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Play services),
// which no package registry serves. Plain: it sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

/** Takes screen views and drops them: the stand-in has no analytics service to send them to. */
public class Tracker {

    /** The screen the next hits belong to; nothing is kept. */
    public void setScreenName(String screenName) {
    }

    /** Sends a hit; the stand-in drops it. */
    public void send(Map<String, String> hit) {
    }
}
