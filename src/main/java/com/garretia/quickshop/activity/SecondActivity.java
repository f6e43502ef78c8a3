/*
 * Shows and edits the items of one shopping list, chosen by the "tableId" extra. The in-memory
 * list content is kept in step with a stored JSON copy of that list. Three cursor loaders feed the
 * screen: categories fill the color radio group and App.categoriesMap, the list row is parsed into
 * content, and the items table fills historyData for autocomplete and price lookup. Each edit path
 * (the add button, popup actions, scan results, items returned from AddListActivity) changes
 * content, reorders it, writes it back with ListsResolver.updateListItems and then calls saveData.
 * barCodeType records which control started a scan, so onActivityResult can route the single
 * scanner request code.
 */
package com.garretia.quickshop.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garretia.quickshop.PopUpAds;
import com.garretia.quickshop.R;
import com.garretia.quickshop.adapter.AddFieldAdapter;
import com.garretia.quickshop.adapter.SecondLVAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.customedittext.CustomEditText;
import com.garretia.quickshop.customedittext.DrawableClickListener;
import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.database.provider.ItemTableProvider;
import com.garretia.quickshop.database.provider.ListTableProvider;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.dialog.SecondDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.other.CategoryComparator;
import com.garretia.quickshop.other.DecimalDigitsInputFilter;
import com.garretia.quickshop.other.ListItemsHelper;
import com.garretia.quickshop.other.MyIntComparator;
import com.garretia.quickshop.other.SectionController;
import com.garretia.quickshop.other.SendTrackerClass;
import com.garretia.quickshop.other.SortController;
import com.garretia.quickshop.theme.ThemeController;
import com.garretia.quickshop.widget.QhAppService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The activity is its own listener for button clicks, list row taps and long-presses, and loader
 * callbacks, so onClick switches on the view id and onLoadFinished switches on the loader id.
 */
public class SecondActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The tracker is fetched again each time the settings menu or the add-list screen is opened,
     * so this field only holds the most recent one.
     */
    private Tracker t;

    LinearLayout layout;

    /**
     * Index into content of the row whose popup started a scan. onActivityResult reads it for
     * BAR_CODE_POPUP_BTN, so it is only correct if content keeps the same order between the scan
     * start and its result.
     */
    int ItemPosForScaner = 0;

    /**
     * Each handled scan branch in onActivityResult sets this back to BAR_CODE_NULL, so a later
     * scan result with no fresh start matches none of the branches.
     */
    public int barCodeType = BAR_CODE_NULL;

    /**
     * Request code for AddListActivity. Its result carries the chosen items under "addList".
     */
    public static final int CODE_ADD_LIST_ACTIVITY = 1;
    /**
     * The values 2, 3, 4 and 999 are only compared with barCodeType and are never passed as
     * request codes. CODE_ADD_LIST_ACTIVITY, BAR_CODE_SCANNER and VOICE_RECOGNIZER are the request
     * codes that onActivityResult checks.
     */
    public static final int BAR_CODE_SECOND_ACTIVITY = 2;
    /**
     * Scan results come back under the request code IntentIntegrator starts its scan with, and
     * onActivityResult routes them only by this value.
     */
    public static final int BAR_CODE_SCANNER = IntentIntegrator.REQUEST_CODE;
    public static final int BAR_CODE_EDIT_DIALOG = 3;
    public static final int BAR_CODE_POPUP_BTN = 4;
    public static final int BAR_CODE_NULL = 999;
    /**
     * The recognized phrases that come back under this code go to dialog.showRecognizeDialog.
     */
    public static final int VOICE_RECOGNIZER = 5; //для голосового

    LinearLayout BtnLayout;

    public CustomEditText addField;
    EditText priceField;
    EditText countField;

    /**
     * Carries the barcode of the matched history item from the text watcher to the add button, so
     * the new item is stored with that barcode.
     */
    TextView barcodeHiddenField;
    /**
     * The add button parses this with Integer.parseInt, so it must always hold integer text. The
     * watcher and the reset after a successful add both set it to "0".
     */
    TextView priceTypeHiddenField;

    Spinner spinner;

    ArrayAdapter<String> spinnerAdapter;

    /**
     * The same list instance is handed to the SecondLVAdapter, so changes made here show after
     * notifyDataSetChanged, and list view positions index straight into it.
     */
    public ArrayList<ItemModel> content;
    public SecondLVAdapter adapter;
    public DragSortListView dslv;

    /**
     * Holds every row of the items table and backs the autocomplete adapter. It is rebuilt on each
     * items_loader result and searched by name in the text watcher.
     */
    public ArrayList<ItemModel> historyData;

    Button tableNameBtn;
    ImageButton addBtn;
    ImageButton hideBtn;
    ImageButton addListBtn;
    ImageButton barcodeBtn;
    ImageButton backBtn;

    /**
     * Falls back to 0 when the intent has no "tableId". It selects the list row in the loader URI
     * and in every updateListItems call.
     */
    public int listId;

    LoaderManager loaderManager;

    public AddFieldAdapter addFieldAdapter;

    ThemeController themeController;
    SortController sortController;

    RadioGroup coloredRadioGroup;

    LinearLayout hideLayout;
    public ArrayList<CategoryModel> categories;
    SecondDialog dialog;

    String tableName;

    /**
     * A full-screen dimming window shown under the settings popup. It is only dismissed through
     * that popup's dismiss listener.
     */
    PopupWindow fadePopUp;
    /**
     * Holds whichever popup was opened last, either the settings menu or an item's action menu.
     * onBackPressed closes it before leaving the activity.
     */
    PopupWindow popupWindow;

    TextView nItemsView;

    TextView totalCount;
    TextView totalRest;
    LinearLayout totalCountLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        Intent intent = getIntent();
        listId = intent.getIntExtra("tableId", 0);
        tableName = intent.getStringExtra("tableName");

        loaderManager = getSupportLoaderManager();
        // The three loader ids are matched in onCreateLoader to build the queries and in
        // onLoadFinished to use the cursors.
        loaderManager.initLoader(R.id.list_items_loader, null, this);
        loaderManager.initLoader(R.id.categories_loader, null, this);
        loaderManager.initLoader(R.id.items_loader, null, this);

        sortController = new SortController(this, 0);
        themeController = new ThemeController(this);

        SendTrackerClass stc = new SendTrackerClass(getApplication());
        stc.sendTracker("SecondActivity");

        dialog = new SecondDialog(this);

        String[] spinnerData = getResources().getStringArray(R.array.meters);

        spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white,
                spinnerData);

        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        content = new ArrayList<>();

        dslv = (DragSortListView) findViewById(android.R.id.list);

        // The adapter wraps content itself, not a copy, which is why the handlers below change
        // content and then rely on the adapter to reflect it.
        adapter = new SecondLVAdapter(this,
                R.layout.item_list_handle_right, content);

        // The SectionController serves as the drag-sort list's float view manager for the dragged
        // row.
        SectionController sectionController = new SectionController(dslv, adapter);

        dslv.setFloatViewManager(sectionController);
        dslv.setOnItemClickListener(this);
        dslv.setOnItemLongClickListener(this);
        dslv.setAdapter(adapter);


        coloredRadioGroup = (RadioGroup) findViewById(R.id.colorRadioGroup);

        addField = (CustomEditText) findViewById(R.id.addField);
        countField = (EditText) findViewById(R.id.countField);
        priceField = (EditText) findViewById(R.id.priseField);

        addBtn = (ImageButton) findViewById(R.id.addBtn);
        hideBtn = (ImageButton) findViewById(R.id.hideBtn);
        addListBtn = (ImageButton) findViewById(R.id.addListBtn);
        barcodeBtn = (ImageButton) findViewById(R.id.barcodeBtn);

        spinner = (Spinner) findViewById(R.id.spinner1);

        hideLayout = (LinearLayout) findViewById(R.id.hideLayout);

        tableNameBtn = (Button) findViewById(R.id.tableNameBtn);

        BtnLayout = (LinearLayout) findViewById(R.id.BtnLayout);

        nItemsView = (TextView) findViewById(R.id.nItems);
        totalCount = (TextView) findViewById(R.id.totalCount);
        totalRest = (TextView) findViewById(R.id.totalRest);
        totalCountLL = (LinearLayout) findViewById(R.id.totalCountLL);

        backBtn = (ImageButton) findViewById(R.id.backBtn);

        barcodeHiddenField = (TextView) findViewById(R.id.barcodeHiddenField);
        priceTypeHiddenField = (TextView) findViewById(R.id.priceTypeHiddenField);


        tableNameBtn.setText(tableName);
        BtnLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);


        categories = new ArrayList<>();

        historyData = new ArrayList<>();

        // Autocomplete suggestions come from historyData. onLoadFinished calls
        // reloadAutocompleteData after that list is refilled.
        addFieldAdapter = new AddFieldAdapter(this, R.layout.item_autocomplete_field, historyData);
        addField.setAdapter(addFieldAdapter);
        addField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is exact but ignores case. For example, typing "milk" matches a history
                // entry "Milk" and copies its price, barcode, price type and category into the
                // form.
                String text = String.valueOf(addField.getText()).toLowerCase();
                boolean b = false;

                // The loop does not stop at the first match, so if two history entries share a
                // name ignoring case, the last one's values stay in the fields.
                for (int i = 0; i < historyData.size(); i++) {
                    if (historyData.get(i).getName().toLowerCase().equals(text)) {
                        b = true;
                        priceField.setText(String.valueOf(historyData.get(i)
                                .getPrice()));

                        barcodeHiddenField.setText(historyData.get(i).getBarcode());
                        priceTypeHiddenField.setText(String.valueOf(historyData.get(i).getPriceType()));

                        coloredRadioGroup.check(historyData.get(i).getCategoryId());
                    }
                }

                // With no match, every field filled from history is cleared, so a previous match's
                // price or barcode is not saved with a new name. Setting "0" keeps the later
                // parseInt valid.
                if (!b) {
                    priceField.setText("");
                    barcodeHiddenField.setText("");
                    priceTypeHiddenField.setText("0");
                    coloredRadioGroup.check(8);

                }

                // The category radio group is shown only while the name field has text.
                if (text.equals("")) {

                    coloredRadioGroup.setVisibility(View.GONE);
                    coloredRadioGroup.check(8);
                } else {
                    coloredRadioGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        /**  !!! Кастомный EditText !!!  **/
        addField.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        // Asks for free-form speech with at most one result. If no activity
                        // handles the intent, startActivityForResult throws, and the catch shows a
                        // toast instead.
                        Intent micIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        micIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        micIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                        try {
                            startActivityForResult(micIntent, VOICE_RECOGNIZER);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.speech_to_text_error), Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        countField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 3)});
        priceField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});

        spinner.setAdapter(spinnerAdapter);

        addBtn.setOnClickListener(this);
        hideBtn.setOnClickListener(this);
        addListBtn.setOnClickListener(this);
        barcodeBtn.setOnClickListener(this);

        // The keyboard's Done action, and IME_NULL (sent by the Enter key), run the same path as
        // tapping the add button.
        addField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                    onClick(addBtn);
                    return true;
                }
                return false;
            }
        });


        /**  Реклама AdView  **/
        layout = (LinearLayout) findViewById(R.id.advLayout);

        // The feature tour only runs on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            presentShowcaseSequence();
        }

    }


    /**
     * App.adView is one static view shared across screens. A view can only have one parent, so it
     * is detached here so that another activity can add it.
     */
    @Override
    public void onPause() {
        if (App.adView != null) {
            App.adView.pause();
        }
        layout.removeAllViews();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The shared ad view is added back on resume. If it does not exist yet and ads are
        // enabled, it is loaded first. When NO_ADS is set and there is no view, nothing is added.
        if (App.adView != null) {
            layout.addView(App.adView);
            App.adView.resume();
        } else if (!App.NO_ADS) {
            App.loadAdView(getApplicationContext());
            layout.addView(App.adView);
            App.adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup. Only when none is showing does it leave, using the same
        // slide-out animation as the back button.
        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnLayout:

                // The keyboard is hidden before the settings menu opens. closeInput does this 100
                // ms later.
                closeInput(addField);

                int[] location = new int[2];
                tableNameBtn.getLocationOnScreen(location);

                //Initialize the Point with x, and y positions
                Point p = new Point();
                p.x = location[0];
                p.y = location[1];

                // The dim layer is created before the menu so the menu sits above it. The menu's
                // dismiss listener below is what removes it again.
                fadePopUp = dimBackground(p);


                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.pop_up_settings, null);


                //in case of width and height defined in xml, the measuredHeight and measuredWidth will be -1, so we must measure them ourselves
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                popupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);


                Button restoreCrossed = (Button) popupView.findViewById(R.id.restoreCrossed);
                Button clearChecked = (Button) popupView.findViewById(R.id.clearChecked);
                Button clearAll = (Button) popupView.findViewById(R.id.clearAll);

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        fadePopUp.dismiss();
                    }
                });

                restoreCrossed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restore unchecks every checked item in place, then re-sorts, saves the
                        // list and refreshes widgets.
                        ArrayList<ItemModel> temp = new ArrayList<>();

                        for (int i = 0; i < content.size(); i++) {
                            if (content.get(i).isChecked()) {
                                content.get(i).setChecked(false);
                                temp.add(content.get(i));
                            }
                        }

                        // sortContent orders content, and the string it returns is stored with the
                        // list as its nItems value.
                        String nItems = ListItemsHelper.sortContent(content);

                        new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                        saveData();
                        popupWindow.dismiss();
                    }
                });

                clearChecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ItemModel> temp = new ArrayList<>();

                        for (int i = 0; i < content.size(); i++) {
                            if (content.get(i).isChecked()) {
                                temp.add(content.get(i));
                            }
                        }

                        // Removes every checked item. startSaveSort then runs on the shortened
                        // list before it is saved.
                        content.removeAll(temp);

                        String nItems = ListItemsHelper.sortContent(content);

                        ListItemsHelper.startSaveSort(content);

                        new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                        saveData();
                        popupWindow.dismiss();
                    }
                });

                clearAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every item. The empty list is still passed through sortContent,
                        // so the stored nItems value is refreshed along with it.
                        content.clear();

                        String nItems = ListItemsHelper.sortContent(content);

                        new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                        saveData();
                        popupWindow.dismiss();
                    }
                });


                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setClippingEnabled(false);
                popupWindow.setAnimationStyle(R.style.AnimFromLeft);

                // The menu is placed just below tableNameBtn, using the y position measured above
                // plus the button's height.
                popupWindow.showAtLocation(tableNameBtn, Gravity.TOP, 0, p.y + tableNameBtn.getHeight());
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();


                // Opening the menu is reported to Google Analytics as a "Settings Menu" screen
                // view.
                t = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
                t.setScreenName("Settings Menu");
                t.send(new HitBuilders.AppViewBuilder().build());

                break;

            case R.id.addBtn:
                // The name is trimmed first, so input made only of spaces counts as empty and
                // falls through to showInput.
                String name = String.valueOf(addField.getText()).trim();

                String barcode = String.valueOf(barcodeHiddenField.getText());
                // The hidden field holds 0 unless a history match set the item's price type.
                int priceType = Integer.parseInt(String.valueOf(priceTypeHiddenField.getText()));

                double count = 0;
                double price = 0;

                // An empty count or price field counts as 0 rather than failing in parseDouble.
                if (!String.valueOf(countField.getText()).equals("")) {
                    count = Double.parseDouble(String.valueOf(countField.getText()));
                }

                if (!String.valueOf(priceField.getText()).equals("")) {
                    price = Double.parseDouble(String.valueOf(priceField.getText()));
                }

                String type = spinner.getSelectedItem().toString();

                // The total is count times price, for example 2 × 1.5 = 3.0. With priceType 1 the
                // price is taken as the total whatever the count, so 2 and 1.5 give 1.5.
                double totalPrice = count * price;

                if (priceType == 1) {
                    totalPrice = price;
                }

                // The checked radio button's id is used directly as the key into App.categoriesMap
                // to get the category name.
                int catId = coloredRadioGroup.getCheckedRadioButtonId();
                String catName = App.categoriesMap.get(catId).getName();

                if (name != null && !name.equals("")) {

                    // Only the first letter is capitalized, so "milk tea" becomes "Milk tea". The
                    // earlier empty check keeps substring(0, 1) in range.
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);

                    ItemModel newModel = new ItemModel(name, count, price, totalPrice, type,
                            priceType, catId, catName, barcode);

                    // The duplicate test goes through ItemModel.equals. On a match, a toast is
                    // shown and the form keeps what was typed.
                    if (!(content.contains(newModel))) {
                        addField.setText("");
                        countField.setText("");
                        priceField.setText("");

                        barcodeHiddenField.setText("");
                        priceTypeHiddenField.setText("0");

                        spinner.setSelection(0);

                        // Reverse, append, stable sort, reverse puts the new item first within its
                        // category group. For example, [A1, A2] plus N of the same category goes
                        // [A2, A1] → [A2, A1, N] → unchanged by the sort → [N, A1, A2].
                        Collections.reverse(content);
                        content.add(newModel);
                        Collections.sort(content, new CategoryComparator());
                        Collections.reverse(content);
                        ListItemsHelper.startSaveSort(content);

                        // The item is also written to the items table that feeds history. When
                        // insertItem returns -1, updateItem is called with this name as both the
                        // old and the new name, so the stored entry takes these values.
                        int rowID = new ItemsResolver(this).insertItem(name, count, price,
                                totalPrice, type, priceType, catId, catName, barcode);

                        if (rowID == -1) {
                            new ItemsResolver(this).updateItem(name, name, price, type,
                                    priceType, catId, catName, barcode);
                        }
                        // The list JSON is saved only after content is fully reordered, and
                        // widgets are refreshed only after the save.
                        String nItems = ListItemsHelper.sortContent(content);

                        new ListsResolver(this).updateListItems(listId, content, nItems);
                        saveData();
                    } else {
                        Toast toast = Toast.makeText(this, R.string.already_in_list,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // For an empty name, the field is focused and the keyboard shown instead of
                    // adding anything.
                    showInput(addField);
                }

                // Runs after every add attempt, whether the item was added, rejected as a
                // duplicate, or empty.
                coloredRadioGroup.check(8);
                break;

            case R.id.hideBtn:
                // Shows or hides the extra input row with a slide animation and swaps the arrow
                // icon. When hiding, the animation is started before the row is set to GONE.
                if (hideLayout.getVisibility() == View.GONE) {
                    hideBtn.setImageResource(R.drawable.ic_up);
                    hideLayout.setVisibility(View.VISIBLE);
                    Animation a = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_up);
                    hideLayout.startAnimation(a);
                } else {
                    hideBtn.setImageResource(R.drawable.ic_down);
                    Animation a = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_down);
                    hideLayout.startAnimation(a);
                    hideLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.addListBtn:
                // The names already in this list go to AddListActivity as the "mainList" extra.
                String[] exeptNamesArray = new String[this.content.size()];
                for (int i = 0; i < this.content.size(); i++) {
                    exeptNamesArray[i] = this.content.get(i).getName();
                }
                Intent intent = new Intent(this, AddListActivity.class);
                intent.putExtra("mainList", exeptNamesArray);
                startActivityForResult(intent, CODE_ADD_LIST_ACTIVITY);
                t = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
                t.setScreenName("Add List Dialog");
                t.send(new HitBuilders.AppViewBuilder().build());

                break;

            case R.id.barcodeBtn:
                // The scan result adds the matching item to the list.
                barCodeType = BAR_CODE_SECOND_ACTIVITY;
                // The result comes back under IntentIntegrator's request code and is routed by the
                // barCodeType value set just above.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan();

                break;

            case R.id.backBtn:
                finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds the action menu for the tapped row: buy or unbuy, edit, delete and scan barcode.
        // Each action saves the list and closes the menu.
        View popupView = layoutInflater.inflate(R.layout.popup_second, null);

        //in case of width and height defined in xml, the measuredHeight and measuredWidth will be -1, so we must measure them ourselves
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();

        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button buyBtn = (Button) popupView.findViewById(R.id.buyBtn);
        Button editBtn = (Button) popupView.findViewById(R.id.editBtn);
        Button delBtn = (Button) popupView.findViewById(R.id.delBtn);
        Button barcodePopupBtn = (Button) popupView.findViewById(R.id.barcodeBtn);

        // For an already checked item, the buy button becomes an unbuy button with a matching
        // icon.
        if (content.get(position).isChecked()) {
            buyBtn.setText(getResources().getString(R.string.unbuy_btn));
            Drawable top = getResources().getDrawable(R.drawable.ic_unbuy);
            buyBtn.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }

        buyBtn.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // The item is removed and appended again after its
                                          // checked flag flips. This moves it to the end of
                                          // content before sortContent reorders the list.
                                          ItemModel tempModel = adapter.getItem(position);
                                          content.remove(tempModel);

                                          if (!tempModel.isChecked()) {
                                              tempModel.setChecked(true);
                                              content.add(tempModel);

                                          } else {
                                              tempModel.setChecked(false);
                                              content.add(tempModel);
                                              // When unchecking, the list scrolls to the tapped
                                              // row's former position.
                                              dslv.setSelection(position);
                                          }

                                          String nItems = ListItemsHelper.sortContent(content);

                                          new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                                          saveData();
                                          popupWindow.dismiss();
                                      }
                                  }
        );

        editBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Edit hands the item and its position to the dialog
                                           // and closes the menu.
                                           ItemModel tempModel = content.get(position);
                                           dialog.showEditDialog(tempModel, position);
                                           popupWindow.dismiss();
                                       }
                                   }
        );

        delBtn.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          // The item to delete is taken before the list is
                                          // re-sorted. adapter.remove then removes it by object,
                                          // so the reordering does not change which item goes.
                                          ItemModel delItem = adapter.getItem(position);
                                          ArrayList<ItemModel> temp = new ArrayList<>();

                                          for (int i = 0; i < content.size(); i++) {
                                              if (content.get(i).isChecked()) {
                                                  temp.add(content.get(i));
                                              }
                                          }


                                          // The list is reordered by MyIntComparator, reversed,
                                          // and then run through startSaveSort and sortContent
                                          // before being saved.
                                          Collections.sort(content, new MyIntComparator());
                                          Collections.reverse(content);

                                          adapter.remove(delItem);

                                          ListItemsHelper.startSaveSort(content);

                                          String nItems = ListItemsHelper.sortContent(content);

                                          new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);

                                          saveData();
                                          popupWindow.dismiss();
                                      }
                                  }

        );

        barcodePopupBtn.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {

                                                   // Records the popup as the scan source and keeps the
                                                   // row position. onActivityResult later writes the
                                                   // barcode to that row.
                                                   barCodeType = BAR_CODE_POPUP_BTN;

                                                   IntentIntegrator integrator = new IntentIntegrator(SecondActivity.this);
                                                   integrator.initiateScan();

                                                   ItemPosForScaner = position;

                                                   popupWindow.dismiss();
                                               }
                                           }

        );

        // The row's screen position decides where the menu appears relative to the tapped row.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        //Initialize the Point with x, and y positions
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.AnimFromLeft);

        if (position > 2) popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y - popupHeight);
        popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y + view.getHeight());

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

    }

    /**
     * Hides the soft keyboard for the caller's window 100 ms later, posted on the caller view. It
     * is static so other classes can call it with any view.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
    }

    public static void showInput(final View caller) {
        caller.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The keyboard is requested only if the view actually takes focus, and
                        // only when the input manager service is available.
                        if (caller.requestFocus()) {
                            InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(caller, 0);
                            }
                        }
                    }
                }, 100);
    }

    /**
     * A long press opens the edit dialog directly. Returning true consumes the event, so the tap
     * menu from onItemClick does not also open.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        ItemModel tempModel = content.get(position);
        dialog.showEditDialog(tempModel, position);

        return true;
    }


    /**
     * Builds the full-screen dim layer for the settings menu, placed at the y just below
     * tableNameBtn. p.x is not used.
     */
    private PopupWindow dimBackground(Point p) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fadepopup, (ViewGroup) findViewById(R.id.fadePopup));

        PopupWindow fadePopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

        fadePopup.setBackgroundDrawable(new ColorDrawable());
        fadePopup.setClippingEnabled(false);
        fadePopup.setAnimationStyle(R.style.AnimFromRight);

        fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, p.y + tableNameBtn.getHeight());
        fadePopup.setTouchable(true);
        fadePopup.setFocusable(true);
        fadePopup.setOutsideTouchable(true);

        fadePopup.update();

        return fadePopup;
    }

    /**
     * App.multimap maps a list id, as a string, to widget ids. For list 7 the key is "7". The
     * widget service is started with this list id only when at least one id is mapped; otherwise
     * only a log line is written.
     */
    public void saveData() {

        List<String> widgetIds = App.multimap.get(String.valueOf(listId));

        if (widgetIds != null && widgetIds.size() > 0) {
            Intent intent = new Intent(this, QhAppService.class);
            intent.setAction("com.placeandroid.quickshop.action.getitems");
            intent.putExtra("listId", listId);
            startService(intent);
            Log.d("mylog", "startService");
        } else Log.d("mylog", "widgetIds == null");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        //для голосового распознавателя
        if (requestCode == VOICE_RECOGNIZER && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            dialog.showRecognizeDialog(thingsYouSaid);
        }


        /** !!! Штрих-коды!!!**/
        if (requestCode == BAR_CODE_SCANNER) {
            //retrieve scan result
            if (data != null) {
                // parseActivityResult decodes the scanner's reply. Null contents mean the scan
                // ended without a code, which shows "Cancelled".
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanningResult != null) {
                    if (scanningResult.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                    } else {
                        String barcode = scanningResult.getContents();
                        if (barCodeType == BAR_CODE_SECOND_ACTIVITY) {
                            // The scanned barcode is looked up in the items table. A stored item
                            // is appended, reordered by color, saved and sent to widgets; an
                            // unknown code only shows a toast.
                            ItemModel newItem = new ItemsResolver(getApplicationContext()).getItemByBarcode(barcode);

                            if (newItem != null) {
                                content.add(newItem);

                                AddListActivity.sortByColors(content);
                                ListItemsHelper.startSaveSort(content);
                                String nItems = ListItemsHelper.sortContent(content);

                                new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                                saveData();

                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_such_item), Toast.LENGTH_SHORT).show();
                            }

                            barCodeType = BAR_CODE_NULL;
                        } else if (barCodeType == BAR_CODE_EDIT_DIALOG) {

                            // For the edit dialog, the scanned code only fills its barcode field;
                            // nothing is saved here.
                            dialog.barcodeField.setText(barcode);

                            barCodeType = BAR_CODE_NULL;
                        } else if (barCodeType == BAR_CODE_POPUP_BTN) {
                            // For a row's popup, the barcode is set on the item at the saved
                            // position. The items table entry is then updated under its own name,
                            // and the list is saved.
                            content.get(ItemPosForScaner).setBarcode(barcode);

                            ItemModel item = content.get(ItemPosForScaner);

                            new ItemsResolver(this).updateItem(item.getName(), item.getName(),
                                    item.getPrice(), item.getUnit(), item.getPriceType(),
                                    item.getCategoryId(), item.getCategoryName(), barcode);

                            String nItems = ListItemsHelper.sortContent(content);

                            new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                            saveData();
                            Toast.makeText(getApplicationContext(), item.getName() + getResources().getString(R.string.barcode_added), Toast.LENGTH_SHORT).show();

                            barCodeType = BAR_CODE_NULL;
                        }
                    }
                }
            }
        } else if (requestCode == CODE_ADD_LIST_ACTIVITY) {

            // The interstitial is attempted on every return from AddListActivity, including
            // cancel, unless ads are turned off.
            if (!App.NO_ADS) {
               PopUpAds.ShowInterstitialAds(getApplicationContext());
            }

            if (resultCode == RESULT_OK) {

                if (data != null) {

                    // Items chosen in AddListActivity arrive as a serialized ArrayList under
                    // "addList" and are appended to content.
                    ArrayList<ItemModel> tempList = (ArrayList<ItemModel>) data
                            .getSerializableExtra("addList");

                    content.addAll(tempList);

                    // Collections.sort is stable, so after the category sort, items in the same
                    // category keep their MyIntComparator order. The reverse then flips both
                    // orders together.
                    Collections.sort(content, new MyIntComparator());
                    Collections.sort(content, new CategoryComparator());

                    Collections.reverse(content);
                    ListItemsHelper.startSaveSort(content);

                    String nItems = ListItemsHelper.sortContent(content);

                    new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);
                    saveData();
                }
            }
        }
    }

    /**
     * Shows how many items are checked out of the total. For example, 3 checked of 5 gives "3/5".
     */
    public void startCountItems() {
        int checkCount = 0;

        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).isChecked()) {
                checkCount++;
            }
        }

        String countText = checkCount + "/" + content.size();

        nItemsView.setText(countText);

        // The check mark icon appears only when every item is checked and the list is not empty.
        // An empty list shows "0/0" with the cart icon.
        if (checkCount == content.size() && content.size() != 0) {
            Bitmap bitMapCart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_mark);
            Drawable myIconCheck = new BitmapDrawable(getResources(), bitMapCart);
            nItemsView.setCompoundDrawablesWithIntrinsicBounds(myIconCheck, null, null, null);
        } else {
            Bitmap bitMapCart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cart);
            Drawable myIconCheck = new BitmapDrawable(getResources(), bitMapCart);
            nItemsView.setCompoundDrawablesWithIntrinsicBounds(myIconCheck, null, null, null);
        }
    }

    /**
     * Sums the item totals, and separately the checked ones, as BigDecimal built from each
     * double's string form, which avoids binary rounding in the sums. For example, totals 1.5 and
     * 2.25, with only the second checked, give 3.75/2.25 and a rest of 1.50.
     */
    public void startTotalCount() {

        BigDecimal bd = new BigDecimal("0");
        // Starting at scale 2 makes each sum keep at least two decimals, because BigDecimal.add
        // keeps the larger scale. So 0.00 + 1.5 prints as 1.50.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        BigDecimal bdCH = new BigDecimal("0");
        bdCH = bdCH.setScale(2, BigDecimal.ROUND_HALF_UP);

        for (int i = 0; i < content.size(); i++) {
            double totalPrice = content.get(i).getTotalPrice();
            BigDecimal temp = new BigDecimal(String.valueOf(totalPrice));

            bd = bd.add(temp);

            if (content.get(i).isChecked()) {
                bdCH = bdCH.add(temp);
            }
        }

        // The totals line is hidden when all item totals add up to zero, including when the list
        // is empty.
        if (bd.signum() == 0) {
            totalCountLL.setVisibility(View.GONE);
        } else {
            totalCountLL.setVisibility(View.VISIBLE);
            totalCount.setText(getResources().getString(R.string.amount) + " " + bd.toString() + "/" + bdCH.toString());
            totalRest.setText(getResources().getString(R.string.totalRest) + " " + bd.subtract(bdCH));
        }
    }

    /**
     * Categories are read ordered by position ascending, the list by its own row id, and the items
     * table in full. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (id) {
            case R.id.categories_loader:
                cursorLoader = new CursorLoader(this,
                        CategoryTableProvider.URI, null, null, null, "position ASC");
                break;
            case R.id.list_items_loader:
                Uri uri = ContentUris.withAppendedId(ListTableProvider.URI, listId);
                cursorLoader = new CursorLoader(this, uri, null,
                        null, null, null);
                break;

            case R.id.items_loader:
                cursorLoader = new CursorLoader(this,
                        ItemTableProvider.URI, null, null, null, null);
                break;

        }
        return cursorLoader;
    }



    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        Gson gson;

        switch (loaderId) {
            case R.id.categories_loader:
                // The shared map and the local list are both emptied before refilling, so deleted
                // categories do not linger. They hold separate CategoryModel instances.
                App.categoriesMap.clear();
                categories.clear();

                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    while (!data.isAfterLast()) {
                        int id = CategoryTableProvider.getId(data);
                        String name = CategoryTableProvider.getName(data);
                        int color = CategoryTableProvider.getColor(data);
                        int position = CategoryTableProvider.getPosition(data);

                        categories.add(new CategoryModel(id, name, color, position));
                        App.categoriesMap.put(id, (new CategoryModel(id, name, color, position)));
                        data.moveToNext();
                    }
                }
                // The radio group is rebuilt from the category list on every load, even when there
                // are no categories.
                ListItemsHelper.setColorRadioGroup(this, coloredRadioGroup, categories);
                break;


            case R.id.list_items_loader:
                // content is cleared and refilled from the JSON in the first row of the cursor,
                // then the count and adapter are refreshed.
                content.clear();
                gson = new Gson();

                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    // The whole list is one JSON array of ItemModel in the list row, which Gson
                    // turns back into objects.
                    String str = ListTableProvider.getItemsJson(data);
                    ItemModel[] temp = gson.fromJson(str, ItemModel[].class);
                    content.addAll(new ArrayList<ItemModel>(Arrays.asList(temp)));

                    // Also for an emptied list, so its totals line is hidden rather than left stale.
                    startTotalCount();
                }

                // The checked count is refreshed on every list load, even when the cursor returned
                // no row.
                startCountItems();
                adapter.notifyDataSetChanged();

                break;

            case R.id.items_loader:
                historyData.clear();

                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    while (!data.isAfterLast()) {

                        String name = ItemTableProvider.getName(data);
                        int category = ItemTableProvider.getCategoryId(data);
                        double price = ItemTableProvider.getPrice(data);
                        String unit = ItemTableProvider.getUnit(data);
                        String barcodes = ItemTableProvider.getBarcodes(data);
                        int priceType = ItemTableProvider.getPriceType(data);
                        String categoryName = ItemTableProvider.getCategoryName(data);

                        // History entries keep count and total at 0. Only the name, price, unit,
                        // price type, category and barcode are used, by the text watcher and
                        // autocomplete.
                        historyData.add(new ItemModel(name, 0, price, 0, unit, priceType, category, categoryName, barcodes));
                        data.moveToNext();
                    }
                }
                addFieldAdapter.reloadAutocompleteData();

                break;

        }
    }


    /**
     * Runs a three-step feature tour over the add field, the add-list button and the list name
     * button. The sequence id "second" is how the library tells this sequence apart when it tracks
     * whether it has been shown.
     */
    private void presentShowcaseSequence() {

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "second");

        sequence.setConfig(config);

        sequence.addSequenceItem(addField,
                getString(R.string.second_add_field), getString(R.string.next_caps));

        sequence.addSequenceItem(addListBtn,
                getString(R.string.second_add_list_btn), getString(R.string.next_caps));

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(tableNameBtn)
                .setDismissText(getString(R.string.close_caps))
                .setContentText(getString(R.string.second_pop_up))
                .withRectangleShape(true)
                .build());

        // The tour starts only after all three steps have been added.
        sequence.start();


    }
}
