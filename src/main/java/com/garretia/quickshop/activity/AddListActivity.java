/*
 * Lets the user pick items from the stored item catalog and send the checked ones back to the
 * caller, or create new catalog items on the spot. Two cursor loaders fill the state: one loads
 * every item except the names passed in the "mainList" extra into baseContent, and the other loads
 * categories for the color radio group. addListContent holds the same ItemModel objects filtered
 * by the search text, and it is the list the adapter shows. Each add, delete or sort changes both
 * lists in place, then rebuilds the side index from addListContent. The side index is built by
 * createAlphabet or createColors and drawn by updateList, and displayListItem turns touches on it
 * into list jumps. Barcode scans go out through ZXing's IntentIntegrator and come back in
 * onActivityResult.
 */
package com.garretia.quickshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garretia.quickshop.R;
import com.garretia.quickshop.adapter.AddListActivityAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.database.provider.ItemTableProvider;
import com.garretia.quickshop.database.resolver.ItemsResolver;
import com.garretia.quickshop.dialog.AddListActivityDialog;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.other.CategoryComparator;
import com.garretia.quickshop.other.ListItemsHelper;
import com.garretia.quickshop.other.MyNameComparator;
import com.garretia.quickshop.theme.ThemeController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click, list item click, long click and loader callback handler, and each
 * callback switches on the view id or loader id.
 */
public class AddListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    Button ActionBarBack;
    /**
     * These three buttons, with addOldBtn, are shown while chekedItems is above zero and hidden
     * when it returns to zero.
     */
    public static ImageButton changeCatBtn, deleteBtn;
    public static Button addOldBtn;
    ImageButton clearBtn, btnAlphabet, btnColors, addNewBtn;
    LinearLayout sideIndex, hideLayout;
    EditText addNewField, priseField;
    ListView lv1;
    /**
     * The adapter's backing list. It holds the items of baseContent whose names contain the search
     * text, in baseContent's order, as the same object references.
     */
    public ArrayList<ItemModel> addListContent;
    /**
     * Every loaded catalog item not excluded by exeptNamesArray, kept in the current sort order.
     */
    public ArrayList<ItemModel> baseContent;
    RadioGroup coloredRadioGroup;
    public static AddListActivityAdapter adapter;
    /**
     * The number of checked items, counted up and down by clicks, adds and deletes rather than
     * recounted, and reset to 0 in onCreate.
     */
    public static int chekedItems;
    /**
     * The sort modes, one of which is kept in sortType and saved in the activity's preferences
     * under "sortType".
     */
    public static final int SORT_ALPHABET = 0;
    public static final int SORT_COLORS = 1;
    public int sortType;
    ImageView imageAlphabet, imageColors;
    /**
     * Position in addListContent of the row whose barcode scan is pending.
     */
    int ItemPosForScaner = 0;
    PopupWindow popupWindow, popupLetter;
    AddListActivityDialog dialog;
    /**
     * Names excluded from the items query, one "name!=?" clause per name.
     */
    public String[] exeptNamesArray;
    LoaderManager loaderManager;
    /**
     * Categories in ascending position order, refilled on each categories load.
     */
    public ArrayList<CategoryModel> categories;
    Spinner spinner;
    ArrayAdapter<String> adapter1;
    SharedPreferences sPref;
    SharedPreferences.Editor ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_list);
        // Names the caller's list already holds, so they are left out of the choices.
        exeptNamesArray = getIntent().getStringArrayExtra("mainList");
        loaderManager = getSupportLoaderManager();
        // Both loaders deliver their cursors later, in onLoadFinished.
        loaderManager.initLoader(R.id.items_loader, null, this);
        loaderManager.initLoader(R.id.categories_loader, null, this);
        chekedItems = 0;
        categories = new ArrayList<>();
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        sPref = getPreferences(MODE_PRIVATE);
        // With no saved preference the list is sorted alphabetically.
        sortType = sPref.getInt("sortType", SORT_ALPHABET);
        addListContent = new ArrayList<>();
        baseContent = new ArrayList<>();
        new ThemeController(this);
        // The adapter wraps addListContent itself, so in-place edits followed by
        // notifyDataSetChanged are what refresh the list.
        adapter = new AddListActivityAdapter(this, R.layout.item_add_list_dialog, addListContent);
        dialog = new AddListActivityDialog(this);
        // Find Views
        ActionBarBack = (Button) findViewById(R.id.ActionBarBack);
        lv1 = (ListView) findViewById(R.id.addListlv);
        addOldBtn = (Button) findViewById(R.id.addBtn);
        addNewBtn = (ImageButton) findViewById(R.id.addNewBtn);
        changeCatBtn = (ImageButton) findViewById(R.id.changeCatBtn);
        addNewField = (EditText) findViewById(R.id.addNewField);
        clearBtn = (ImageButton) findViewById(R.id.clearBtn);
        sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        btnAlphabet = (ImageButton) findViewById(R.id.btn_alpabet);
        btnColors = (ImageButton) findViewById(R.id.btn_colors);
        imageAlphabet = (ImageView) findViewById(R.id.image_alphabet);
        imageColors = (ImageView) findViewById(R.id.image_colors);
        deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
        spinner = (Spinner) findViewById(R.id.spinner1);
        hideLayout = (LinearLayout) findViewById(R.id.hideLayout);
        coloredRadioGroup = (RadioGroup) findViewById(R.id.colorRadioGroup);
        priseField = (EditText) findViewById(R.id.priseField);

        // The unit choices for a new item; the selected string is stored as the item's unit.
        String[] data = getResources().getStringArray(R.array.meters);

        adapter1 = new ArrayAdapter<>(this, R.layout.spinner_item_black,
                data);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);

        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(this);
        lv1.setOnItemLongClickListener(this);
        ActionBarBack.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        addNewBtn.setOnClickListener(this);
        addOldBtn.setOnClickListener(this);
        btnAlphabet.setOnClickListener(this);
        btnColors.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        changeCatBtn.setOnClickListener(this);

        addNewField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is case-insensitive substring search on the trimmed text. For example,
                // "mil" keeps "Milk" and "Semolina", and empty text keeps every item, since
                // indexOf("") is 0.
                String enteredText = String.valueOf(addNewField.getText()).trim().toLowerCase();
                if (!enteredText.equals("")) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
                // The filtered list is rebuilt from baseContent each time, so it keeps
                // baseContent's current sort order.
                addListContent.clear();
                for (int i = 0; i < baseContent.size(); i++) {
                    if (baseContent.get(i).getName().toLowerCase().indexOf(enteredText) != -1) {
                        addListContent.add(baseContent.get(i));
                    }
                }
                // With no match the add button, the price and unit row and the category picker are
                // shown to create a new item. Typed text that matches hides all three, and empty
                // text shows only the add button.
                if (addListContent.size() == 0) {
                    addNewBtn.setVisibility(View.VISIBLE);
                    hideLayout.setVisibility(View.VISIBLE);
                    coloredRadioGroup.setVisibility(View.VISIBLE);
                } else if (!enteredText.equals("")) {
                    addNewBtn.setVisibility(View.GONE);
                    hideLayout.setVisibility(View.GONE);
                    coloredRadioGroup.setVisibility(View.GONE);
                } else {
                    addNewBtn.setVisibility(View.VISIBLE);
                    hideLayout.setVisibility(View.GONE);
                    coloredRadioGroup.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        switch (ID) {
            case R.id.ActionBarBack:
                finish();
                break;

            case R.id.addNewBtn:
                closeInput(addNewField);
                // The name is trimmed only after it is checked to be non-blank.
                String nameStr = String.valueOf(addNewField.getText());
                double priceDouble = 0;
                if (!String.valueOf(priseField.getText()).equals("") && !String.valueOf(priseField.getText()).equals(".")) {
                    // An empty price field, or a lone point, means 0.
                    priceDouble = Double.parseDouble(String.valueOf(priseField.getText()));
                }
                String spin = spinner.getSelectedItem().toString();
                // New items are always saved with price type 0.
                int priceType = 0;
                int selectedId = coloredRadioGroup.getCheckedRadioButtonId();
                // The checked radio button's id is used as the category id, both as the key into
                // App.categoriesMap and as the stored category id.
                String categoryName = App.categoriesMap.get(selectedId).getName();
                // A blank name only hides the keyboard; the fields keep their contents.
                if (nameStr != null && !nameStr.trim().equals("")) {
                    // Clearing the text runs the TextWatcher, which refills addListContent with
                    // all of baseContent before the new item is appended to both lists.
                    addNewField.setText("");
                    priseField.setText("");
                    spinner.setSelection(0);
                    nameStr = nameStr.trim();
                    ItemModel tempModel = new ItemModel(nameStr, 0, priceDouble, 0, spin, priceType, selectedId, categoryName, true);
                    ItemsResolver itemsResolver = new ItemsResolver(this);
                    // A rowID of -1 means the insert failed. The lists are then left unchanged,
                    // but the side index is still rebuilt below.
                    int rowID = itemsResolver.insertItem(nameStr, 0, priceDouble, 0, spin, priceType, selectedId, categoryName, "");
                    // The new item is appended and both lists are re-sorted, so it lands in its
                    // sorted place.
                    switch (sortType) {
                        case SORT_COLORS:
                            if (rowID != -1) {
                                baseContent.add(tempModel);
                                addListContent.add(tempModel);
                                sortByColors(baseContent);
                                sortByColors(addListContent);
                                adapter.notifyDataSetChanged();
                            }
                            createColors();
                            break;

                        case SORT_ALPHABET:
                            if (rowID != -1) {
                                baseContent.add(tempModel);
                                addListContent.add(tempModel);
                                sortByAlphabet(baseContent);
                                sortByAlphabet(addListContent);
                                adapter.notifyDataSetChanged();
                            }
                            createAlphabet();
                            break;
                    }
                    // An added item counts as one more checked item, which is why the action
                    // buttons are shown.
                    if (rowID != -1) {
                        chekedItems++;
                        deleteBtn.setVisibility(View.VISIBLE);
                        addOldBtn.setVisibility(View.VISIBLE);
                        changeCatBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.deleteBtn:
                // Deletion of the checked items is handled by the dialog.
                dialog.showDelDialog();
                break;

            case R.id.addBtn:
                // Clearing the filter first refills addListContent with every item, so checked
                // items hidden by the search are still collected.
                addNewField.setText("");
                ArrayList<ItemModel> tempList = new ArrayList<>();
                for (int i = 0; i < addListContent.size(); i++) {
                    // Each returned item is unchecked on the way out and sent in the "addList"
                    // extra with RESULT_OK.
                    if (addListContent.get(i).isChecked()) {
                        addListContent.get(i).setChecked(false);
                        tempList.add(addListContent.get(i));
                    }
                }
                Intent intent = getIntent();
                intent.putExtra("addList", tempList);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.clearBtn:
                // The TextWatcher restores the full list, and the side index is then rebuilt for
                // it.
                addNewField.setText("");
                if (sortType == SORT_ALPHABET) {
                    createAlphabet();
                } else {
                    createColors();
                }
                break;

            case R.id.btn_alpabet:
                // Marks the active sort with an arrow, sorts both lists, saves the choice
                // synchronously with commit and rebuilds the letter index. onLoadFinished also
                // calls this handler for the initial sort.
                sortType = SORT_ALPHABET;
                imageAlphabet.setImageResource(R.drawable.ic_arrow_up);
                imageColors.setImageResource(android.R.color.transparent);
                sortByAlphabet(baseContent);
                sortByAlphabet(addListContent);
                adapter.notifyDataSetChanged();
                ed = sPref.edit();
                ed.putInt("sortType", sortType);
                ed.commit();
                createAlphabet();
                break;

            case R.id.btn_colors:
                // Same as the alphabet handler, but it sorts by category and builds the color
                // index.
                sortType = SORT_COLORS;
                imageColors.setImageResource(R.drawable.ic_arrow_up);
                imageAlphabet.setImageResource(android.R.color.transparent);
                sortByColors(baseContent);
                sortByColors(addListContent);
                adapter.notifyDataSetChanged();
                ed = sPref.edit();
                ed.putInt("sortType", sortType);
                ed.commit();
                createColors();
                break;

            case R.id.changeCatBtn:
                dialog.showChangeCatDialog();
                break;
        }
    }

    /**
     * Hides the soft keyboard for the caller's window, run 100 ms later on the view's message
     * queue instead of immediately.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Toggles both the row's checkbox and the model, so the state survives the adapter redrawing
     * rows. Unchecking also resets the item's count and total price to 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        CheckBox chBox = (CheckBox) view.findViewById(R.id.nameChBox);
        if (chBox.isChecked()) {
            chekedItems--;
            chBox.setChecked(false);
            addListContent.get(position).setCount(0);
            addListContent.get(position).setTotalPrice(0);
            addListContent.get(position).setChecked(false);
        } else {
            chekedItems++;
            chBox.setChecked(true);
            addListContent.get(position).setChecked(true);
        }
        adapter.notifyDataSetChanged();
        if (chekedItems > 0) {
            deleteBtn.setVisibility(View.VISIBLE);
            addOldBtn.setVisibility(View.VISIBLE);
            changeCatBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
            addOldBtn.setVisibility(View.GONE);
            changeCatBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a popup for the pressed row with edit, delete and barcode actions. Each handler
     * captures the position in addListContent, and returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_addlist, null);
        // Measuring unspecified gives the popup's natural height before it is shown, for placing
        // it above the row.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button editBtn = (Button) popupView.findViewById(R.id.editBtn);
        final Button delBtn = (Button) popupView.findViewById(R.id.delBtn);
        final Button barcodePopupBtn = (Button) popupView.findViewById(R.id.barcodeBtn);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position indexes the filtered list, not baseContent. The item is removed from
                // both lists by reference and from the database by name.
                String tempName = addListContent.get(position).getName();
                ItemModel tempItem = addListContent.get(position);
                // The database row is deleted by name, so any other row with the same name is
                // deleted too.
                ItemsResolver itemsResolver = new ItemsResolver(getApplicationContext());
                itemsResolver.deleteItem(tempName);
                baseContent.remove(tempItem);
                addListContent.remove(tempItem);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
                if (sortType == SORT_ALPHABET) {
                    createAlphabet();
                } else {
                    createColors();
                }
                // If the deleted item was checked, the count drops, and at zero the action buttons
                // are hidden.
                if (tempItem.isChecked()) {
                    chekedItems--;
                    if (chekedItems == 0) {
                        deleteBtn.setVisibility(View.GONE);
                        addOldBtn.setVisibility(View.GONE);
                        changeCatBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemModel tempModel = addListContent.get(position);
                // The dialog gets both the model and its position in the filtered list.
                dialog.showEditDialog(tempModel, position);
                popupWindow.dismiss();
            }
        });

        barcodePopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(AddListActivity.this);
                integrator.initiateScan();
                // The scan result arrives later in onActivityResult. barCodeType plus
                // ItemPosForScaner tell it which row to update.
                barCodeType = SecondActivity.BAR_CODE_POPUP_BTN;
                ItemPosForScaner = position;
                popupWindow.dismiss();
            }
        });

        // The row's on-screen coordinates set the popup's vertical offset.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.AnimFromLeft);
        if (position > 3) {
            popupWindow.showAtLocation(view,
                    Gravity.TOP, 0, p.y - popupHeight);
        }
        // Shows the popup horizontally centered at the top gravity, with its top just below the
        // row's bottom edge.
        popupWindow.showAtLocation(view,
                Gravity.TOP, 0, p.y + view.getHeight());

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        String selection = null;
        String[] selectionArgs = null;
        switch (id) {
            case R.id.items_loader:
                if (exeptNamesArray.length != 0) {
                    selection = "name!=?";
                    for (int i = 0; i < exeptNamesArray.length - 1; i++) {
                        selection = selection + "AND name!=?";
                    }
                    selectionArgs = exeptNamesArray;
                }
                loader = new CursorLoader(this, ItemTableProvider.URI, null, selection, selectionArgs, null);
                break;
            case R.id.categories_loader:
                // Categories come back sorted by their position column in ascending order.
                loader = new CursorLoader(this, CategoryTableProvider.URI, null, null, null, "position ASC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int ID = loader.getId();
        switch (ID) {
            case R.id.items_loader:
                baseContent.clear();
                addListContent.clear();
                // For an empty cursor the lists stay empty, and neither the sort nor the side
                // index rebuild runs.
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        String name = ItemTableProvider.getName(data);
                        int categoryId = ItemTableProvider.getCategoryId(data);
                        String categoryName = ItemTableProvider.getCategoryName(data);
                        double price = ItemTableProvider.getPrice(data);
                        String unit = ItemTableProvider.getUnit(data);
                        String barcodes = ItemTableProvider.getBarcodes(data);
                        int priceType = ItemTableProvider.getPriceType(data);
                        baseContent.add(new ItemModel(name, 0, price, 0, unit, priceType, categoryId, categoryName, barcodes));
                        data.moveToNext();
                    }
                    // The filtered list starts as the full set.
                    addListContent.addAll(baseContent);

                    switch (sortType) {
                        case SORT_ALPHABET:
                            // Reuses the sort button handlers so the load is sorted, the
                            // preference is kept and the side index is rebuilt in one place.
                            onClick(btnAlphabet);

                            break;
                        case SORT_COLORS:
                            onClick(btnColors);
                            break;
                    }
                }
                adapter.notifyDataSetChanged();
                // Loaded once: every later change is made to both lists in place, and a reload on
                // the provider's change notice would drop the checks and counts.
                loaderManager.destroyLoader(R.id.items_loader);
                break;
            case R.id.categories_loader:
                categories.clear();
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        int catId = CategoryTableProvider.getId(data);
                        String catName = CategoryTableProvider.getName(data);
                        int catColor = CategoryTableProvider.getColor(data);
                        int catPos = CategoryTableProvider.getPosition(data);
                        categories.add(new CategoryModel(catId, catName, catColor, catPos));
                        data.moveToNext();
                    }
                }
                // Builds one radio button per category, whose checked id addNewBtn later reads as
                // the category id.
                ListItemsHelper.setColorRadioGroup(this, coloredRadioGroup, categories);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Turns scrolls over the activity into side-index moves. It shifts the last touch point by
     * each scroll distance and re-runs displayListItem while both coordinates stay non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Maps the touch height to an index entry, then scrolls the list to that entry's first
     * position. The pixels are spread over all alphabet entries, not over the views drawn. For
     * example, with a 400 px index and 10 entries each gets 40 px, so Y = 130 gives entry 3. When
     * indexListSize is 0 the item position comes out 0, and the size check stops the lookup.
     */
    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition;
            // In alphabet mode the key is a letter looked up in sections, and a floating popup
            // shows the letter. In color mode the key is a category id looked up in sectionsInt.
            if (sortType == SORT_ALPHABET) {
                subitemPosition = sections.get(indexItem[0]);
                String letter = indexItem[0].toString();
                if (popupLetter == null || !popupLetter.isShowing()) {
                    showPopUpFirstLetter(letter);
                } else {
                    tvLetter.setText(letter);
                }
            } else {
                subitemPosition = sectionsInt.get(indexItem[0]);
            }
            ListView listView = (ListView) findViewById(R.id.addListlv);
            listView.setSelection(subitemPosition);
        }
    }


    private int indexListSize;
    /**
     * The last touch coordinates on the side index, set by its touch listener and shifted by
     * scroll gestures.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private int sideIndexHeight;

    private GestureDetector mGestureDetector;

    /**
     * Lifting the finger hides the letter popup, and the activity's touches go to the gesture
     * detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupLetter != null) {
            popupLetter.dismiss();
        }
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Index entries of three values each: the key (a letter String or an Integer category id),
     * then the first and last positions of that run in addListContent.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Map each key to its run's first position. They are never cleared, but lookups only use keys
     * taken from the current alphabet, which were just written.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    private HashMap<Integer, Integer> sectionsInt = new HashMap<Integer, Integer>();

    /**
     * Groups consecutive items by their uppercased first character, with any digit grouped as "#".
     * It assumes addListContent is sorted by name, so each letter forms one run. For example,
     * "Apple", "Avocado", "Bread" give entries [A,0,1] and [B,2,2] and sections A→0, B→2.
     */
    public void createAlphabet() {
        alphabet.clear();
        int tmpPos = 0;
        int codePosStart = 0;
        int codePosEnd = 0;
        String tmpLetter = null;
        Pattern pattern;
        pattern = Pattern.compile("[0-9]");
        for (ItemModel item : addListContent) {
            String name = item.getName();
            String letter = name.substring(0, 1);
            letter = letter.toUpperCase();
            Matcher matcher = pattern.matcher(letter);
            if (matcher.matches()) {
                letter = "#";
            }
            // When the letter changes, the previous run is closed, ending at the item before this
            // one.
            if (tmpLetter != null && !letter.equals(tmpLetter)) {
                codePosEnd = tmpPos - 1;
                Object[] tmpIndexItem = new Object[3];
                tmpIndexItem[0] = tmpLetter.toUpperCase();
                tmpIndexItem[1] = codePosStart;
                tmpIndexItem[2] = codePosEnd;
                alphabet.add(tmpIndexItem);
                codePosStart = codePosEnd + 1;
            }
            // Records where a new run starts; for the first item codePosStart is still 0.
            if (!letter.equals(tmpLetter)) {
                sections.put(letter, codePosStart);
            }
            tmpPos++;
            tmpLetter = letter;
        }
        // Closes the last run. An empty list leaves alphabet empty, and updateList then draws
        // nothing.
        if (tmpLetter != null) {
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0] = tmpLetter.toUpperCase();
            tmpIndexItem[1] = codePosStart;
            tmpIndexItem[2] = tmpPos - 1;
            alphabet.add(tmpIndexItem);
        }
        updateList();
    }

    /**
     * Builds the same runs keyed by category id, for the color-sorted list. A tmpCategoryId of -1
     * means no run has started yet.
     */
    public void createColors() {
        alphabet.clear();
        int tmpPos = 0;
        int codePosStart = 0;
        int codePosEnd = 0;
        int tmpCategoryId = -1;
        for (ItemModel item : addListContent) {
            int categoryId = item.getCategoryId();
            if (tmpCategoryId != -1 && categoryId != tmpCategoryId) {
                codePosEnd = tmpPos - 1;
                Object[] tmpIndexItem = new Object[3];
                tmpIndexItem[0] = tmpCategoryId;
                tmpIndexItem[1] = codePosStart;
                tmpIndexItem[2] = codePosEnd;
                alphabet.add(tmpIndexItem);
                codePosStart = codePosEnd + 1;
            }
            if (categoryId != tmpCategoryId) {
                sectionsInt.put(categoryId, codePosStart);
            }
            tmpPos++;
            tmpCategoryId = categoryId;
        }
        if (tmpCategoryId != -1) {
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0] = tmpCategoryId;
            tmpIndexItem[1] = codePosStart;
            tmpIndexItem[2] = tmpPos - 1;
            alphabet.add(tmpIndexItem);
        }
        updateList();
    }

    LayoutInflater inflater;


    /**
     * Draws the side index from alphabet and installs the touch listener that jumps the list. It
     * allows about one view per 20 px of height and thins the entries when there are more.
     */
    public void updateList() {

        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // Worked example: a 300 px index allows 15 views. With 40 entries, 40 halves to 20 and
        // then to 10, so delta = 40 / 10 = 4 by integer division and entries 0, 4, …, 36 are
        // drawn. Before layout the height is 0, the size halves down to 0, delta becomes 1 and
        // every entry is drawn.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);

            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (sortType == SORT_ALPHABET) {
                String tmpLetter = tmpIndexItem[0].toString();
                TextView tmpTV = (TextView) inflater.inflate(R.layout.item_alphabet_row, null);
                tmpTV.setText(tmpLetter);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                tmpTV.setLayoutParams(params);
                sideIndex.addView(tmpTV);
            } else {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.item_colors_row_image, null);
                // In color mode each marker is the category's color, looked up in
                // App.categoriesMap and painted into the shape layer of the view's background.
                int categoryId = (int) tmpIndexItem[0];
                LayerDrawable bgDrawable = (LayerDrawable) imageView.getBackground();
                GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.itemColorsBackground);
                shape.setColor(App.categoriesMap.get(categoryId).getColor());

                // Width of the color marker in pixels
                final float density = this.getResources().getDisplayMetrics().density;
                // 7 dp converted to pixels by the display density.
                int setWidth = (int) (7 * density);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(setWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                // The vertical margins are raw pixels, not density-scaled.
                params.topMargin = 5;
                params.bottomMargin = 5;

                imageView.setLayoutParams(params);
                sideIndex.addView(imageView);
            }
        }

        sideIndexHeight = sideIndex.getHeight();
        // Each rebuild replaces the previous listener, which records the touch point so that later
        // scrolls shift from it.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                // and can display the matching list item
                displayListItem();
                return false;
            }
        });
    }

    /**
     * Kept so later side-index moves only change the text while the letter popup is already
     * showing.
     */
    public TextView tvLetter;

    /**
     * Shows a full-screen popup with the current letter, offset from the list's on-screen
     * position. onTouchEvent dismisses it when the finger lifts.
     */
    private void showPopUpFirstLetter(String letter) {

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_first_letter, null);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        popupLetter = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tvLetter = (TextView) popupView.findViewById(R.id.letterTextView);
        tvLetter.setText(letter);

        int[] location = new int[2];
        lv1.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        popupLetter.setBackgroundDrawable(new ColorDrawable());
        popupLetter.setClippingEnabled(false);
        popupLetter.showAtLocation(lv1,
                Gravity.CENTER, p.x, p.y + lv1.getHeight() / 2 - popupHeight);
        popupLetter.setTouchable(true);
        popupLetter.setFocusable(true);
        popupLetter.setOutsideTouchable(true);
        popupLetter.update();
    }

    /**
     * Sorts in place by MyNameComparator's order.
     */
    public static void sortByAlphabet(ArrayList<ItemModel> sortList) {
        Collections.sort(sortList, new MyNameComparator());
    }

    /**
     * Relies on Collections.sort being stable. The name order is reversed before the category
     * sort, and the final reverse flips it back, so categories come out in the reverse of
     * CategoryComparator's order with names in MyNameComparator order within each category.
     */
    public static void sortByColors(ArrayList<ItemModel> sortList) {
        Collections.sort(sortList, new MyNameComparator());
        Collections.reverse(sortList);
        Collections.sort(sortList, new CategoryComparator());
        Collections.reverse(sortList);
    }

    /**
     * Says which target the next scan result goes to. BAR_CODE_POPUP_BTN saves it to the row at
     * ItemPosForScaner, and BAR_CODE_EDIT_DIALOG writes it to the edit dialog's field.
     */
    public int barCodeType = SecondActivity.BAR_CODE_NULL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                // we have a result
                if (scanningResult.getContents() == null) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                } else {
                    String scanContent = scanningResult.getContents();
                    // barCodeType is reset to BAR_CODE_NULL after each use, so a later scan with no
                    // pending target changes nothing.
                    if (barCodeType == SecondActivity.BAR_CODE_POPUP_BTN) {
                        // The barcode is set on the model and written to the database by name,
                        // passing the unchanged name twice along with the item's other current
                        // fields.
                        addListContent.get(ItemPosForScaner).setBarcode(scanContent);
                        ItemModel item = addListContent.get(ItemPosForScaner);
                        ItemsResolver itemsResolver = new ItemsResolver(getApplicationContext());
                        itemsResolver.updateItem(
                                item.getName(), item.getName(), item.getPrice(),
                                item.getUnit(), item.getPriceType(),
                                item.getCategoryId(), item.getCategoryName(),
                                item.getBarcode());
                        Toast.makeText(getApplicationContext(), item.getName() + " - " + getString(R.string.barcode_added), Toast.LENGTH_SHORT).show();
                        barCodeType = SecondActivity.BAR_CODE_NULL;
                    } else if (barCodeType == SecondActivity.BAR_CODE_EDIT_DIALOG) {
                        // This mode fills the barcode field of the open dialog instead of saving
                        // anything.
                        dialog.barcodeField.setText(scanContent);
                        barCodeType = SecondActivity.BAR_CODE_NULL;
                    }
                }
            }
        }
    }
}
