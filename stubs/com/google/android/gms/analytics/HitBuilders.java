// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Play services),
// which no package registry serves. Plain: it only builds the map a Tracker is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of the hits sent through a Tracker. */
public class HitBuilders {

    /** Builds a screen-view hit. */
    public static class AppViewBuilder {

        public AppViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "appview");
            return hit;
        }
    }
}
