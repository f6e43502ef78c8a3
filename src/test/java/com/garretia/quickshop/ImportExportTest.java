/*
 * Runs the share and import paths end to end against a ListServer started for each test. Exporting
 * from the lists screen yields a link through a share chooser. Opening a link as a browser would
 * goes from ImportActivity to SmsService and ends in a notification whose text the tests compare.
 * The app reaches the server through the quickshop.server system property, which is set in
 * startServer and cleared in stopServer. After each import, the tests read the stored lists and
 * categories back through the resolvers.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.smsreciever.ImportActivity;
import com.garretia.quickshop.smsreciever.SmsService;
import com.google.gson.Gson;

import listserver.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Export and import of lists by link, through Volley and the list server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    private ListServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startServer() throws Exception {
        server = new ListServer(0);
        System.setProperty("quickshop.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps one test's server address from reaching the next test.
        System.clearProperty("quickshop.server");
    }

    /** Long-presses the first list and taps the popup's export button. */
    private static void export(MainActivity main) {
        // getChildAt(0) is the first visible row, which after the first start is the starter list.
        main.dslv.getOnItemLongClickListener().onItemLongClick(main.dslv, main.dslv.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exportBtn).performClick();
    }

    /** Opens the link as a browser would, runs the service it starts and returns the notification text. */
    private String importLink(String link) throws Exception {
        // Clearing earlier notifications makes get(0) below read this import's notification.
        nm.cancelAll();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes a browsable link of this form to ImportActivity before
        // the activity is built by hand.
        assertEquals(ImportActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(ImportActivity.class, view).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SmsService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run the service that ImportActivity starts on its own, so it is
        // built and started here with flags 0 and start id 1.
        Robolectric.buildService(SmsService.class, service).create().startCommand(0, 1);
        // The import ends in a notification, so its arrival marks the service as done.
        Wait.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<ListName> lists() {
        return new ListsResolver(app).getAllLists();
    }

    @Test
    public void exportSharesLinkAndImportBringsTheListBack() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        export(main);
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        Intent share = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("https://shoplist\\.example/\\w+"));

        assertEquals(app.getString(R.string.list_imported), importLink(link));
        assertEquals(2, lists().size());
        // The starter list has id 1, so the imported list is the next one, id 2.
        ListName imported = new ListsResolver(app).getListById(2);
        assertEquals(app.getString(R.string.imported_list), imported.getName());
        assertEquals("5", imported.getnItems());
        Gson gson = new Gson();
        String original = new ListsResolver(app).getListById(1).getItemsJson();
        // The original JSON is parsed and written again by Gson so that both sides have the same
        // field order and spacing. Equality then means every item field survived the round trip.
        assertEquals(gson.toJson(gson.fromJson(original, ItemModel[].class)), imported.getItemsJson());
    }

    @Test
    public void importMatchesCategoriesIgnoringCaseOrCreatesThem() throws Exception {
        FirstStartTest.startFromLauncher();
        // There are three items. "grocery" differs from the existing Grocery category only in
        // case. Household and HOUSEHOLD both name a category that is not yet present.
        server.put("f1", "[{\"name\":\"Tea\",\"categoryName\":\"grocery\",\"color\":77},"
                + "{\"name\":\"Soap\",\"categoryName\":\"Household\"},"
                + "{\"name\":\"Brush\",\"categoryName\":\"HOUSEHOLD\"}]");
        assertEquals(app.getString(R.string.list_imported), importLink("https://shoplist.example/f1"));

        ArrayList<CategoryModel> cats = new CategoryResolver(app).getAllCategories();
        // 8 starter categories + 1 created for Household = 9, so HOUSEHOLD matched the new
        // category instead of making a tenth.
        assertEquals(9, cats.size());
        CategoryModel created = null;
        // The created category is looked up by its first spelling, Household, compared exactly.
        for (CategoryModel c : cats) if (c.getName().equals("Household")) created = c;
        ItemModel[] items = new Gson().fromJson(new ListsResolver(app).getListById(2).getItemsJson(), ItemModel[].class);
        // Category id 2 is Grocery, and the item takes the stored name's case, not the imported
        // one.
        assertEquals(2, items[0].getCategoryId());
        assertEquals("Grocery", items[0].getCategoryName());
        assertEquals(created.getId(), items[1].getCategoryId());
        assertEquals(created.getId(), items[2].getCategoryId());
        // >>> 24 keeps only the top byte of the ARGB colour, e.g. 0xFF336699 >>> 24 = 255, so the
        // created category's colour is fully opaque.
        assertEquals(255, created.getColor() >>> 24);
    }

    @Test
    public void badAnswersNotifyAndAddNoList() throws Exception {
        FirstStartTest.startFromLauncher();
        String error = app.getString(R.string.import_error);
        // Each case pairs the server's answer for one id (null means nothing is stored under it)
        // with the expected notification text. The error cases differ from import_error only by
        // their suffix.
        String[][] cases = {
                {null, app.getString(R.string.list_not_found)},
                {"", error + "2"},
                {"111", error + "2"},
                {"{\"name\":\"Tea\"}", error + "(1)"},
        };
        for (int i = 0; i < cases.length; i++) {
            // The ids e0 to e3 are distinct, so each case reads only its own answer.
            if (cases[i][0] != null) server.put("e" + i, cases[i][0]);
            assertEquals(cases[i][1], importLink("https://shoplist.example/e" + i));
            // A failed import must leave only the starter list.
            assertEquals(1, lists().size());
        }
    }

    @Test
    public void noConnectionToastsOnExportAndNotifiesOnImport() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // A server stopped right after it starts gives an address where nothing answers, so both
        // export and import fail to connect.
        ListServer closed = new ListServer(0);
        closed.stop();
        System.setProperty("quickshop.server", closed.url());
        export(main);
        String noInternet = app.getString(R.string.no_internet);
        Wait.until(() -> noInternet.equals(ShadowToast.getTextOfLatestToast()));
        // With no answer, the import notifies no_internet and the list count stays at 1.
        assertEquals(noInternet, importLink("https://shoplist.example/f1"));
        assertEquals(1, lists().size());
    }
}
