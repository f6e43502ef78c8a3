// Stand-in for uk.co.deanwild.materialshowcaseview.PrefsManager (the MaterialShowcaseView
// library), which no package registry serves. Written from this app's callers.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers, in SharedPreferences, whether the showcase sequence with a given id has been shown. */
public class PrefsManager {

    private static final String PREFS_NAME = "material_showcase_prefs";
    private static final String KEY_PREFIX = "fired_";

    private final SharedPreferences mPrefs;
    private final String mKey;

    PrefsManager(Context context, String showcaseId) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mKey = KEY_PREFIX + showcaseId;
    }

    /** True once the sequence has been shown to its end or marked with setFired(). */
    public boolean hasFired() {
        return mPrefs.getBoolean(mKey, false);
    }

    /** Marks the sequence as shown, so it never shows again. */
    public void setFired() {
        mPrefs.edit().putBoolean(mKey, true).apply();
    }
}
