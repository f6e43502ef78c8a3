/*
 * Robolectric tests that drive the categories screen the way a user does: after a fresh start they
 * open it from the lists screen, then check both what the screen shows and what the resolvers read
 * back from the database. Each test calls open first, which leaves the started CategoriesActivity
 * in the cats field. The helpers then read stored categories, decode list 1's item JSON with Gson,
 * tap rows to get their popup, or type into the add field. Many checks go through Wait.until
 * because the screen, the stored lists and App's shared maps can update after the action returns.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.widget.QhAppService;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The categories screen, reached from the lists screen's categories_btn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoriesTest {

    /**
     * Set by open and read by every helper, so open must run first in each test.
     */
    private CategoriesActivity cats;

    /** Fresh start, tap categories_btn, wait until the 8 starter categories are shown. */
    private void open() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        main.categoriesBtn.performClick();
        // getNextStartedActivity only hands back the intent the button queued; the test builds the
        // activity from that intent itself below.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Pauses the lists screen as it would be when the categories screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        cats = Robolectric.buildActivity(CategoriesActivity.class, next).setup().get();
        // The rows may not be present right after setup, so the count of 8 is awaited rather than
        // read at once.
        Wait.until(() -> cats.dslv.getChildCount() == 8);
    }

    /**
     * A new CategoryResolver reads the database on every call, so results reflect what was stored
     * rather than the screen's cats.categories list.
     */
    private ArrayList<CategoryModel> stored() {
        return new CategoryResolver(cats).getAllCategories();
    }

    /**
     * Linear search by id that returns null when no stored category has that id; the delete test
     * relies on that null.
     */
    private CategoryModel stored(int id) {
        for (CategoryModel c : stored()) if (c.getId() == id) return c;
        return null;
    }

    private ItemModel[] listItems() {
        // List 1 keeps its items as a JSON array; decoding it on each call lets Wait.until poll
        // until a change lands.
        return new Gson().fromJson(new ListsResolver(cats).getListById(1).getItemsJson(), ItemModel[].class);
    }

    /** Taps the row at pos and returns the popup's content. */
    private View tap(int pos) throws Exception {
        // Waits until the row exists, since getChildAt returns null for a position that has not
        // been laid out.
        Wait.until(() -> cats.dslv.getChildCount() > pos);
        cats.dslv.performItemClick(cats.dslv.getChildAt(pos), pos, 0);
        // The row's actions appear in a popup window, and Robolectric's application shadow keeps
        // the latest one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void add(String name) {
        // The text goes in exactly as typed, so trimming and the duplicate check are left to the
        // screen, which the tests then assert on.
        cats.addField.setText(name);
        cats.findViewById(R.id.addBtn).performClick();
    }

    @Test
    public void showsCategoriesInPositionOrderWithColours() throws Exception {
        open();
        // The first category by position is the one the rename and delete tests address as id 1
        // and row 0.
        assertEquals("Meat and fish", cats.categories.get(0).getName());
        for (int i = 0; i < 8; i++) {
            CategoryModel c = cats.categories.get(i);
            // Positions are 1-based: row i holds position i + 1, so row 0 has position 1 and row 7
            // has position 8.
            assertEquals(i + 1, c.getPosition());
            View row = cats.dslv.getChildAt(i);
            assertEquals(c.getName(), ((TextView) row.findViewById(R.id.catName)).getText().toString());
            // The row's swatch must match the stored colour exactly, compared as the int colour of
            // its ColorDrawable.
            assertEquals(stored(c.getId()).getColor(),
                    ((ColorDrawable) row.findViewById(R.id.catColor).getBackground()).getColor());
        }
    }

    @Test
    public void addTrimsNameRejectsDuplicateAndEmpty() throws Exception {
        open();
        // Leading and trailing spaces are stripped, so the ninth stored category is named exactly
        // "Dairy".
        add("  Dairy  ");
        Wait.until(() -> cats.categories.size() == 9);
        assertEquals(9, stored().size());
        assertTrue(stored().stream().anyMatch(c -> c.getName().equals("Dairy")));

        // The duplicate check ignores case: "DAIRY" matches the stored "Dairy" and only a toast
        // results.
        add("DAIRY");
        assertEquals(cats.getString(R.string.category_exist_alert), ShadowToast.getTextOfLatestToast());
        // A name of only spaces trims to empty and is not stored, so the count stays 9 and the
        // field is expected to be empty afterwards.
        add("   ");
        assertEquals(9, stored().size());
        assertEquals("", cats.addField.getText().toString());
    }

    @Test
    public void renameFollowsHistoryAndStoredLists() throws Exception {
        open();
        // Records an item "Chicken" under "Meat and fish" in the item history, so the rename can
        // be checked there as well.
        new ItemsResolver(cats).insertItem("Chicken", 1, 5.5, 5.5, "", 0, 1, "Meat and fish", null);

        // A name taken by another category is refused.
        tap(0).findViewById(R.id.editBtn).performClick();
        // The edit dialog stays open after a refused save, so the same dialog is reused for the
        // second attempt.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.name)).setText("grocery");
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals(cats.getString(R.string.category_exist_alert), ShadowToast.getTextOfLatestToast());
        assertEquals("Meat and fish", stored(1).getName());

        ((EditText) d.findViewById(R.id.name)).setText(" Fish ");
        d.findViewById(R.id.saveBtn).performClick();
        assertEquals("Fish", stored(1).getName());
        assertEquals("Fish", new ItemsResolver(cats).getItemByName("Chicken").getCategoryName());
        Wait.until(() -> listItems()[0].getCategoryName().equals("Fish"));
        // List 1's second item belongs to another category, so its name stays "Grocery".
        assertEquals("Grocery", listItems()[1].getCategoryName());
        Wait.until(() -> cats.categories.get(0).getName().equals("Fish"));
    }

    @Test
    public void colourPickerOkStoresColour() throws Exception {
        open();
        // Row 1 holds category id 2 in the starter order.
        int old = stored(2).getColor();
        tap(1).findViewById(R.id.colorBtn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // The touch is placed at half the hue bar's height, so the bar must be measured first.
        Wait.until(() -> hue.getMeasuredHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 5 and mid-height on the hue bar changes the hue; the picker's
        // preview swatch then holds a colour that must differ from the stored one.
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() / 2f, 0));
        int picked = ((ColorDrawable) picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor)
                .getBackground()).getColor();
        assertNotEquals(old, picked);
        // Only OK stores the colour, and the write is awaited because it can land after the click
        // returns.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> stored(2).getColor() == picked);
    }

    @Test
    public void deleteAsksThenMovesItemsToCategory8() throws Exception {
        open();
        // Row 7 is category 8, the one items move to on delete, and it offers no delete button.
        assertEquals(View.GONE, tap(7).findViewById(R.id.delBtn).getVisibility());
        ItemsResolver history = new ItemsResolver(cats);
        // Pressing no must leave all 8 categories; the second attempt with yes deletes category 1.
        tap(0).findViewById(R.id.delBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
        assertEquals(8, stored().size());

        tap(0).findViewById(R.id.delBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertNull(stored(1));
        // Chicken and Bread in history, and list 1's items, are not created in this test, so they
        // come from the data of a fresh start.
        ItemModel chicken = history.getItemByName("Chicken");
        // Items of the deleted category take category 8's id and name, while items in other
        // categories, such as Bread in 2, keep theirs.
        assertEquals(8, chicken.getCategoryId());
        assertEquals("No category", chicken.getCategoryName());
        assertEquals(2, history.getItemByName("Bread").getCategoryId());
        Wait.until(() -> listItems()[0].getCategoryId() == 8);
        assertEquals("No category", listItems()[0].getCategoryName());
        // The moved list item also takes category 8's stored colour.
        assertEquals(stored(8).getColor(), listItems()[0].getCategoryColor());
        assertEquals("Grocery", listItems()[1].getCategoryName());
        Wait.until(() -> cats.categories.size() == 7);
    }

    @Test
    public void dropSavesPositionsOneToNThatOtherScreensUse() throws Exception {
        open();
        // DragSortListView keeps its drop listener in a private field; reading it by reflection
        // shows the adapter itself is registered.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(cats.dslv, "mDropListener");
        assertEquals(cats.dslvAdapter, drop);
        // Moving row 2 to row 0 shifts rows 0 and 1 down: ids 1, 2, 3, … become 3, 1, 2, 4, …, and
        // each stored position becomes the new index plus one.
        drop.drop(2, 0);
        ArrayList<Integer> order = new ArrayList<>();
        for (CategoryModel c : cats.categories) order.add(c.getId());
        assertEquals(Arrays.asList(3, 1, 2, 4, 5, 6, 7, 8), order);
        for (int i = 0; i < 8; i++) assertEquals(i + 1, stored(order.get(i)).getPosition());
        // After the reload, the map the item comparators read holds the new positions.
        Wait.until(() -> App.categoriesMap.get(3).getPosition() == 1);
        assertEquals(3, App.categoriesMap.get(2).getPosition());
    }

    @Test
    public void changesRefreshOnlyListsShownOnWidgets() throws Exception {
        open();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the services queued at startup so that only services started by the drops below
        // are seen.
        while (app.getNextStartedService() != null) { }
        cats.dslvAdapter.drop(1, 0);
        // While App.multimap has no entry for the list, a reorder starts no service.
        assertNull(app.getNextStartedService());

        // Puts list "1" into App.multimap with one value, as a list shown on a widget; the next
        // change must then start QhAppService with the get-items action and listId 1.
        App.multimap.put("1", new ArrayList<>(Arrays.asList("42")));
        cats.dslvAdapter.drop(1, 0);
        Intent started = app.getNextStartedService();
        assertEquals(QhAppService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.placeandroid.quickshop.action.getitems", started.getAction());
        assertEquals(1, started.getIntExtra("listId", 0));
    }
}
