/*
 * Robolectric tests of starting the app over data left by older installs. Each nested Application
 * subclass writes an older layout in onCreate and only then runs the normal startup, and
 * @Config(application = …) picks one per test. The tests then go through the lists screen, opening
 * lists with open, and compare the migrated lists, items and history by name, category id and
 * category name. cats turns item lists into one string for these comparisons.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.app.TestApp;
import com.garretia.quickshop.database.OldDataBaseHelper;
import com.garretia.quickshop.model.ItemModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app updated over an older install. Each test's Application lays down the files the
 * older app left (databases, "t"+id item files, prefs) and then starts as App does, so the data is
 * in place before the process starts, as on a device after an update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /** An older install's files are written, then the app starts as usual (a fresh process). */
    public abstract static class OldInstall extends TestApp {
        /**
         * Runs before any startup code, so the old data is already in place when the app first
         * reads it.
         */
        @Override
        public void onCreate() {
            // Cleared before the old files are written and before the normal startup runs.
            App.readyLoad = false;
            try {
                leave(this);
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so failures are wrapped and fail the
                // test run.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }

        /**
         * Writes the older install's files through ctx.
         */
        abstract void leave(Context ctx) throws Exception;
    }

    /** qsh_db at version 5: the shipped schema (step 5 changes no schema) with the user's data. */
    public static class V5 extends OldInstall {
        @Override
        void leave(Context ctx) throws Exception {
            // The database path's directory may not exist yet in a fresh sandbox.
            File f = ctx.getDatabasePath("qsh_db");
            f.getParentFile().mkdirs();
            // The bundled qsh_db asset is copied byte for byte, 4096 bytes at a time, until read
            // returns no more data.
            try (InputStream in = ctx.getAssets().open("qsh_db"); OutputStream out = new FileOutputStream(f)) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Renaming category 6 shows that migrated items take their names from the current
            // table: Milk ends as "6:Dairy".
            db.execSQL("UPDATE categories_en SET name='Dairy' WHERE _id=6");
            // Items in the version-5 JSON form. After the upgrade Milk is expected in category 6,
            // and Cheese, with its own category name, in 8, "No category" (see the test).
            String json = "[{\"name\":\"Milk\",\"count\":2.0,\"prise\":1.0,\"totalPrise\":2.0,\"type\":\"l\","
                    + "\"color\":6,\"categoryName\":\"category 1\",\"checked\":false,\"position\":1},"
                    + "{\"name\":\"Cheese\",\"count\":1.0,\"prise\":4.0,\"totalPrise\":4.0,\"type\":\"kg\","
                    + "\"color\":12,\"categoryName\":\"Cheeses\",\"checked\":true,\"position\":2}]";
            // Lists 3 and 4 go in with ids fixed; the JSON is bound as a parameter rather than
            // quoted into the SQL.
            db.execSQL("INSERT INTO listNames (_id,name,date,items,position,itemsJson) VALUES"
                    + " (3,'Weekly','2018-03-01','1/2',3,?), (4,'Empty','2018-03-02','0',4,'[]')", new Object[]{json});
            // Marks the file as version 5, so the app's database helper upgrades it from there.
            db.setVersion(5);
            db.close();
        }
    }

    /** qsh_db at version 3: lists as MainTable creates them, items as HistoryTable does, items in "t"+id. */
    public static class V3 extends OldInstall {
        @Override
        void leave(Context ctx) throws Exception {
            File f = ctx.getDatabasePath("qsh_db");
            f.getParentFile().mkdirs();
            // The version-3 tables are built by hand; there is no category table, which the test
            // expects the upgrade to create (8 categories).
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
            db.execSQL("CREATE TABLE listNames (_id integer primary key autoincrement, name text not null,"
                    + " date text not null, items text not null, position integer not null default 0)");
            for (String t : new String[]{"items_en", "items_ru"}) {
                db.execSQL("CREATE TABLE " + t + " (name text primary key not null, category integer not null,"
                        + " price text not null, type text not null, barcode text, price_type integer not null default 0)");
            }
            // A single list, "Party", with id 1, whose items live outside the database.
            db.execSQL("INSERT INTO listNames VALUES (1,'Party','2017-05-01','0/2',1)");
            // Juice has category 0; after the upgrade it is expected as 8, "No category".
            db.execSQL("INSERT INTO items_en (name,category,price,type) VALUES ('Chips',5,'1.5','pcs'), ('Juice',0,'2','l')");
            db.setVersion(3);
            db.close();
            // Version 3 kept a list's items in a serialized file "t"+id. The test expects "t1" to
            // be removed after migration.
            try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput("t1", MODE_PRIVATE))) {
                out.writeObject(new ArrayList<>(Arrays.asList(
                        new ItemModel("Chips", 2, 1.5, 3, "pcs", 0, 5, null),
                        new ItemModel("Juice", 1, 2, 2, "l", 0, 0, null))));
            }
        }
    }

    /** The first database, "mydatabase", as OldDataBaseHelper creates it, and "tableExist" set. */
    public static class OldDb extends OldInstall {
        @Override
        void leave(Context ctx) throws Exception {
            // The helper creates the first database with its own schema.
            SQLiteDatabase db = new OldDataBaseHelper(ctx).getWritableDatabase();
            db.execSQL("INSERT INTO listNames (_id,name,date,items) VALUES (1,'Old groceries','2016-01-01','0/3'),"
                    + " (2,'Hardware','2016-02-01','0/1')");
            // Nails has a null category and ends as 8, "No category"; Milk keeps its 0.99 price
            // and "l" unit.
            db.execSQL("INSERT INTO history (name,price,type,category) VALUES ('Milk','0.99','l','1'), ('Nails','2.5','pcs',null)");
            db.close();
            // commit writes synchronously, so the flag is on disk before the normal startup reads
            // it.
            ctx.getSharedPreferences("sPref", MODE_PRIVATE).edit().putBoolean("tableExist", true).commit();
        }
    }

    /** Taps the list with this name on the lists screen and waits for its items and history. */
    private static SecondActivity open(MainActivity main, String name, int items, int history) throws Exception {
        // Finds the row index by name; the name must be among the loaded lists.
        int i = 0;
        while (!main.listNames.get(i).getName().equals(name)) i++;
        ListView lv = main.dslv;
        // getView builds the row, so the click works whether or not the row is on screen.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // The lists screen is paused before the list's screen starts, as on a device.
        inst.callActivityOnPause(main);
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Items and history load separately, so each count is awaited on its own.
        Wait.until(() -> second.content.size() == items);
        Wait.until(() -> second.historyData.size() == history);
        inst.callActivityOnPause(second);
        inst.callActivityOnResume(main);
        return second;
    }

    /**
     * Each item becomes "name:categoryId:categoryName", space separated, with the trailing space
     * trimmed.
     */
    private static String cats(ArrayList<ItemModel> items) {
        StringBuilder s = new StringBuilder();
        for (ItemModel m : items) s.append(m.getName()).append(':').append(m.getCategoryId()).append(':')
                .append(m.getCategoryName()).append(' ');
        return s.toString().trim();
    }

    @Test
    @Config(application = V5.class)
    public void version5ListsOpenWithItemsAndCurrentCategoryNames() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // Only the two inserted lists, Weekly and Empty, are expected.
        Wait.until(() -> main.dslv.getCount() == 2);
        // Weekly has two items; the history holds five entries.
        SecondActivity second = open(main, "Weekly", 2, 5);
        assertEquals("Milk:6:Dairy Cheese:8:No category", cats(second.content));
    }

    @Test
    @Config(application = V3.class)
    public void version3GetsCategoriesAndItemsJson() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        SecondActivity second = open(main, "Party", 2, 2);
        // The items come from "t1", and the history from items_en, with the category names filled
        // in.
        assertEquals("Chips:5:Snacks and candies Juice:8:No category", cats(second.content));
        assertEquals("Chips:5:Snacks and candies Juice:8:No category", cats(second.historyData));
        assertEquals(8, App.categoriesMap.size());
        assertFalse(new File(main.getFilesDir(), "t1").exists());
    }

    @Test
    @Config(application = OldDb.class)
    public void oldDatabaseListsAndHistoryAreCopied() throws Exception {
        // The two old lists plus the first list give three rows.
        MainActivity main = FirstStartTest.startFromLauncher();
        Wait.until(() -> main.dslv.getCount() == 3);
        // The history is sorted by name and merges the two old entries with five others.
        SecondActivity second = open(main, "Hardware", 0, 7);
        assertEquals("Apples:4:Fruits and vegetables Bread:2:Grocery Chicken:1:Meat and fish"
                + " Chocolate:5:Snacks and candies Milk:8:No category Nails:8:No category"
                + " Soap:3:Accessories and beauty", cats(second.historyData));
        // Index 4 in that order is Milk, whose old price and unit survive the copy.
        assertEquals(0.99, second.historyData.get(4).getPrice(), 0);
        assertEquals("l", second.historyData.get(4).getUnit());
        // The first list is also present, with its five items.
        open(main, main.getString(R.string.first_list_name), 5, 7);
    }
}
