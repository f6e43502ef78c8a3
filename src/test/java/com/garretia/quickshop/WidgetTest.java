/*
 * Robolectric tests of the protocol with a separate widget app. Requests arrive as broadcasts
 * whose actions start with ASK; the manifest's receiver starts QhAppService, runService runs that
 * service by hand, and the broadcast it sends back (prefix ANSWER) is checked. App.multimap maps a
 * list id to the ids of the widgets showing it, both as strings; it is saved to a file and read
 * back by the app's onCreate, which afterRestart checks. The later tests drive the lists screen's
 * popup to show that deleting or renaming a list is passed on to its widgets.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.widget.QhAppService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The widget app's broadcasts to QhAppReceiver and QhAppService's answers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static final String ASK = "com.placeandroid.quickshop.action.";
    private static final String ANSWER = "com.placeandroid.qhwidget.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /** Runs the service the app asked for; returns the broadcast it sent back, or null. */
    private Intent runService() {
        // null when the receiver started no service for the request.
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) return null;
        assertEquals(QhAppService.class.getName(), start.getComponent().getClassName());
        // Only a broadcast sent during this run counts as the answer; older ones are skipped by
        // size.
        int before = shadowOf(app).getBroadcastIntents().size();
        // create followed by startCommand runs the service's work synchronously within the test.
        Robolectric.buildService(QhAppService.class, start).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    /** The widget app sends a broadcast; the host hands it to the manifest's QhAppReceiver. */
    private void send(Intent ask) {
        app.sendBroadcast(ask);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent widget(String action, int widgetId, int listId, String key, int value) {
        // Every request carries the widget id and the list id; key and value add one optional int
        // extra, such as itemPos or oldListId.
        Intent ask = new Intent(ASK + action).putExtra("appWidgetId", widgetId).putExtra("listId", listId);
        if (key != null) ask.putExtra(key, value);
        send(ask);
        return runService();
    }

    /** Starts the app again, which reads the widget map back from its file. */
    private static Map<String, List<String>> afterRestart() {
        // Clearing the field proves the map comes back from the saved file, not from memory.
        App.multimap = null;
        RuntimeEnvironment.getApplication().onCreate();
        return App.multimap;
    }

    /**
     * Takes key, String[] pairs, e.g. map("1", new String[]{"7"}) gives {1=[7]}.
     */
    private static Map<String, List<String>> map(Object... keyValues) {
        Map<String, List<String>> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], Arrays.asList((String[]) keyValues[i + 1]));
        return m;
    }

    @Test
    public void getListAnswersAllLists() {
        // getlist needs no list, so 0 is passed as listId.
        Intent answer = widget("getlist", 7, 0, null, 0);
        assertEquals(ANSWER + "getlist", answer.getAction());
        assertEquals(7, answer.getIntExtra("appWidgetId", -1));
        ListName[] lists = gson.fromJson(answer.getStringExtra("listNames"), ListName[].class);
        // The fresh state holds just the first list.
        assertEquals(1, lists.length);
        assertEquals(1, lists[0].getId());
        assertEquals(app.getString(R.string.first_list_name), lists[0].getName());
    }

    @Test
    public void getItemsRegistersWidgetAndAnswersItems() {
        Intent answer = widget("getitems", 7, 1, null, 0);
        // Asking for a list's items registers the widget under that list id.
        assertEquals(map("1", new String[]{"7"}), App.multimap);
        assertEquals(map("1", new String[]{"7"}), afterRestart());

        assertEquals(ANSWER + "getitems", answer.getAction());
        // The answer names the widgets to update as an int array.
        assertArrayEquals(new int[]{7}, answer.getIntArrayExtra("appWidgetIds"));
        ItemModel[] items = gson.fromJson(answer.getStringExtra("content"), ItemModel[].class);
        assertEquals(5, items.length);
        Map<Integer, Integer> colours = new HashMap<>();
        for (CategoryModel c : new CategoryResolver(app).getAllCategories()) colours.put(c.getId(), c.getColor());
        // Each item carries its category's colour, as read from the category table.
        for (ItemModel item : items)
            assertEquals(item.getName(), colours.get(item.getCategoryId()).intValue(), item.getCategoryColor());
        assertEquals("0/5", answer.getStringExtra("countText"));
        // The same formats as the list's screen: total/checked total, and the rest.
        assertEquals("11.00/0.00", answer.getStringExtra("totalCount"));
        assertEquals("11.00", answer.getStringExtra("totalRest"));
    }

    /** addNewWidgetId: no duplicates; a widget moving from oldListId leaves it; an empty list is dropped. */
    @Test
    public void widgetMovesBetweenLists() {
        // The second list gets id 2, which is why key "2" appears below.
        int second = new ListsResolver(app).insertList("Second", "0");
        widget("getitems", 7, 1, null, 0);
        // Registering widget 7 twice keeps one entry.
        widget("getitems", 7, 1, null, 0);
        widget("getitems", 8, 1, null, 0);
        assertEquals(map("1", new String[]{"7", "8"}), App.multimap);

        // oldListId moves widget 7 off list 1 onto list 2, leaving 8 alone on 1.
        Intent answer = widget("getitems", 7, second, "oldListId", 1);
        assertEquals(map("1", new String[]{"8"}, "2", new String[]{"7"}), App.multimap);
        assertArrayEquals(new int[]{7}, answer.getIntArrayExtra("appWidgetIds"));
        // An empty list answers "[]", "0/0", and plain "0" totals without decimals.
        assertEquals("[]", answer.getStringExtra("content"));
        assertEquals("0/0", answer.getStringExtra("countText"));
        assertEquals("0", answer.getStringExtra("totalCount"));
        assertEquals("0", answer.getStringExtra("totalRest"));

        // Moving widget 8 as well leaves list 1 empty, so its key is dropped, and the saved map
        // agrees.
        widget("getitems", 8, second, "oldListId", 1);
        assertEquals(map("2", new String[]{"7", "8"}), afterRestart());
    }

    @Test
    public void editItemsOpensTheList() throws Exception {
        // edititems is the one request that opens a screen instead of answering with a broadcast.
        Intent ask = new Intent(ASK + "edititems").putExtra("appWidgetId", 7).putExtra("listId", 1)
                .putExtra("listName", "My first list");
        send(ask);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is set on the intent, since the activity is started from a receiver.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, open).setup().get();
        ListView list = second.findViewById(android.R.id.list);
        Wait.until(() -> list.getCount() == 5);
    }

    @Test
    public void updateItemsTogglesAndSavesItem() {
        // A list no widget shows is left alone.
        assertNull(widget("updateitems", 7, 1, "itemPos", 0));
        assertEquals("0/5", new ListsResolver(app).getListById(1).getnItems());

        Intent shown = widget("getitems", 7, 1, null, 0);
        String first = gson.fromJson(shown.getStringExtra("content"), ItemModel[].class)[0].getName();
        // A toggle answers with a full getitems refresh for the list's widgets.
        Intent answer = widget("updateitems", 7, 1, "itemPos", 0);
        assertEquals(ANSWER + "getitems", answer.getAction());
        assertArrayEquals(new int[]{7}, answer.getIntArrayExtra("appWidgetIds"));
        assertEquals("1/5", answer.getStringExtra("countText"));
        // The toggled item costs 5.50, so the rest is 11.00 − 5.50 = 5.50.
        assertEquals("11.00/5.50", answer.getStringExtra("totalCount"));
        assertEquals("5.50", answer.getStringExtra("totalRest"));
        ListName saved = new ListsResolver(app).getListById(1);
        assertEquals("1/5", saved.getnItems());
        ItemModel[] items = gson.fromJson(saved.getItemsJson(), ItemModel[].class);
        // The widget's first row is the item toggled, now checked and last.
        assertEquals(first, items[4].getName());
        assertTrue(items[4].isChecked());

        // Tapping it again (now last) unchecks it.
        answer = widget("updateitems", 7, 1, "itemPos", 4);
        assertEquals("0/5", answer.getStringExtra("countText"));
        items = gson.fromJson(new ListsResolver(app).getListById(1).getItemsJson(), ItemModel[].class);
        for (ItemModel item : items) assertFalse(item.isChecked());
    }

    /** removeWidgetId: the widget leaves its list; a list left empty is dropped; the map is saved. */
    @Test
    public void removeWidgetIdForgetsWidget() {
        widget("getitems", 7, 1, null, 0);
        widget("getitems", 8, 1, null, 0);
        // Without removeListId the receiver starts no service.
        Intent ask = new Intent(ASK + "removewidgetid").putExtra("removeWidgetId", 7);
        send(ask);
        assertNull(shadowOf(app).getNextStartedService());

        // With list 1 named, widget 7 leaves it and the map is saved.
        send(ask.putExtra("removeListId", 1));
        runService();
        assertEquals(map("1", new String[]{"8"}), afterRestart());
        // putExtra replaces the widget id with 8; list 1 is left empty and dropped, so the saved
        // map is empty.
        send(ask.putExtra("removeWidgetId", 8));
        runService();
        assertEquals(Collections.emptyMap(), afterRestart());
    }

    /** Long-presses the first list on the lists screen and taps a button of its popup. */
    private static void tapPopup(MainActivity main, int buttonId) {
        // The long-click listener is called directly with row 0 and id 1, without a touch event.
        main.dslv.getOnItemLongClickListener().onItemLongClick(main.dslv, main.dslv.getChildAt(0), 0, 1);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(buttonId).performClick();
    }

    @Test
    public void deletingListTellsItsWidgets() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        widget("getitems", 7, 1, null, 0);
        tapPopup(main, R.id.delBtn);
        // Deleting the list starts the service, which tells the list's widgets to drop it.
        Intent answer = runService();
        assertEquals(ANSWER + "removelist", answer.getAction());
        // Here the widget ids travel as a String array, unlike the int arrays elsewhere.
        assertArrayEquals(new String[]{"7"}, answer.getStringArrayExtra("widgetIdsArr"));
        assertEquals(Collections.emptyMap(), afterRestart());
    }

    @Test
    public void renamingListTellsItsWidgets() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // A rename with no widget on the list must not start the service.
        tapPopup(main, R.id.editBtn);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Party");
        dialog.findViewById(R.id.saveBtn).performClick();
        // No widget shows the list: no service.
        assertNull(shadowOf(app).getNextStartedService());

        widget("getitems", 7, 1, null, 0);
        tapPopup(main, R.id.editBtn);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Picnic");
        dialog.findViewById(R.id.saveBtn).performClick();
        // With widget 7 on the list, the rename is sent on to it with the new name.
        Intent answer = runService();
        assertEquals(ANSWER + "renamelist", answer.getAction());
        assertEquals("Picnic", answer.getStringExtra("listName"));
        assertArrayEquals(new int[]{7}, answer.getIntArrayExtra("appWidgetIds"));
        assertEquals("Picnic", new ListsResolver(app).getListById(1).getName());
    }

    /** A widget removed while the app's request waits: the request finds no widget, answers nobody. */
    @Test
    public void widgetRemovedBeforeRequestRuns() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // Removes widget 7 from list 1; reused three times below.
        Intent removed = new Intent(ASK + "removewidgetid").putExtra("removeWidgetId", 7).putExtra("removeListId", 1);
        widget("getitems", 7, 1, null, 0);
        // The removal's service is queued before the rename's.
        send(removed);
        tapPopup(main, R.id.editBtn);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Picnic");
        dialog.findViewById(R.id.saveBtn).performClick();
        // Runs the removal first; the rename's service then finds no widget on list 1 and
        // broadcasts nothing.
        runService();
        assertNull(runService());

        // The list's screen asks for items without a widget id when the list changes.
        widget("getitems", 7, 1, null, 0);
        send(removed);
        // Started directly without appWidgetId, as the list's screen does when the list changes.
        app.startService(new Intent(ASK + "getitems", null, app, QhAppService.class).putExtra("listId", 1));
        runService();
        // After the removal has run, the item request has no widget to answer.
        assertNull(runService());

        widget("getitems", 7, 1, null, 0);
        send(removed);
        // The delete's service runs after the removal and likewise answers nobody.
        tapPopup(main, R.id.delBtn);
        runService();
        assertNull(runService());
    }
}
