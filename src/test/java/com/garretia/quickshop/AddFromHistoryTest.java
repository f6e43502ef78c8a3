/*
 * Robolectric tests of the screen that adds history items to a shopping list. open() starts from
 * the launcher, opens the first list, adds history rows through ItemsResolver and launches the add
 * screen from the list's addListBtn. The tests then drive rows, buttons, dialogs and popups, and
 * check the shown content, the stored items and the result sent back. Tests that use open() wait
 * for asynchronous loading with Wait.until. Statics such as App.consentStatus and
 * AddListActivity.chekedItems are shared between screens, and consent is reset before each test.
 */
package com.garretia.quickshop;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garretia.quickshop.activity.AddListActivity;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.consent.ConsentActivity;
import com.garretia.quickshop.database.provider.ListTableProvider;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** AddListActivity, opened from a list's addListBtn, and the interstitial asked for after it. */
@RunWith(RobolectricTestRunner.class)
public class AddFromHistoryTest {

    /**
     * Kept so addAndReturn can restart and resume the list screen after the add screen closes.
     */
    ActivityController<SecondActivity> sc;
    SecondActivity second;
    /**
     * The intent the list screen started for a result. It is reused to build further add screens
     * and to send the result back.
     */
    Intent toAdd;
    ActivityController<AddListActivity> ac;
    AddListActivity add;
    ListView lv;

    @Before
    public void resetConsent() {
        // consentStatus is static and shared by all tests; without this reset, a value set in one
        // test would change the ad requests of the next.
        App.consentStatus = 0;
    }

    /** The starter list and a history of its 5 items and 13 more. */
    void open() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        main.dslv.performItemClick(null, 0, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The list screen is built from the intent main started, so it gets the same extras as on
        // a real launch.
        sc = Robolectric.buildActivity(SecondActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        second = sc.get();
        // The starter list holds 5 items; waiting for them makes sure its load is done before
        // history is added.
        Wait.until(() -> second.content.size() == 5);
        ItemsResolver r = new ItemsResolver(second);
        // Apple's 1.005 price and 7up's price-type 1 feed the totals test. Lower-case avocado
        // tests case-insensitive sorting, and 7up's leading digit tests the '#' index entry.
        r.insertItem("Apple", 0, 1.005, 0, "pcs", 0, 4, "Fruits", "");
        r.insertItem("avocado", 0, 2, 0, "pcs", 0, 4, "Fruits", "");
        r.insertItem("7up", 0, 3, 0, "pcs", 1, 5, "Snacks", "");
        // Ten more names give one item per letter from B to K, so the index holds '#', A and B
        // through K, and the history shows 13 rows.
        for (String n : "Beans,Carrot,Dill,Eggs,Figs,Garlic,Ham,Ice,Jam,Kale".split(",")) {
            r.insertItem(n, 0, 0, 0, "pcs", 0, 8, "No category", "");
        }
        openAdd();
    }

    void openAdd() throws Exception {
        second.findViewById(R.id.addListBtn).performClick();
        toAdd = shadowOf(second).getNextStartedActivityForResult().intent;
        // The list screen is stopped as it would be beneath the new screen, so addAndReturn can
        // restart it.
        sc.pause().stop();
        ac = Robolectric.buildActivity(AddListActivity.class, toAdd).setup();
        add = ac.get();
        lv = add.findViewById(R.id.addListlv);
        // Content loads asynchronously; any row at all means the first load has finished.
        Wait.until(() -> add.addListContent.size() > 0);
    }

    /** Taps addBtn; the list screen comes back and gets the result, as on a device. */
    void addAndReturn() {
        add.findViewById(R.id.addBtn).performClick();
        assertTrue(add.isFinishing());
        ac.pause();
        sc.restart();
        // The result is delivered after restart and before resume, so the list screen handles it
        // before it resumes.
        shadowOf(second).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        sc.resume();
        ac.stop().destroy();
    }

    List<String> names() {
        List<String> l = new ArrayList<>();
        for (ItemModel m : add.addListContent) l.add(m.getName());
        return l;
    }

    ItemModel item(String name) {
        for (ItemModel m : add.addListContent) if (m.getName().equals(name)) return m;
        return null;
    }

    View row(int i) {
        // Builds a new row view on each call, so text read from it shows the item's current state.
        return lv.getAdapter().getView(i, null, lv);
    }

    void tap(int i) {
        lv.performItemClick(row(i), i, i);
    }

    void click(int id) {
        add.findViewById(id).performClick();
    }

    int vis(int id) {
        return add.findViewById(id).getVisibility();
    }

    void plus(int i) {
        row(i).findViewById(R.id.plusBtn).performClick();
    }

    /** Touches the middle of entry i of the side index; returns the list's first visible row. */
    int touchIndex(int i) {
        ViewGroup side = add.findViewById(R.id.sideIndex);
        // Idling first lets the index be laid out, so getHeight is not 0; idling after the touch
        // lets the list settle before its first visible row is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Example: with 12 entries and an index 600 high, entry 4 spans y 200 to 250, and the
        // touch lands at 225.
        float y = (i + 0.5f) * side.getHeight() / side.getChildCount();
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getFirstVisiblePosition();
    }

    @Test
    public void opensWithHistoryNotInMainListSortedWithLetterIndex() throws Exception {
        open();
        // The 5 starter items are left out. 7up sorts first and avocado sits next to Apple, so
        // sorting ignores case and puts digits before letters.
        assertEquals(asList("7up", "Apple", "avocado", "Beans", "Carrot", "Dill", "Eggs", "Figs",
                "Garlic", "Ham", "Ice", "Jam", "Kale"), names());
        ViewGroup side = add.findViewById(R.id.sideIndex);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < side.getChildCount(); i++) {
            letters.append(((TextView) side.getChildAt(i)).getText());
        }
        // '#' stands for the name that starts with a digit; one letter follows for each initial
        // present.
        assertEquals("#ABCDEFGHIJK", letters.toString());
        // Entry 4 is D. Dill is row 5, after 7up, Apple, avocado, Beans and Carrot, so the list
        // jumps there and tvLetter shows D.
        assertEquals(5, touchIndex(4));
        assertEquals("D", add.tvLetter.getText().toString());
        // An empty list leaves out nothing; one name gives a one-term selection.
        toAdd.putExtra("mainList", new String[0]);
        AddListActivity all = Robolectric.buildActivity(AddListActivity.class, toAdd).setup().get();
        // 18 is the 5 starter items plus the 13 history items.
        Wait.until(() -> all.addListContent.size() == 18);
        toAdd.putExtra("mainList", new String[]{"Kale"});
        AddListActivity one = Robolectric.buildActivity(AddListActivity.class, toAdd).setup().get();
        Wait.until(() -> one.addListContent.size() == 17);
        // With only Kale left out, there are 17 rows, and the starter item Bread falls among the
        // history items at row 5.
        assertEquals("Bread", one.addListContent.get(5).getName());
    }

    @Test
    public void filterIgnoresCaseAndOffersAddNew() throws Exception {
        open();
        EditText field = add.findViewById(R.id.addNewField);
        // 'AV' matches avocado despite the case difference; while something matches, the add-new
        // button stays hidden.
        field.setText("AV");
        assertEquals(asList("avocado"), names());
        assertEquals(View.GONE, vis(R.id.addNewBtn));
        // No match shows the add-new controls and the clear button.
        field.setText("zz");
        assertEquals(0, names().size());
        for (int id : new int[]{R.id.addNewBtn, R.id.hideLayout, R.id.colorRadioGroup, R.id.clearBtn}) {
            assertEquals(View.VISIBLE, vis(id));
        }
        // Clearing brings back all 13 rows and hides those controls again.
        click(R.id.clearBtn);
        assertEquals(13, names().size());
        assertEquals(View.GONE, vis(R.id.clearBtn));
        assertEquals(View.GONE, vis(R.id.hideLayout));
    }

    @Test
    public void checkPlusMinusCountsAndTotals() throws Exception {
        open();
        ItemModel apple = item("Apple"), up = item("7up");
        // Row 1 is Apple, since 7up is row 0. Checking it shows the delete, add and
        // change-category buttons.
        tap(1);
        assertTrue(apple.isChecked());
        for (int id : new int[]{R.id.deleteBtn, R.id.addBtn, R.id.changeCatBtn}) assertEquals(View.VISIBLE, vis(id));
        // Three pluses on a checked row give a count of 3.
        for (int i = 0; i < 3; i++) plus(1);
        assertEquals(3, apple.getCount(), 0);
        assertEquals(3.03, apple.getTotalPrice(), 0);   // 1.005 rounds to 1.01 before × 3
        assertEquals("Apple(3)", ((TextView) row(1).findViewById(R.id.name)).getText().toString());
        plus(0);   // unchecked: plus only checks
        assertTrue(up.isChecked());
        assertEquals(0, up.getCount(), 0);
        plus(0);
        plus(0);
        assertEquals(3, up.getTotalPrice(), 0);         // price type 1: the price itself
        tap(1);                                          // unchecking resets count and total
        assertEquals(0, apple.getTotalPrice() + apple.getCount(), 0);
        // The first minus leaves 7up checked. The second unchecks it, zeroes its total and the
        // static checked counter, and hides the add button.
        row(0).findViewById(R.id.minusBtn).performClick();
        assertTrue(up.isChecked());
        row(0).findViewById(R.id.minusBtn).performClick();
        assertFalse(up.isChecked());
        assertEquals(0, up.getTotalPrice(), 0);
        assertEquals(0, AddListActivity.chekedItems);
        assertEquals(View.GONE, vis(R.id.addBtn));
    }

    @Test
    public void addNewItemIsSavedShownCheckedAndCounted() throws Exception {
        open();
        ((EditText) add.findViewById(R.id.addNewField)).setText("Kiwi");
        ((EditText) add.findViewById(R.id.priseField)).setText("2.5");
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(1);
        ((RadioGroup) add.findViewById(R.id.colorRadioGroup)).check(4);
        click(R.id.addNewBtn);
        for (int i = 0; i < 8; i++) {   // room for a reload from the provider's change notice
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        // Read back through ItemsResolver to check the stored row, not just the shown one.
        ItemModel saved = new ItemsResolver(add).getItemByName("Kiwi");
        assertEquals(2.5, saved.getPrice(), 0);
        assertEquals(4, saved.getCategoryId());
        assertEquals("kg", saved.getUnit());
        ItemModel shown = item("Kiwi");
        // The new item arrives checked and counts as one checked item, so the add button shows.
        assertTrue(shown.isChecked());
        assertEquals("kg", shown.getUnit());
        assertEquals(1, AddListActivity.chekedItems);
        assertEquals(View.VISIBLE, vis(R.id.addBtn));
        ((EditText) add.findViewById(R.id.addNewField)).setText("Lime");
        ((EditText) add.findViewById(R.id.priseField)).setText(".");   // a lone point: price 0
        click(R.id.addNewBtn);
        assertEquals(0, new ItemsResolver(add).getItemByName("Lime").getPrice(), 0);
    }

    @Test
    public void addReturnsCheckedItemsAndAsksForInterstitial() throws Exception {
        open();
        // Consent 1 asks for non-personalised ads, which is checked below through the 'npa' extra.
        App.consentStatus = 1;
        tap(1);
        tap(0);
        // Apple and 7up end up checked, and 7up also gets one plus.
        plus(0);
        addAndReturn();
        ArrayList<?> back = (ArrayList<?>) shadowOf(add).getResultIntent().getSerializableExtra("addList");
        // Both checked items come back in the result's 'addList' extra.
        assertEquals(2, back.size());
        List<Integer> cats = new ArrayList<>();
        for (ItemModel m : second.content) cats.add(m.getCategoryId());
        // The list screen now has 7 items ordered by category: the starter items plus Apple (4)
        // and 7up (5).
        assertEquals(asList(1, 2, 3, 4, 4, 5, 5), cats);
        Cursor c = second.getContentResolver().query(ListTableProvider.URI, null, null, null, null);
        c.moveToFirst();
        // The stored list's items JSON names 7up, so the addition was saved and not only shown.
        assertTrue(ListTableProvider.getItemsJson(c).contains("\"7up\""));
        c.close();
        // The first request creates and loads the ad; it shows at the next one.
        assertTrue(App.mInterstitial.isLoaded());
        assertEquals("1", App.mInterstitial.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertNull(ShadowDialog.getLatestDialog());
        openAdd();
        tap(0);
        addAndReturn();
        // The second add shows the loaded ad as a dialog, after which the interstitial is no
        // longer loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(App.mInterstitial.isLoaded());
    }

    @Test
    public void interstitialAskedAgainAfterShowingWithNpaOnlyForConsent1() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Calls alternate: false means a new ad was requested, and true means the loaded ad was
        // shown.
        assertFalse(PopUpAds.ShowInterstitialAds(app));
        // The ad shows over the latest started screen: the consent screen here.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        assertTrue(PopUpAds.ShowInterstitialAds(app));
        // Choosing non-personalised sets consent 1 before the next request, so that request
        // carries npa=1.
        consent.findViewById(R.id.consentNonPersonalizedBtn).performClick();
        assertFalse(PopUpAds.ShowInterstitialAds(app));
        assertEquals("1", App.mInterstitial.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertTrue(PopUpAds.ShowInterstitialAds(app));
        // Personalised consent (2) makes the next request carry no npa key at all.
        consent.findViewById(R.id.consentPersonalizedBtn).performClick();
        assertFalse(PopUpAds.ShowInterstitialAds(app));
        assertFalse(App.mInterstitial.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).containsKey("npa"));
    }

    @Test
    public void deleteAndRecategoriseChecked() throws Exception {
        open();
        tap(1);
        tap(0);
        click(R.id.deleteBtn);
        // Answering no keeps all 13 rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
        assertEquals(13, names().size());
        click(R.id.deleteBtn);
        // Yes removes both checked items from the screen and the store, and the delete button
        // hides because nothing is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertFalse(names().contains("Apple") || names().contains("7up"));
        assertNull(new ItemsResolver(add).getItemByName("7up"));
        assertEquals(View.GONE, vis(R.id.deleteBtn));
        // After the delete, row 0 is avocado.
        tap(0);
        click(R.id.changeCatBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioGroup) d.findViewById(R.id.colorRadioGroup)).check(1);
        d.findViewById(R.id.saveBtn).performClick();
        ItemModel saved = new ItemsResolver(add).getItemByName("avocado");
        assertEquals(1, saved.getCategoryId());
        assertEquals("Meat and fish", saved.getCategoryName());
        // Both the stored and the shown item change, and saving leaves nothing checked.
        assertEquals(1, item("avocado").getCategoryId());
        assertEquals("Meat and fish", item("avocado").getCategoryName());
        assertEquals(0, AddListActivity.chekedItems);
        assertEquals(View.GONE, vis(R.id.changeCatBtn));
    }

    /** Long-presses row i and taps a button of its popup. */
    void popup(int i, int button) {
        // The popup is looked up as the application's latest popup window, so it must be read
        // right after the long press opens it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(i), i, i);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
    }

    @Test
    public void longPressEditDeleteBarcode() throws Exception {
        open();
        // Row 2 is avocado.
        popup(2, R.id.editBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.name);
        name.setText("apple");   // saved capitalised, so it clashes with Apple
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals(add.getString(R.string.item_exist), ShadowToast.getTextOfLatestToast());
        // A blank name is rejected with its own toast.
        name.setText(" ");
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals(add.getString(R.string.fill_in_the_name), ShadowToast.getTextOfLatestToast());
        name.setText("Avocados");
        ((EditText) d.findViewById(R.id.prise)).setText(".");   // a lone point: price 0
        d.findViewById(R.id.saveBtn).performClick();
        // The rename keeps the item at row 2, and it is stored only under the new name.
        assertEquals("Avocados", names().get(2));
        ItemsResolver r = new ItemsResolver(add);
        assertEquals(0, r.getItemByName("Avocados").getPrice(), 0);
        assertNull(r.getItemByName("avocado"));

        // A resolvable activity is registered for the scan intent, so the barcode action finds a
        // scanner and starts it for a result.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "Scan";
        shadowOf(add.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        popup(2, R.id.barcodeBtn);
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        // The scan result is fed back as the scanner's answer; the barcode lands on the shown and
        // the stored item, and a toast starting with the name confirms it.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertEquals("4006381333931", item("Avocados").getBarcode());
        assertEquals("4006381333931", r.getItemByName("Avocados").getBarcode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Avocados"));

        // Deleting Apple through the popup moves Avocados and Beans up.
        popup(1, R.id.delBtn);
        assertNull(r.getItemByName("Apple"));
        assertEquals(asList("7up", "Avocados", "Beans"), names().subList(0, 3));
    }

    @Test
    public void sortButtonsSwitchOrderWithColourIndexAndAreKept() throws Exception {
        open();
        // Colour sort orders by category: Apple and avocado (4) come before 7up (5), then Beans
        // among the category 8 items, and the arrow points up.
        click(R.id.btn_colors);
        assertEquals(asList("Apple", "avocado", "7up", "Beans"), names().subList(0, 4));
        assertEquals(R.drawable.ic_arrow_up,
                shadowOf(((ImageView) add.findViewById(R.id.image_colors)).getDrawable()).getCreatedFromResId());
        ViewGroup side = add.findViewById(R.id.sideIndex);
        // The index now has 3 entries, led by an image: one for each category present (4, 5 and
        // 8).
        assertTrue(side.getChildCount() == 3 && side.getChildAt(0) instanceof ImageView);
        // Entry 2 is category 8, whose first row, Beans, is row 3.
        assertEquals(3, touchIndex(2));
        // A new add screen built from the same intent opens in colour order, so the choice is
        // kept.
        AddListActivity again = Robolectric.buildActivity(AddListActivity.class, toAdd).setup().get();
        Wait.until(() -> again.addListContent.size() == 13);
        assertEquals("Apple", again.addListContent.get(0).getName());
        // The alphabet button switches back, which puts 7up first again.
        again.findViewById(R.id.btn_alpabet).performClick();
        assertEquals("7up", again.addListContent.get(0).getName());
    }
}
