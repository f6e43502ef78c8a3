/*
 * Exercises the screen of a single list (SecondActivity). openStarterList reaches it from the
 * launcher and closes the first-run tour. Each test then acts on the screen through helpers that
 * tap rows and popups, type into fields, dispatch touch gestures, or play the scanner and speech
 * recognizer by answering their start-for-result intents. frames advances the clock and steps the
 * main looper so posted work and animations run. expect is the common check: it compares the
 * screen's bought/total text, the in-memory item order and the list stored through ListsResolver.
 * The qualifiers give a 360 by 1000 pixel screen, since at mdpi one dp is one pixel.
 */
package com.garretia.quickshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One list's screen, reached by tapping the starter list on the lists screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-mdpi")
public class ListScreenItemsTest {

    /**
     * Action of the scanner intent: install registers an app for it, and scan checks it on the
     * intent started.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** Add by Done and by the add button; history prefill, duplicate, empty name. */
    @Test
    public void addItem() throws Exception {
        SecondActivity s = openStarterList();
        new ItemsResolver(s).insertItem("Rice", 0, 4, 0, "kg", 1, 2, "Grocery", "777");
        // The history holds the five starter items, so a sixth entry means Rice has been stored.
        Wait.until(() -> s.historyData.size() == 6);
        s.addField.setText("rice");
        // Typing a history name in another case fills in the price from that entry: 4.0 for Rice.
        assertEquals("4.0", text(s, R.id.priseField));
        RadioGroup colours = s.findViewById(R.id.colorRadioGroup);
        // The checked radio id, 2, is the category id stored with Rice.
        assertEquals(2, colours.getCheckedRadioButtonId());
        type(s, R.id.countField, "3");
        s.addField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        expect(s, "0/6", "Chicken,Rice,Bread,Soap,Apples,Chocolate,");
        // The count of 3 does not multiply the price, so the total is 4.0, not 12.0.
        assertEquals(4.0, s.content.get(1).getTotalPrice(), 0); // price type 1: the price is for all
        assertEquals("777", s.content.get(1).getBarcode());

        s.addField.setText("milk");
        // A name not in the history selects radio 8, the id this class stores with "No category".
        assertEquals(8, colours.getCheckedRadioButtonId());
        type(s, R.id.countField, "2");
        type(s, R.id.priseField, "1.5");
        ((Spinner) s.findViewById(R.id.spinner1)).setSelection(1);
        s.findViewById(R.id.addBtn).performClick();
        expect(s, "0/7", "Chicken,Rice,Bread,Soap,Apples,Chocolate,Milk,");
        // The total is the starter items' 11.00 + Rice's flat 4.00 + Milk's 2 × 1.5 = 3.00, giving
        // 18.00. Nothing is bought, so the bought part is 0.00.
        Wait.until(() -> text(s, R.id.totalCount).equals("Total: 18.00/0.00"));
        ItemModel milk = new ItemsResolver(s).getItemByName("Milk");
        // Spinner position 1 is stored as the unit kg.
        assertEquals("8 1.5 kg", milk.getCategoryId() + " " + milk.getPrice() + " " + milk.getUnit());

        s.addField.setText("milk");
        s.findViewById(R.id.addBtn).performClick();
        // The duplicate check ignores case: milk matches the stored Milk.
        assertEquals(s.getString(R.string.already_in_list), ShadowToast.getTextOfLatestToast());
        assertEquals(7, s.content.size());
        s.addField.setText(" ");
        s.findViewById(R.id.addBtn).performClick();
        // A blank name adds nothing; the frames give any posted keyboard work time to run before
        // the check.
        frames(10);
        assertTrue(shadowOf((InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    /** The field's rules: suggestions by name or word start, any case, at most six; digit limits. */
    @Test
    public void addFieldRules() throws Exception {
        SecondActivity s = openStarterList();
        for (String n : new String[]{"Milk", "Whole milk", "Milkshake", "Almond milk", "Mild cheese",
                "Camomile tea", "Mint", "Mineral water"}) {
            new ItemsResolver(s).insertItem(n, 0, 1, 0, "pcs", 0, 8, "No category", "");
        }
        // 5 starter items + 8 added = 13 history entries.
        Wait.until(() -> s.historyData.size() == 13);
        // A name matches if it starts with the text or has a word that does, in any case, and
        // matches are sorted by name. Camomile tea has mil only inside a word, so it is left out.
        assertEquals("Almond milk,Mild cheese,Milk,Milkshake,Whole milk,", suggest(s, "mil"));
        // Seven names match MI, Whole milk included. Only the first six by name are offered, so
        // Whole milk drops out.
        assertEquals("Almond milk,Mild cheese,Milk,Milkshake,Mineral water,Mint,", suggest(s, "MI"));

        EditText count = s.findViewById(R.id.countField), price = s.findViewById(R.id.priseField);
        // split("") gives single characters, each appended like a key press. The count field keeps
        // 7 integer digits, one point and 3 decimals, so 12345678.1234.5 ends as 1234567.123.
        for (String key : "12345678.1234.5".split("")) count.append(key);
        // Price keeps two decimals, so the 9 of 1.239 is refused.
        for (String key : "1.239".split("")) price.append(key);
        assertEquals("1234567.123 1.23", count.getText() + " " + price.getText());
    }

    /** The item popup: buy, unbuy, edit (totals, category, name checks), delete, barcode. */
    @Test
    public void itemPopup() throws Exception {
        SecondActivity s = openStarterList();
        install(SCAN, "com.google.zxing.client.android");
        // Bread is in the history (the starter items are), which the edit dialog and the scan update.
        tapRow(s, 0, R.id.buyBtn);
        expect(s, "1/5", "Bread,Soap,Apples,Chocolate,Chicken+,");
        // All five items total 11.00 and the bought Chicken 5.50, so 11.00 − 5.50 leaves 5.50.
        Wait.until(() -> text(s, R.id.totalCount).equals("Total: 11.00/5.50"));
        assertEquals("Left: 5.50", text(s, R.id.totalRest));
        TextView bought = s.adapter.getView(4, null, s.dslv).findViewById(R.id.itemText);
        // One StrikethroughSpan must overlap the first seven characters, the length of Chicken.
        assertEquals(1, ((Spanned) bought.getText()).getSpans(0, 7, StrikethroughSpan.class).length);
        // Button id 0 only opens the popup; for a bought item the buy button reads unbuy.
        Button buy = tapRow(s, 4, 0).findViewById(R.id.buyBtn);
        assertEquals(s.getString(R.string.unbuy_btn), buy.getText().toString());
        buy.performClick();
        // Unbuying returns Chicken to the top.
        expect(s, "0/5", "Chicken,Bread,Soap,Apples,Chocolate,");

        // Row 1 is Bread.
        tapRow(s, 1, R.id.editBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.count, "1.5");
        type(d, R.id.prise, "0.99");
        // The total is count × price: 1.5 × 0.99 = 1.485, shown rounded to 1.49.
        assertEquals("1.49", text(d, R.id.totalPrise));
        ((Spinner) d.findViewById(R.id.spPriseType)).setSelection(1);
        // Running frames lets the spinner's new selection reach the dialog before the total is
        // read.
        frames(5);
        // Price type 1 makes the price the total, whatever the count.
        assertEquals("0.99", text(d, R.id.totalPrise));
        ((RadioGroup) d.findViewById(R.id.colorRadioGroup)).check(4);
        d.findViewById(R.id.saveBtn).performClick();
        expect(s, "0/5", "Chicken,Soap,Bread,Apples,Chocolate,");
        ItemModel bread = new ItemsResolver(s).getItemByName("Bread");
        assertEquals("4 1 0.99", bread.getCategoryId() + " " + bread.getPriceType() + " " + s.content.get(2).getTotalPrice());

        // Row 3 is Apples.
        tapRow(s, 3, R.id.editBtn);
        d = ShadowDialog.getLatestDialog();
        type(d, R.id.count, ".");   // a lone point counts as 0, as in the total
        type(d, R.id.prise, ".");
        d.findViewById(R.id.saveBtn).performClick();
        // count + price is 0.0 because both were stored as 0.
        assertEquals("Apples 0.0", s.content.get(3).getName() + " " + (s.content.get(3).getCount() + s.content.get(3).getPrice()));

        tapRow(s, 3, R.id.editBtn);
        d = ShadowDialog.getLatestDialog();
        // Names are compared ignoring case, so bread clashes with Bread.
        type(d, R.id.name, "bread");
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals(s.getString(R.string.item_exist), ShadowToast.getTextOfLatestToast());
        type(d, R.id.name, " ");
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals(s.getString(R.string.empty_field_alert), ShadowToast.getTextOfLatestToast());
        d.cancel();

        // Row 3 is still Apples; deleting it leaves four items.
        tapRow(s, 3, R.id.delBtn);
        expect(s, "0/4", "Chicken,Soap,Bread,Chocolate,");

        // Row 2 is now Bread; its popup's barcode button starts the scanner, which answers with
        // the code.
        scan(s, tapRow(s, 2, 0).findViewById(R.id.barcodeBtn), Activity.RESULT_OK, "4006381333931");
        assertEquals("Bread" + s.getString(R.string.barcode_added), ShadowToast.getTextOfLatestToast());
        assertEquals("4006381333931", new ItemsResolver(s).getItemByName("Bread").getBarcode());
        // The code reaches both the history item and the list's stored JSON.
        assertTrue(list(s).getItemsJson().contains("\"barcode\":\"4006381333931\""));
    }

    /** A fling toggles bought; a drag by the handle reorders only within its category. */
    @Test
    public void swipeAndDrag() throws Exception {
        SecondActivity s = openStarterList();
        // Both names go in through the add button, with no history match.
        for (String n : new String[]{"Eggs", "Milk"}) {
            s.addField.setText(n);
            s.findViewById(R.id.addBtn).performClick();
        }
        expect(s, "0/7", "Chicken,Bread,Soap,Apples,Chocolate,Milk,Eggs,");
        // Flinging row 1 (Bread) buys it and sends it to the end.
        swipe(s, 1);
        expect(s, "1/7", "Chicken,Soap,Apples,Chocolate,Milk,Eggs,Bread+,");
        // Bread+ is now row 6; a second fling unbuys it back to row 1.
        swipe(s, 6);
        expect(s, "0/7", "Chicken,Bread,Soap,Apples,Chocolate,Milk,Eggs,");

        // Eggs pulled to the top stops below its section, so it only passes Milk.
        int[] handle = centre(row(s, 6).findViewById(R.id.drag_handle));
        // A dy of −handle[1] drags the handle up to the top edge of the screen.
        gesture(s, handle[0], handle[1], 0, -handle[1]);
        expect(s, "0/7", "Chicken,Bread,Soap,Apples,Chocolate,Eggs,Milk,");
    }

    /** The title's menu: restore crossed, clear checked, clear all; the dimming goes with it. */
    @Test
    public void listMenu() throws Exception {
        SecondActivity s = openStarterList();
        // Once Chicken is bought, Bread becomes row 0, so two taps on row 0 buy both.
        tapRow(s, 0, R.id.buyBtn);
        tapRow(s, 0, R.id.buyBtn);
        expect(s, "2/5", "Soap,Apples,Chocolate,Chicken+,Bread+,");
        // restoreCrossed unbuys the bought items and returns them to their places.
        menu(s, R.id.restoreCrossed);
        expect(s, "0/5", "Chicken,Bread,Soap,Apples,Chocolate,");
        tapRow(s, 0, R.id.buyBtn);
        tapRow(s, 0, R.id.buyBtn);
        // clearChecked deletes the bought items: 5 − 2 = 3.
        menu(s, R.id.clearChecked);
        expect(s, "0/3", "Soap,Apples,Chocolate,");
        menu(s, R.id.clearAll);
        expect(s, "0/0", "");
        // With no items, the totals row is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.totalCountLL).getVisibility());
    }

    /** The mic starts the recognizer; a phrase offers history matches, or adds itself. */
    @Test
    public void addByVoice() throws Exception {
        SecondActivity s = openStarterList();
        // Robolectric now throws when no activity handles an intent; while no recognizer is
        // installed, the app answers with the speech error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A tap 4 pixels inside the right padding hits the mic at the field's end.
        tapField(s, s.addField.getWidth() - s.addField.getPaddingRight() - 4);
        assertEquals(s.getString(R.string.speech_to_text_error), ShadowToast.getTextOfLatestToast());
        install(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, "com.example.speech");
        tapField(s, s.addField.getWidth() / 2);
        // A tap in the middle of the field starts nothing.
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        new ItemsResolver(s).insertItem("Rice", 0, 4, 0, "pcs", 0, 2, "Grocery", "");
        // The phrase ric offers the history match Rice, and tapping it adds Rice.
        assertEquals("Rice", say(s, 0, "ric"));
        expect(s, "0/6", "Chicken,Rice,Bread,Soap,Apples,Chocolate,");
        assertEquals("Oat milk", say(s, 1, "oat milk", "goat milk"));   // the tapped phrase
        expect(s, "0/7", "Chicken,Rice,Bread,Soap,Apples,Chocolate,Oat milk,");
        ItemModel oat = new ItemsResolver(s).getItemByName("Oat milk");
        // A spoken name not in the history gets category 8 and the unit pcs.
        assertEquals("8 pcs", oat.getCategoryId() + " " + oat.getUnit());
    }

    /** A scanned code adds the history item with it; an unknown code or a cancel only toasts. */
    @Test
    public void addByBarcode() throws Exception {
        SecondActivity s = openStarterList();
        install(SCAN, "com.google.zxing.client.android");
        // The history item carries the barcode that the scan returns.
        new ItemsResolver(s).insertItem("Rice", 0, 4, 0, "pcs", 0, 2, "Grocery", "4006381333931");
        scan(s, s.findViewById(R.id.barcodeBtn), Activity.RESULT_OK, "4006381333931");
        expect(s, "0/6", "Chicken,Bread,Rice,Soap,Apples,Chocolate,");
        scan(s, s.findViewById(R.id.barcodeBtn), Activity.RESULT_OK, "123");
        assertEquals(s.getString(R.string.no_such_item), ShadowToast.getTextOfLatestToast());
        // RESULT_CANCELED carries a null code.
        scan(s, s.findViewById(R.id.barcodeBtn), Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // Neither the unknown code nor the cancel added an item.
        assertEquals(6, s.content.size());
    }

    /** Taps the starter list on the lists screen, opens the screen it starts, closes the tour. */
    static SecondActivity openStarterList() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // Tapping row 0 makes MainActivity start the list screen; the intent is read from the
        // shadow and the screen is built by hand.
        main.dslv.performItemClick(main.dslv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivityForResult() != null) continue;
        // MainActivity is paused, as it would be once the list screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        SecondActivity s = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        // Waits until the 5 starter items and the 8 categories are in the screen's lists.
        Wait.until(() -> s.content.size() == 5 && s.categories.size() == 8);
        ViewGroup decor = (ViewGroup) s.getWindow().getDecorView();
        // Up to five times: run 40 frames, and if the decor's top child is a MaterialShowcaseView
        // tour step, press its first button.
        for (int i = 0; i < 5; i++) {
            frames(40);
            View top = decor.getChildAt(decor.getChildCount() - 1);
            if (top.getClass().getSimpleName().equals("MaterialShowcaseView")) button(top).performClick();
        }
        return s;
    }

    /** Runs the main looper frame by frame: reposting animations see time pass. */
    static void frames(int n) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            // 16 ms per frame is about 60 frames a second.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 tasks run per frame, so a task that reposts itself without delay cannot
            // hold the loop. The rest wait for the next frame.
            for (int k = 0; k < 50 && !looper.isIdle(); k++) looper.runOneTask();
        }
    }

    /** Waits for the screen's "bought/total", then checks the names shown and those stored. */
    static void expect(SecondActivity s, String count, String names) throws Exception {
        Wait.until(() -> text(s, R.id.nItems).equals(count));
        // Checks the in-memory order, then the stored count and items together as one string, e.g.
        // "0/5 Chicken,Bread,Soap,Apples,Chocolate,".
        assertEquals(names, names(s.content));
        ListName stored = list(s);
        assertEquals(count + " " + names, stored.getnItems() + " "
                + names(Arrays.asList(new Gson().fromJson(stored.getItemsJson(), ItemModel[].class))));
    }

    static ListName list(SecondActivity s) {
        return new ListsResolver(s).getListById(s.listId);
    }

    static String names(List<ItemModel> items) {
        StringBuilder b = new StringBuilder();
        // A bought item ends with +, so a bought Chicken followed by an unbought Bread gives
        // "Chicken+,Bread,".
        for (ItemModel m : items) b.append(m.getName()).append(m.isChecked() ? "+," : ",");
        return b.toString();
    }

    static String text(Object screen, int id) {
        return view(screen, id).getText().toString();
    }

    static void type(Object screen, int id, String value) {
        view(screen, id).setText(value);
    }

    static TextView view(Object screen, int id) {
        // screen must be a Dialog or an Activity; any other object fails the cast.
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
    }

    /** Filters the suggestions as the field does for typed; returns the names offered. */
    static String suggest(SecondActivity s, String typed) throws Exception {
        boolean[] done = {false};
        // A Filter works off the calling thread, and its listener sets done. done is held in an
        // array so the lambda can assign it.
        s.addFieldAdapter.getFilter().filter(typed, count -> done[0] = true);
        Wait.until(() -> done[0]);
        List<ItemModel> offered = new ArrayList<>();
        for (int i = 0; i < s.addFieldAdapter.getCount(); i++) offered.add(s.addFieldAdapter.getItem(i));
        return names(offered);
    }

    static View row(SecondActivity s, int pos) {
        frames(2);
        // ListView has children only for visible rows, so the adapter position is shifted by the
        // first visible one. The two frames run pending layout first.
        return s.dslv.getChildAt(pos - s.dslv.getFirstVisiblePosition());
    }

    /** Taps row pos and then, unless 0, a button of the popup; returns the popup's content. */
    static View tapRow(SecondActivity s, int pos, int button) {
        s.dslv.performItemClick(row(s, pos), pos, s.dslv.getItemIdAtPosition(pos));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With button 0, the popup stays open for the caller.
        if (button != 0) popup.findViewById(button).performClick();
        return popup;
    }

    /** Opens the title's menu, checks the dimming under it, taps a button; both must close. */
    static void menu(SecondActivity s, int button) throws Exception {
        s.findViewById(R.id.BtnLayout).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // fadePopUp is private, so it is read by reflection.
        java.lang.reflect.Field f = SecondActivity.class.getDeclaredField("fadePopUp");
        f.setAccessible(true);
        PopupWindow fade = (PopupWindow) f.get(s);
        assertTrue(fade.isShowing());
        menu.getContentView().findViewById(button).performClick();
        // Both the menu and the dimming popup have to be closed after the tap.
        assertFalse(menu.isShowing() || fade.isShowing());
    }

    /** Makes an app handling action resolvable, as an installed scanner or recognizer. */
    static void install(String action, String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter needs it to
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    /** Taps a scan button and plays the scanner: checks the intent it gets and returns its result. */
    static void scan(SecondActivity s, View button, int result, String code) {
        button.performClick();
        IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(SCAN, r.intent.getAction());
        assertEquals(SecondActivity.BAR_CODE_SCANNER, r.requestCode);
        // The result intent carries the code under SCAN_RESULT; for a cancel the code is null.
        shadowOf(s).receiveResult(r.intent, result, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Taps the mic, plays the recognizer hearing phrase, taps the dialog's first row; returns its text. */
    /** Says the phrases, taps the choice at tap; returns that choice. */
    static String say(SecondActivity s, int tap, String... phrases) {
        tapField(s, s.addField.getWidth() - s.addField.getPaddingRight() - 4);
        IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, r.intent.getAction());
        assertEquals(SecondActivity.VOICE_RECOGNIZER, r.requestCode);
        // The recognizer answers RESULT_OK with the phrases as its result list.
        shadowOf(s).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases))));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.micListView);
        String choice = ((TextView) choices.getAdapter().getView(tap, null, choices)).getText().toString();
        // The click passes no view, and the position tap doubles as the id.
        choices.performItemClick(null, tap, tap);
        return choice;
    }

    static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Returns the screen coordinates of the view's centre.
        return new int[]{at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** A tap on the item field, x pixels from its left edge. */
    static void tapField(SecondActivity s, int x) {
        int[] c = centre(s.addField);
        // c[0] − width/2 is the field's left edge, so x counts from there. A dx and dy of 0 make a
        // plain tap.
        gesture(s, c[0] - s.addField.getWidth() / 2 + x, c[1], 0, 0);
    }

    /** A quick sideways fling over a row, away from its drag handle. */
    static void swipe(SecondActivity s, int pos) {
        int[] c = centre(row(s, pos));
        // The fling starts 60 px left of centre and moves 200 px right: a centre at 180 gives 120
        // to 320.
        gesture(s, c[0] - 60, c[1], 200, 0);
    }

    /** Press at (x, y), move by (dx, dy) in ten steps (none if 0, 0), lift. */
    static void gesture(SecondActivity s, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(s, MotionEvent.ACTION_DOWN, down, x, y);
        // Moves are evenly spaced: dx = 200 gives points 20, 40, and so on up to 200 px from the
        // start.
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            touch(s, MotionEvent.ACTION_MOVE, down, x + dx * i / 10, y + dy * i / 10);
        }
        touch(s, MotionEvent.ACTION_UP, down, x + dx, y + dy);
        // 60 frames, about 960 ms of clock, let the list's animations end.
        frames(60);
    }

    static void touch(SecondActivity s, int action, long down, float x, float y) {
        // Every event of one gesture shares the ACTION_DOWN time, as the events of a real gesture
        // do.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        s.getWindow().getDecorView().dispatchTouchEvent(ev);
        // recycle returns the event to the pool once it is dispatched.
        ev.recycle();
        frames(1);
    }

    static Button button(View v) {
        if (v instanceof Button) return (Button) v;
        // Searches depth-first and returns the first Button in child order, or null if there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }
}
