/*
 * Runs the main screen, which lists shopping lists from a content provider and acts on them. Two
 * cursor loaders do the loading: the list loader refills listNames for the drag-sort adapter, and
 * the category loader refills the shared App.categoriesMap. Both loaders are forced to reload on
 * every onResume. Adding from the field or button inserts a list through ListsResolver, a tap
 * opens the list, and a long press opens a popup of per-list actions. Rows in the sliding drawer
 * are told apart by their title text, and the ad view held in App is detached in onPause and
 * attached again in onResume.
 */
package com.garretia.quickshop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.adapter.DrawerLvAdapter;
import com.garretia.quickshop.adapter.MainDslvAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.app_utils.Utils;
import com.garretia.quickshop.billing.AppBilling;
import com.garretia.quickshop.consent.ConsentActivity;
import com.garretia.quickshop.consent.PrivacyActivity;
import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.database.provider.ListTableProvider;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.dialog.DrawerDialog;
import com.garretia.quickshop.dialog.MainDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.other.Appirater;
import com.garretia.quickshop.theme.ThemeController;
import com.garretia.quickshop.widget.QhAppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * One instance serves as click listener for the buttons, item listener for both the main list and
 * the drawer list (told apart by adapter view id), and callbacks for both loaders (told apart by
 * loader id).
 */
public class MainActivity extends AppCompatActivity implements
        OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, LoaderCallbacks<Cursor> {
    public LinearLayout layout;
    ImageButton addBtn, categoriesBtn;
    ImageButton drawerBtn;
    public EditText addField;
    /**
     * Rows of dslvAdapter, which is built with this list; onLoadFinished clears and refills it in
     * place, and row positions from dslv clicks index into it.
     */
    ArrayList<ListName> listNames;
    public MainDslvAdapter dslvAdapter;
    public DragSortListView dslv;
    MainDialog dialog;
    DrawerDialog drawerDialog;
    /**
     * The most recent long-press popup; onBackPressed dismisses it while it is showing.
     */
    PopupWindow popupWindow;
    private Appirater appirater; // class for rate app alert
    /**
     * Stays null when App.NO_ADS is set, and every use below checks for null first.
     */
    AppBilling billing;
    SlidingMenu mSlidingMenu;
    ListView drawerLvLeft;
    public DrawerLvAdapter drawerAdapter;
    LoaderManager loaderManager;
    /**
     * Items decoded from a list's JSON, held for the send dialog.
     */
    private ArrayList<ItemModel> tempContent;
    public ThemeController themeController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!App.NO_ADS){
            billing = new AppBilling(this);
        }

        // Loaders for lists and categories
        loaderManager = getSupportLoaderManager();
        // The two ids here are the values that onCreateLoader and onLoadFinished switch on.
        loaderManager.initLoader(R.id.list_loader, null, this);
        loaderManager.initLoader(R.id.cat_map_loader, null, this);
        // Configure the sliding menu
        mSlidingMenu = new SlidingMenu(this);
        // Sets the menu layout, so it must run before drawerLvLeft is looked up inside
        // mSlidingMenu.
        configureSlidingMenu(R.layout.drawer_left);
        drawerLvLeft = (ListView) mSlidingMenu.findViewById(R.id.drawerLvLeft);
        drawerAdapter = new DrawerLvAdapter(this);
        drawerLvLeft.setAdapter(drawerAdapter);
        // Same listener as dslv; onItemClick branches on R.id.drawerLvLeft.
        drawerLvLeft.setOnItemClickListener(this);
        themeController = new ThemeController(this);
        // Google Analytics tags
        Tracker mTracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        mTracker.setScreenName("MainActivity");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        appirater = new Appirater(this);
        appirater.appLaunched(true);
        dialog = new MainDialog(this);
        drawerDialog = new DrawerDialog(this);
        drawerBtn = (ImageButton)findViewById(R.id.settings_drawer_btn);
        categoriesBtn = (ImageButton)findViewById(R.id.categories_btn);
        listNames = new ArrayList<>();
        addField = (EditText)findViewById(R.id.addField);
        addBtn = (ImageButton)findViewById(R.id.addBtn);
        dslv = (DragSortListView)findViewById(android.R.id.list);
        // The adapter starts empty and is filled when the list loader finishes.
        dslvAdapter = new MainDslvAdapter(this, R.layout.item_main_lv_adapter, listNames);
        dslv.setOnItemClickListener(this);
        dslv.setOnItemLongClickListener(this);
        dslv.setAdapter(dslvAdapter);
        addBtn.setOnClickListener(this);
        drawerBtn.setOnClickListener(this);
        categoriesBtn.setOnClickListener(this);
        addField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the soft keyboard, or Enter reported as IME_NULL, goes down the same
                // path as tapping addBtn.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId== EditorInfo.IME_NULL) {
                    // Enter comes twice, as the key goes down and up: only the first adds.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(addBtn);
                    }
                    // Returning true for both the down and up events consumes the key-up as well.
                    handled = true;
                }
                return handled;
            }
        });
        // Container that the shared App.adView is added to and removed from.
        layout = (LinearLayout) findViewById(R.id.advLayout);
    }
    @Override
    public void onPause (){
        // Detaching here leaves App.adView without a parent, so addView in onResume, or in another
        // screen, does not throw on a view that already has a parent.
        layout.removeAllViews();
        if (App.adView != null) {
            App.adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (App.adView != null){ // if already have adView
            layout.addView(App.adView);
            App.adView.resume();
        }
        else if (!App.NO_ADS){ // if need to load an adView
            // The addView on the next line relies on loadAdView having set App.adView.
            App.loadAdView(getApplicationContext());
            layout.addView(App.adView);
            App.adView.resume();
        }
        // Reloading both loaders on each resume shows changes made in activities started from this
        // screen.
        loaderManager.getLoader(R.id.list_loader).forceLoad();
        loaderManager.getLoader(R.id.cat_map_loader).forceLoad();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null){
            billing.destroyHelper();
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then an open popup, and only after that leaves the
        // activity.
        if (mSlidingMenu.isMenuShowing()) mSlidingMenu.toggle();
        else if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        else super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        int ID = v.getId();
        switch (ID){
            case R.id.settings_drawer_btn:
                mSlidingMenu.toggle();
                break;
            case R.id.categories_btn:
                Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
                startActivity(intent);
                break;
            case R.id.addBtn:
                // The field is cleared before the insert, so the text is read first.
                String name = String.valueOf(addField.getText());
                addField.setText("");
                // Blank input falls back to the localized new_list string as the list name; the
                // keyboard is hidden in both branches.
                if (name == null || name.equals("")){
                    new ListsResolver(this).insertList(getResources().getString(R.string.new_list), "0");
                    closeInput(addField);
                }
                else {
                    new ListsResolver(this).insertList(name, "0");
                    closeInput(addField);
                }
                break;
        }
    }
    /**
     * Builds a popup of copy, export, send, edit and delete actions for the pressed row. The
     * handlers capture listId and position. Returning true consumes the long press, so onItemClick
     * does not also fire for it.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {
        final int listId = listNames.get(position).getId();
        LayoutInflater layoutInflater
                = (LayoutInflater)getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_main, null);
        // Measuring with no constraints gives the popup height before it is shown, for placing it
        // above the row.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //must call measure!
        // This height is used further down to place the popup above the row.
        int popupHeight = popupView.getMeasuredHeight();//popup_height
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final HorizontalScrollView scrollView =
                (HorizontalScrollView)popupView.findViewById(R.id.horizontalScrollView1);
        Button delBtn = (Button)popupView.findViewById(R.id.delBtn);
        Button editBtn = (Button)popupView.findViewById(R.id.editBtn);
        Button sendBtn = (Button)popupView.findViewById(R.id.sendBtn);
        Button exportBtn = (Button)popupView.findViewById(R.id.exportBtn);
        Button copyBtn = (Button)popupView.findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the copy string is "Copy" and the list is "Milk", the new name is
                // "(Copy)Milk".
                String listName = "(" + getResources().getString(R.string.copy) + ")" + listNames.get(position).getName();
                String itemsCount = String.valueOf(listNames.get(position).getnItems());
                // Rows built by the loader carry null items JSON, so the full record is fetched by
                // id to get the items.
                ListName list = new ListsResolver(getApplicationContext()).getListById(listNames.get(position).getId());
                // The three-argument insert carries over the item count string and the items JSON
                // along with the new name.
                new ListsResolver(getApplicationContext()).insertList(listName, itemsCount, list.getItemsJson());
                popupWindow.dismiss();
            }
        });
        exportBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.exportList(MainActivity.this, listId);
                popupWindow.dismiss();
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ListName tList = new ListsResolver(getApplicationContext()).getListById(listId);
                Gson gson = new Gson();
                // Gson decodes the stored JSON array into ItemModel[]; wrapping it in an ArrayList
                // gives a resizable copy for sendDialog.
                ItemModel[] arr = gson.fromJson(tList.getItemsJson(),ItemModel[].class);
                tempContent= new ArrayList<>(Arrays.asList(arr));
                dialog.sendDialog(tempContent);
                popupWindow.dismiss();
            }
        });
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog takes the list id as a string.
                dialog.editDialog(
                        listNames.get(position).getName(), String.valueOf(listId));
                popupWindow.dismiss();
            }
        });
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListsResolver(getApplicationContext()).deleteList(listId);
                popupWindow.dismiss();
                // When App.multimap has entries under this id as a string, QhAppService is started
                // with the removelist action and the int id in the listId extra.
                List<String> widgetIds = App.multimap.get(String.valueOf(listId));
                if (widgetIds != null){
                    Intent intent = new Intent("com.placeandroid.quickshop.action.removelist");
                    intent.setClass(getApplicationContext(), QhAppService.class);
                    intent.putExtra("listId", listId);
                    startService(intent);
                }
            }
        });

        // Jumps to the far right once layout has run, and the delayed task below smooth-scrolls
        // back to the start 500 ms later, so the action row visibly slides.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500L);
        int[] location = new int[2];
        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        // Initialize the Point with x, and y which displays Popup.
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        // A non-null background lets the popup take outside touches and dismiss.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Without clipping, the window may extend past the screen edges.
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.PopUpAnim);
        // Rows after the fourth get a y offset that places the popup above the row: a row top at
        // 900 with a 200-px popup gives 700.
        if (position > 3){
            popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y - popupHeight);
        }
        // Below the row the offset is row top plus row height: 900 plus a 120-px row gives 1020.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y + view.getHeight());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Touchable, focusable and outside-touch changes made after showing only take effect
        // through update().
        popupWindow.update();
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The same handler serves both lists, so the adapter view id picks the branch.
        int ID = adapterView.getId();
        switch (ID){
            case android.R.id.list:
                Intent intent = new Intent(getApplicationContext(), SecondActivity.class);
                // SecondActivity receives the list through the tableId and tableName extras.
                intent.putExtra("tableId", listNames.get(position).getId());
                intent.putExtra("tableName", listNames.get(position).getName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.drawerLvLeft:
                // Drawer rows are matched by the exact title text against string resources, so a
                // row whose text matches none of them does nothing.
                TextView tv = (TextView)view.findViewById(R.id.title);
                String text = tv.getText().toString();
                if (text.equals(getResources().getString(R.string.drawer_about))) {
                    drawerDialog.showAboutDialog();
                }
                else if (text. equals(getResources().getString(R.string.drawer_rate))){
                    appirater.showRatingAlert();
                }
                else if (text.equals(getResources().getString(R.string.drawer_remove_adds))){
                    if (billing != null) {
                        Log.d("mylog", "Upgrade button clicked; launching purchase flow for upgrade.");
                        String payload = "";
                        // 10001 is the request code that onActivityResult checks; the payload
                        // passed is empty.
                        billing.mHelper.launchPurchaseFlow(this, "no_ads", 10001,
                                billing.mPurchaseFinishedListener, payload);
                    }
                }
                else if (text.equals(getResources().getString(R.string.drawer_theme))) {
                    drawerDialog.showThemeDialog();
                }
                else if (text.equals(getResources().getString(R.string.drawer_ricettio))) {
                    // A separate screen-view hit is sent before the link is handed to whatever app
                    // handles ACTION_VIEW.
                    Tracker t = ((App) getApplication()).getTracker(
                            App.TrackerName.APP_TRACKER);
                    // Set screen name.
                    t.setScreenName("cookbook.example");
                    // Send a screen view.
                    t.send(new HitBuilders.AppViewBuilder().build());
                    String url = "http://cookbook.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                else if (text.equals(getResources().getString(R.string.drawer_import))){
                    drawerDialog.importDialog();
                }
                else if (text.equals(getResources().getString(R.string.drawer_privacy))) {
                    Intent intentAds = new Intent(this, PrivacyActivity.class);
                    startActivity(intentAds);
                }
                else if (text.equals(getResources().getString(R.string.drawer_ads)))
                {
                    Intent intentAds = new Intent(this, ConsentActivity.class);
                    startActivity(intentAds);
                }
                break;
        }
    }
    /**
     * Hides the soft keyboard 100 ms after the call, posted on the caller's view. HIDE_NOT_ALWAYS
     * leaves it up when the user opened it explicitly.
     */
    public static void closeInput(final View caller)
    {
        caller.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) caller.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }
    /**
     * Shows the keyboard 100 ms later, and only if the view accepts focus; a null
     * InputMethodManager is skipped.
     */
    public static void showInput(final View caller) {
        caller.postDelayed(new Runnable() {
            public void run() {
                if (caller.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) caller.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(caller, 0);
                    }
                }
            }
        }, 100);
    }
    /**
     * Purchase results come back under the 10001 code used in onItemClick. The billing helper gets
     * the first chance at them, and super is called only when the helper does not handle the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billing != null) {
            if (requestCode == 10001 && billing.mHelper != null) {
                if (!billing.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Sets up a left-side menu that opens with a swipe anywhere on the screen and slides the
     * activity content. The menuId layout becomes the menu's view.
     */
    private void configureSlidingMenu(int menuId) {
        // Customize the SlidingMenu
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(menuId);
        // On every open the drawer button icon is swapped and the preference "listok" is set to
        // "ok".
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                drawerBtn.setImageResource(R.drawable.ic_settings_white_layer24dp);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("listok", "ok").apply();
            }
        });
    }
    /**
     * Lists are sorted by position, highest first; categories have no sort order. An unknown id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id){
            case R.id.list_loader:
                loader = new CursorLoader(this,
                        ListTableProvider.URI, null, null, null, "position DESC");
                break;
            case R.id.cat_map_loader:
                loader = new CursorLoader(this,
                        CategoryTableProvider.URI, null, null, null, null);
        }
        return loader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int ID = loader.getId();
        switch (ID) {
            case R.id.list_loader:
                // Clearing happens even when the cursor is empty or null, so deleting the last
                // list empties the view.
                listNames.clear();
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int id = (int) ListTableProvider.getId(cursor);
                        String name = ListTableProvider.getName(cursor);
                        String date = ListTableProvider.getDate(cursor);
                        String nItems = ListTableProvider.getItemsCount(cursor);
                        int position = ListTableProvider.getPosition(cursor);
                        // The items JSON is left null here; copy and send fetch the list by id
                        // when they need it.
                        listNames.add(new ListName(id, name, date, nItems, position, null));
                        cursor.moveToNext();
                    }
                }
                dslvAdapter.notifyDataSetChanged();
                // The showcase tour only runs on API 14 and up, after each list load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    presentShowcaseSequence();
                }
                break;
            case R.id.cat_map_loader:
                // The shared map is cleared only when the cursor has rows, so an empty result
                // keeps the previous categories.
                if (cursor != null && cursor.getCount() > 0) {
                    App.categoriesMap.clear();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int id = CategoryTableProvider.getId(cursor);
                        String name = CategoryTableProvider.getName(cursor);
                        int color = CategoryTableProvider.getColor(cursor);
                        int position = CategoryTableProvider.getPosition(cursor);
                        // Keyed by category id, replacing any earlier entry with the same id.
                        App.categoriesMap.put(id, new CategoryModel(id, name, color, position));
                        cursor.moveToNext();
                    }
                }
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /*
    * Displays the showcase sequence for the MainActivity
    *
    */
    private void presentShowcaseSequence() {
        // The library records a sequence by its id ("main") as fired, so a finished tour is not
        // shown again.
        MaterialShowcaseSequence sequence_main = new MaterialShowcaseSequence(this, "main");
        // Unless exactly one list exists and its id is 1, both the "main" and "second" tours are
        // marked as fired and skipped. An empty list stops the check before get(0) is reached.
        if (listNames.size() > 1 || listNames.size() == 0 || listNames.get(0).getId() != 1){
            MaterialShowcaseSequence sequence2 = new MaterialShowcaseSequence(this, "second");
            sequence_main.mPrefsManager.setFired();
            sequence2.mPrefsManager.setFired();
        }
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        sequence_main.setConfig(config);
        sequence_main.addSequenceItem(addBtn,
                getString(R.string.main_add_btn), getString(R.string.next_caps));
        sequence_main.addSequenceItem(categoriesBtn,
                getString(R.string.main_categories_btn), getString(R.string.next_caps));
        // The list view gets a rectangle highlight, so this item is built by hand rather than with
        // the shorthand above.
        sequence_main.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(dslv)
                        .setDismissText(getString(R.string.close_caps))
                        .setContentText(getString(R.string.main_list_view))
                        .withRectangleShape(true)
                        .build()
        );
        // Items are shown in the order they were added: add button, categories button, then the
        // list.
        sequence_main.start();
    }
}
