/*
 * Robolectric tests that drive the lists screen and a list's screen through their real views, then
 * check the adapter, the dialogs, the outgoing intents and the rows stored through ListsResolver.
 * Each test begins with FirstStartTest.startFromLauncher, which leaves one list of five items, so
 * every count below starts from one. Work that finishes off the main thread is awaited with
 * Wait.until. frames moves the clock for animations and delayed tours. restart and open pause the
 * current activity before building the next one, as the platform would.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.other.ListItemsHelper;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The lists screen: add, long-press actions, reorder, open a list, and the first-run tour. */
@RunWith(RobolectricTestRunner.class)
public class ListsScreenTest {

    /** The add button and the keyboard's Done / Enter add one list on top, dated today, count "0". */
    @Test
    public void addListByButtonAndKeyboard() throws Exception {
        // Starts from the fresh state of one list, so the first add makes the count 2.
        MainActivity main = FirstStartTest.startFromLauncher();
        main.addField.setText("Party");
        main.findViewById(R.id.addBtn).performClick();
        // The insert completes asynchronously, so the adapter is polled until the new row shows
        // instead of being read at once.
        waitCount(main, 2);
        // New lists go to index 0, the top of the screen.
        ListName top = main.dslvAdapter.getItem(0);
        assertEquals("Party", top.getName());
        // The date is today's, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), top.getDate());
        // An empty new list shows the plain count "0", not "0/0".
        assertEquals("0", top.getnItems());
        assertEquals("", main.addField.getText().toString());

        // The field was cleared by the add above, so Done with no text falls back to the
        // R.string.new_list name.
        main.addField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitCount(main, 3);
        assertEquals(main.getString(R.string.new_list), main.dslvAdapter.getItem(0).getName());
        // A hardware Enter: the field hears it going down and coming up; one list is added.
        main.addField.setText("Shop");
        main.addField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.addField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitCount(main, 4);
        assertEquals("Shop", main.dslvAdapter.getItem(0).getName());
        // The stored rows match the adapter: three added on top of the first list.
        assertEquals(4, new ListsResolver(main).getAllLists().size());
    }

    /** Copy, rename (an empty name is refused) and delete from the long-press popup. */
    @Test
    public void copyRenameDelete() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // Copy from the top row, which is still the first list.
        popup(main, 0).findViewById(R.id.copyBtn).performClick();
        waitCount(main, 2);
        ListName copy = main.dslvAdapter.getItem(0);
        String name = main.getString(R.string.first_list_name);
        // The copy's name is "(" + copy text + ")" followed directly by the original name, with no
        // space between.
        assertEquals("(" + main.getString(R.string.copy) + ")" + name, copy.getName());
        // The copy keeps the original's "0/5" count.
        assertEquals("0/5", copy.getnItems());
        ListsResolver lists = new ListsResolver(main);
        // The first list has id 1, and the copy stores the same item JSON under its own id.
        assertEquals(lists.getListById(1).getItemsJson(), lists.getListById(copy.getId()).getItemsJson());

        popup(main, 0).findViewById(R.id.editBtn).performClick();
        // Edit opens a dialog pre-filled with the current name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.name);
        assertEquals(copy.getName(), field.getText().toString());
        field.setText("");
        dialog.findViewById(R.id.saveBtn).performClick();
        // An empty name only raises a toast; the dialog stays open for another try.
        assertEquals(main.getString(R.string.empty_field_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        field.setText("Weekend");
        dialog.findViewById(R.id.saveBtn).performClick();
        assertFalse(dialog.isShowing());
        // The adapter refreshes asynchronously after the save closes the dialog.
        Wait.until(() -> "Weekend".equals(main.dslvAdapter.getItem(0).getName()));
        assertEquals("Weekend", lists.getListById(copy.getId()).getName());

        // Deleting the renamed copy leaves only the first list, and the resolver answers null for
        // its id.
        popup(main, 0).findViewById(R.id.delBtn).performClick();
        waitCount(main, 1);
        assertNull(lists.getListById(copy.getId()));
        assertEquals(name, main.dslvAdapter.getItem(0).getName());
    }

    /** Send hands a chooser a text/plain line per item; "no price" and "ignore checked" filter it. */
    @Test
    public void sendListAsText() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // Milk has a count of 2 l and a total of 3.0, Salt has a zero count and no price, and Tea
        // (one pcs) is checked, which the stored "1/3" reflects.
        ArrayList<ItemModel> items = new ArrayList<>(Arrays.asList(
                new ItemModel("Milk", 2, 1.5, 3.0, "l", 0, 8, ""),
                new ItemModel("Salt", 0, 0, 0, "kg", 0, 8, ""),
                new ItemModel("Tea", 1, 0, 0, "pcs", 0, 8, "", true)));
        // Inserted straight through the resolver; the screen still picks it up, which is why the
        // count is awaited.
        new ListsResolver(main).insertList("Send", "1/3", new Gson().toJson(items));
        waitCount(main, 2);

        // Each item gives one line ending in "\n": the name, then "(count unit)" when the count is
        // non-zero, then "-total" when the total is non-zero. Salt therefore prints bare.
        assertEquals("Milk(2.0l)-3.0\nSalt\nTea(1.0pcs)\n", send(main, false, false));
        // "No price" drops Milk's "-3.0", and "ignore checked" drops Tea, leaving two lines.
        assertEquals("Milk(2.0l)\nSalt\n", send(main, true, true));
    }

    /** Dragging a row by its handle saves the new order in position, kept on the next start. */
    @Test
    public void dragListKeepsOrder() throws Exception {
        MainActivity first = FirstStartTest.startFromLauncher();
        // Rows written behind the running screen; the restart below makes the screen show them.
        new ListsResolver(first).insertList("B", "0");
        new ListsResolver(first).insertList("C", "0");
        MainActivity main = restart(first);
        Wait.until(() -> main.dslv.getChildCount() == 3);
        // C, B, the first list: drag C by its handle below the last row.
        View handle = main.dslv.getChildAt(0).findViewById(R.id.drag_handle);
        // The handle's centre in window coordinates, because the touches are dispatched to the
        // decor view.
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // The end point is 2.2 row heights down, past the last of the three rows, so C lands at
        // the bottom.
        float end = y + main.dslv.getChildAt(0).getHeight() * 2.2f;
        View root = main.getWindow().getDecorView();
        // Every event of the gesture shares this down time, so they read as one gesture.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 8-pixel steps with 10 ms of frames before each, so the list's drag animation
        // can follow the finger.
        for (float yy = y; yy <= end; yy += 8) {
            frames(10);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, yy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, end, 0));
        // Gives the drop animation time to settle before the order is read.
        frames(500);
        Wait.until(() -> "C".equals(main.dslvAdapter.getItem(2).getName()));

        // A fresh screen reads the order back from storage, which proves the new order was saved.
        MainActivity again = restart(main);
        Wait.until(() -> again.dslv.getCount() == 3);
        assertEquals("B", again.dslvAdapter.getItem(0).getName());
        assertEquals("C", again.dslvAdapter.getItem(2).getName());
        // Larger positions sit higher: top to bottom the positions are 3, 2, 1, so B holds 3 and C
        // at the bottom holds 1.
        assertEquals(3, again.dslvAdapter.getItem(0).getPosition());
        assertEquals(1, again.dslvAdapter.getItem(2).getPosition());
    }

    /** A tap opens SecondActivity with the list's id and name, its items, count and totals. */
    @Test
    public void openList() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // The row must be laid out before it can be clicked.
        Wait.until(() -> main.dslv.getChildCount() == 1);
        main.dslv.performItemClick(main.dslv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        // The first list is id 1; the default 0 would mean the extra is missing.
        assertEquals(1, intent.getIntExtra("tableId", 0));
        SecondActivity second = open(main, intent);
        // The first list's five items load asynchronously.
        Wait.until(() -> second.dslv.getCount() == 5);
        assertEquals(main.getString(R.string.first_list_name),
                ((TextView) second.findViewById(R.id.tableNameBtn)).getText().toString());
        TextView count = second.findViewById(R.id.nItems);
        assertEquals("0/5", count.getText().toString());
        // The cart icon shows while items remain unbought.
        assertEquals(R.drawable.ic_cart, iconOf(count));
        assertEquals(View.VISIBLE, second.findViewById(R.id.totalCountLL).getVisibility());
        // The amount reads all items' total / checked items' total, here 11.00/0.00 with nothing
        // checked.
        assertEquals(main.getString(R.string.amount) + " 11.00/0.00",
                ((TextView) second.findViewById(R.id.totalCount)).getText().toString());
        // The rest is the total minus the checked total: 11.00 − 0.00 = 11.00.
        assertEquals(main.getString(R.string.totalRest) + " 11.00",
                ((TextView) second.findViewById(R.id.totalRest)).getText().toString());
    }

    /** All bought shows the check mark; all totals zero hide the totals line. */
    @Test
    public void openListAllBoughtNoPrices() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        ArrayList<ItemModel> items = new ArrayList<>(Arrays.asList(
                new ItemModel("Tea", 1, 0, 0, "pcs", 0, 8, "", true)));
        // insertList returns the new row's id, which is passed as tableId.
        int id = new ListsResolver(main).insertList("Done", "1/1", new Gson().toJson(items));
        SecondActivity second = open(main, new Intent(main, SecondActivity.class).putExtra("tableId", id));
        Wait.until(() -> second.dslv.getCount() == 1);
        TextView count = second.findViewById(R.id.nItems);
        assertEquals("1/1", count.getText().toString());
        // With every item bought, "1/1" carries the check mark instead of the cart.
        assertEquals(R.drawable.ic_check_mark, iconOf(count));
        // With no prices, the totals line is hidden altogether.
        assertEquals(View.GONE, second.findViewById(R.id.totalCountLL).getVisibility());
    }

    /** On a fresh install "main" shows its three items once, then "second" on the first list. */
    @Test
    public void firstRunTourShowsOnce() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // The lists screen tour has three items, checked in order.
        dismissTour(main, R.string.main_add_btn, R.string.main_categories_btn, R.string.main_list_view);
        MainActivity again = restart(main);
        // After a restart no tour appears, so its having been shown is remembered.
        assertNull(overlay(again));

        Intent intent = new Intent(main, SecondActivity.class).putExtra("tableId", 1);
        SecondActivity second = open(again, intent);
        dismissTour(second, R.string.second_add_field, R.string.second_add_list_btn, R.string.second_pop_up);
        // Paused as the platform would pause it before another instance of the screen is built.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(second);
        // A second visit to the same list shows no tour.
        assertNull(overlay(Robolectric.buildActivity(SecondActivity.class, intent).setup().get()));
    }

    /** With any other set of lists neither tour appears. */
    @Test
    public void noTourWithOtherLists() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // One extra list is enough to make the set differ from the first-run one.
        new ListsResolver(main).insertList("Other", "0");
        MainActivity again = restart(main);
        Wait.until(() -> again.dslv.getCount() == 2);
        assertNull(overlay(again));
        assertNull(overlay(open(again, new Intent(main, SecondActivity.class).putExtra("tableId", 1))));
    }

    /** sortContent counts "checked/total", keeps checked items last and bounds each category run. */
    @Test
    public void sortContentCountsAndSections() {
        // Categories 7 and 8 are put in the shared map so sortContent can look up the items'
        // categories.
        App.categoriesMap.put(7, new CategoryModel(7, "", 0, 2));
        App.categoriesMap.put(8, new CategoryModel(8, "", 0, 1));
        ArrayList<ItemModel> items = new ArrayList<>(Arrays.asList(
                new ItemModel("A", 1, 0, 0, "", 0, 8, ""),
                new ItemModel("X", 1, 0, 0, "", 0, 8, "", true),
                new ItemModel("B", 1, 0, 0, "", 0, 8, ""),
                new ItemModel("C", 1, 0, 0, "", 0, 7, "")));
        // Positions run 1 to 4 in input order: A, X, B, C.
        for (int i = 0; i < items.size(); i++) items.get(i).setPosition(i + 1);
        // The result is "checked/total": one checked (X) out of four.
        assertEquals("1/4", ListItemsHelper.sortContent(items));
        assertEquals("A", items.get(0).getName());
        assertEquals("X", items.get(3).getName());
        // Sorted order is A, B (category 8), C (category 7), X. Each item's from/to is the index
        // just before and just after its category's run: A and B at 0–1 give −1 and 2, and C at 2
        // gives 1 and 3.
        int[][] bounds = {{-1, 2}, {-1, 2}, {1, 3}};
        for (int i = 0; i < 3; i++) {
            assertEquals(bounds[i][0], items.get(i).getPosSortFrom());
            assertEquals(bounds[i][1], items.get(i).getPosSortTo());
        }
        // An empty list gives "0/0".
        assertEquals("0/0", ListItemsHelper.sortContent(new ArrayList<>()));
    }

    /** The lists screen again, as after a restart: the old one is paused and finished first. */
    private static MainActivity restart(MainActivity old) {
        // Pause, then finish, mirrors leaving the screen before the new one's create.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(old);
        old.finish();
        // Reusing the old intent keeps the launcher start, and setup runs create, start and
        // resume.
        return Robolectric.buildActivity(MainActivity.class, old.getIntent()).setup().get();
    }

    /** Lets ms of time pass frame by frame; animations repost themselves at once, so idle() never ends. */
    private static void frames(int ms) {
        // A cap of 20 tasks per 10 ms step keeps self-reposting animation tasks from spinning
        // forever. For example, frames(500) makes 50 steps and at most 1000 tasks.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
        }
    }

    /**
     * Polls the adapter until it holds exactly n lists.
     */
    private static void waitCount(MainActivity main, int n) throws Exception {
        Wait.until(() -> main.dslv.getCount() == n);
    }

    /** Long-presses a row and answers the popup's content. */
    private static View popup(MainActivity main, int position) throws Exception {
        // The row must be laid out before it can be long-pressed.
        Wait.until(() -> main.dslv.getChildCount() > position);
        main.dslv.getChildAt(position).performLongClick();
        // The popup is found through the application's shadow, which records the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Sends the top list with the given options and answers the text handed to the chooser. */
    private static String send(MainActivity main, boolean noPrice, boolean ignoreChecked) throws Exception {
        // Opens the send dialog for the top list.
        popup(main, 0).findViewById(R.id.sendBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.noPrice)).setChecked(noPrice);
        ((CheckBox) dialog.findViewById(R.id.ignireChecked)).setChecked(ignoreChecked);
        dialog.findViewById(R.id.sendBtn).performClick();
        // The app starts a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens a list's screen as the platform does: the lists screen is paused first. */
    private static SecondActivity open(MainActivity main, Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    /**
     * Answers the resource id of the view's left compound drawable, so it can be compared with
     * R.drawable ids.
     */
    private static int iconOf(TextView view) {
        BitmapDrawable icon = (BitmapDrawable) view.getCompoundDrawables()[0];
        // Robolectric's bitmap shadow records the resource the bitmap was decoded from.
        return shadowOf(icon.getBitmap()).getCreatedFromResId();
    }

    /** The tour item over the activity's window once its delay has passed, or null. */
    private static MaterialShowcaseView overlay(android.app.Activity activity) {
        // A second of frames lets the tour's start delay pass before the window is searched.
        frames(1000);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the decor view's direct children are searched, which is where the tour view is
        // added.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        }
        return null;
    }

    /** Dismisses the tour's items one by one, checking each shows its text over the screen in turn. */
    private static void dismissTour(android.app.Activity activity, int... texts) {
        // Items must appear in the given text order, each one only after the previous one is
        // dismissed.
        for (int i = 0; i < texts.length; i++) {
            MaterialShowcaseView item = overlay(activity);
            assertTrue("tour item " + i, item != null && item.isShown());
            ViewGroup box = (ViewGroup) item.getChildAt(0); // the content text, then the dismiss button
            assertEquals(activity.getString(texts[i]), ((TextView) box.getChildAt(0)).getText().toString());
            Button dismiss = (Button) box.getChildAt(1);
            // Every button reads "next" except the last item's, which reads "close".
            assertEquals(activity.getString(i < texts.length - 1 ? R.string.next_caps : R.string.close_caps),
                    dismiss.getText().toString());
            dismiss.performClick();
            // A dismissed item is taken off the window.
            assertNull(item.getParent());
        }
        // No item is left once all of them have been dismissed.
        assertNull(overlay(activity));
    }
}
