/*
 * Checks the first run from the launcher: StartActivity is built with the launcher intent, the
 * test waits for it to start MainActivity, and then builds that activity from the captured intent
 * and waits for its list to fill. The startFromLauncher helper is also how the other test classes
 * reach the lists screen.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.garretia.quickshop.activity.StartActivity;
import com.garretia.quickshop.database.provider.CategoryTableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A fresh install started from the launcher reaches the lists screen with the starter list. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** Starts StartActivity from the launcher intent and follows it to MainActivity. */
    public static MainActivity startFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        final Intent[] next = new Intent[1];
        // The lambda stores each intent it reads, so when the wait ends next[0] holds the intent
        // that ended it. The one-element array is needed because a lambda cannot assign a local
        // variable.
        Wait.until(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Callers use row 0, so the helper waits until the list has a row before returning.
        Wait.until(() -> main.dslv.getCount() > 0);
        return main;
    }

    @Test
    public void freshStartShowsStarterListAndCategories() throws Exception {
        MainActivity main = startFromLauncher();
        ListView list = main.dslv;
        assertEquals(1, list.getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.first_list_name),
                ((TextView) row.findViewById(R.id.tableName)).getText().toString());
        // The row shows bought/total: none of the starter list's five items is bought yet.
        assertEquals("0/5", ((TextView) row.findViewById(R.id.nItems)).getText().toString());

        Cursor c = main.getContentResolver().query(CategoryTableProvider.URI, null, null, null, null);
        assertNotNull(c);
        // Eight categories exist right after the first start, before any import adds more.
        assertEquals(8, c.getCount());
        c.close();
    }

    /** A pause stops the start screen's wait and the resume starts one, so main opens once. */
    @Test
    public void pauseAndResumeOpenMainOnce() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        start.pause().resume();
        Wait.until(() -> shadowOf(start.get()).getNextStartedActivity() != null);
        // This gives a second start of MainActivity time to be queued. A null here means the
        // paused wait did not also fire.
        Thread.sleep(1000);
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }
}
