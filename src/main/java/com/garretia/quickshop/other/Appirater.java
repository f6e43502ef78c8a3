/*
 * Keeps a launch counter and two flags in its own preferences file. appLaunched returns early once
 * either flag is set. Otherwise it increments and saves the counter and, when the caller allows
 * it, shows the dialog from the fifth counted launch on. The dialog's three buttons either set
 * rated and open the store page, reset the counter, or set declined.
 */
package com.garretia.quickshop.other;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;

/**
 * Counts app launches and asks the user to rate the app once enough have passed, unless the
 * user already rated or declined.
 */
public class Appirater {

    static final String PREFS = "appirater";
    static final String KEY_LAUNCH_COUNT = "launchCount";
    static final String KEY_RATED = "rated";
    static final String KEY_DECLINED = "declined";
    /** Launches counted before the alert shows by itself. */
    static final int LAUNCHES_UNTIL_PROMPT = 5;

    private final MainActivity activity;
    private final SharedPreferences prefs;

    public Appirater(MainActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts this launch; shows the alert when canPrompt and enough launches have passed. */
    public void appLaunched(boolean canPrompt) {
        if (prefs.getBoolean(KEY_RATED, false) || prefs.getBoolean(KEY_DECLINED, false)) {
            return;
        }
        // Counting happens even when canPrompt is false, so a launch with prompting off still
        // moves the counter. Example: with 4 stored, this launch makes 5 and prompts only if
        // allowed.
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        // Using >= rather than == keeps the prompt coming on every later allowed launch until a
        // button is pressed. Closing the dialog without a button changes no preference.
        if (canPrompt && launches >= LAUNCHES_UNTIL_PROMPT) {
            showRatingAlert();
        }
    }

    /**
     * Public so the alert can also be shown on demand. It does not check the rated or declined
     * flags itself.
     */
    public void showRatingAlert() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.appirater_title)
                .setMessage(R.string.appirater_message)
                .setPositiveButton(R.string.appirater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_RATED, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.appirater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ask again after another LAUNCHES_UNTIL_PROMPT launches.
                        prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.appirater_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DECLINED, true).apply();
                    }
                })
                .show();
    }
}
