/*
 * Tests the consent flow for users in the EEA, the country check behind it, and how ads follow the
 * stored choice. The SIM and network country come from Robolectric's TelephonyManager shadow, set
 * up before each test. The default locale is put back after each test so a changed locale does not
 * leak into the next. The choice is read through App.consentStatus: the flow expects 1 after the
 * non-personalized button and 2 after the personalized one, and DrawerTest.restartApp shows the
 * value is read back after a restart.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.garretia.quickshop.activity.AddListActivity;
import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.activity.StartActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.app_utils.Utils;
import com.garretia.quickshop.consent.ConsentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

/** Consent for EEA users, Utils.isEeaUser, the banner and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();
    private Context app;
    private ShadowTelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The started activity may be queued after setup returns, so this polls until one appears; the
     * one-element array lets the lambda keep what it read.
     */
    private static Intent next(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void eeaUserChoosesOnceThenGoesToMain() throws Exception {
        // A German SIM makes the user an EEA user, so the start screen sends them to consent with
        // "main" as the next screen.
        tm.setSimCountryIso("de");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent ask = next(start);
        assertEquals(ConsentActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("main", ask.getStringExtra("nextActivity"));

        Activity consent = Robolectric.buildActivity(ConsentActivity.class, ask).setup().get();
        consent.findViewById(R.id.consentNonPersonalizedBtn).performClick();
        assertEquals(1, App.consentStatus);
        assertEquals(MainActivity.class.getName(), next(consent).getComponent().getClassName());
        // After a choice, consent starts the named next screen and finishes itself.
        assertTrue(consent.isFinishing());

        // After a restart the stored choice is read back, so the start screen goes straight to
        // main.
        DrawerTest.restartApp();
        assertEquals(1, App.consentStatus);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());

        // The drawer row (EEA only) opens the same screen, which then just closes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerTest.tapRow(main, R.string.drawer_ads);
        Intent again = shadowOf(main).getNextStartedActivity();
        // From the drawer no next screen is passed, so after a choice consent starts nothing and
        // only finishes.
        assertNull(again.getStringExtra("nextActivity"));
        consent = Robolectric.buildActivity(ConsentActivity.class, again).setup().get();
        consent.findViewById(R.id.consentPersonalizedBtn).performClick();
        assertEquals(2, App.consentStatus);
        assertNull(shadowOf(consent).getNextStartedActivity());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void eeaCountryIsSimThenNetworkThenLocale() {
        // The SIM country wins when set: a US SIM gives false even with a German network. With the
        // SIM empty the network decides, and with both empty the default locale's country does,
        // here Norway, which is in the EEA.
        Locale.setDefault(Locale.US);
        tm.setSimCountryIso("us");
        tm.setNetworkCountryIso("de");
        assertFalse(Utils.isEeaUser(app));
        tm.setSimCountryIso("");
        assertTrue(Utils.isEeaUser(app));
        tm.setNetworkCountryIso("");
        assertFalse(Utils.isEeaUser(app));
        Locale.setDefault(new Locale("nb", "NO"));
        assertTrue(Utils.isEeaUser(app));
    }

    @Test
    public void bannerMovesBetweenScreensAndInterstitialShowsOnceLoaded() throws Exception {
        // With consent set, the one shared App.adView becomes child 0 of each screen's ad layout
        // and is removed on pause, so the next screen can take it.
        App.consentStatus = 1;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(App.adView, main.get().layout.getChildAt(0));
        main.pause();
        assertEquals(0, main.get().layout.getChildCount());
        ActivityController<CategoriesActivity> cats = Robolectric.buildActivity(CategoriesActivity.class).setup();
        assertSame(App.adView, ((ViewGroup) cats.get().findViewById(R.id.advLayout)).getChildAt(0));
        cats.pause();

        Intent open = new Intent(app, SecondActivity.class).putExtra("tableId", 1).putExtra("tableName", "x");
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class, open).setup();
        // Opens add-list twice and cancels each time, coming back through pause, stop, restart and
        // resume; after the second return the interstitial is expected to be showing.
        for (int i = 0; i < 2; i++) {
            second.get().findViewById(R.id.addListBtn).performClick();
            Intent add = shadowOf(second.get()).getNextStartedActivityForResult().intent;
            assertEquals(AddListActivity.class.getName(), add.getComponent().getClassName());
            second.pause().stop().restart();
            shadowOf(second.get()).receiveResult(add, Activity.RESULT_CANCELED, null);
            second.resume();
        }
        // With consent status 1, the interstitial request carries "1" under "npa" in its network
        // extras.
        assertEquals("1", App.mInterstitial.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class)
                .getString("npa"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once shown, the interstitial no longer reports itself as loaded.
        assertFalse(App.mInterstitial.isLoaded());
    }
}
