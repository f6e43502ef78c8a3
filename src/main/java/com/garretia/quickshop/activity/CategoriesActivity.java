/*
 * Shows the shopping categories in a drag-sortable list and lets the user add, rename, recolor or
 * delete them. Rows come from the category content provider through a CursorLoader sorted by
 * position. onLoadFinished refills the shared categories list that dslvAdapter wraps and rebuilds
 * App.categoriesMap by id. Changes are written through CategoryResolver or CategoryDialog, and
 * `categories` is refilled only in onLoadFinished. After each load, color change or drop,
 * sendToWidjets asks QhAppService to refresh every list that has widgets. The shared App.adView is
 * attached to advLayout on resume and detached on pause.
 */
package com.garretia.quickshop.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.adapter.CategoryDslvAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.provider.CategoryTableProvider;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.dialog.CategoryDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.theme.ThemeController;
import com.garretia.quickshop.widget.QhAppService;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CategoriesActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    LoaderManager loaderManager;
    private Button backBtn;
    public EditText addField;
    private ImageButton addBtn;
    public DragSortListView dslv;
    public CategoryDslvAdapter dslvAdapter;
    /**
     * This is the same list instance handed to dslvAdapter. onLoadFinished clears and refills it
     * in place, so assigning a new list here would leave the adapter showing stale data.
     */
    public ArrayList<CategoryModel> categories;
    CategoryDialog dialog;
    LinearLayout layout;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        ThemeController themeController = new ThemeController(this);

        loaderManager = getSupportLoaderManager();
        // Results arrive in onLoadFinished, which fills categories and notifies dslvAdapter.
        loaderManager.initLoader(R.id.categories_loader, null, this);

        dialog = new CategoryDialog(this);

        backBtn = (Button) findViewById(R.id.ActionBarBack);
        addBtn = (ImageButton) findViewById(R.id.addBtn);

        categories = new ArrayList<>();

        addField = (EditText) findViewById(R.id.addField);

        dslv = (DragSortListView) findViewById(android.R.id.list);
        dslvAdapter = new CategoryDslvAdapter(this, R.layout.item_category_lv_adapter, categories);

        dslv.setOnItemClickListener(this);
        dslv.setAdapter(dslvAdapter);

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        addField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done action and IME_NULL (an Enter key press) both go through the add
                // button's handler, so submitting from the keyboard follows the same validation as
                // tapping add.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    onClick(addBtn);
                    handled = true;
                }
                return handled;
            }
        });

        layout = (LinearLayout) findViewById(R.id.advLayout);
    }


    @Override
    protected void onPause() {
        if (App.adView != null) {
            App.adView.pause();
        }
        // Detaching the shared ad view here lets the next activity's onResume add it to its own
        // layout. A view may have only one parent, so it must be removed before it is added
        // elsewhere.
        layout.removeAllViews();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If no ad view exists yet, one is loaded only when ads are enabled. With App.NO_ADS set,
        // nothing is added.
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
    public void onClick(View v) {
        int ID = v.getId();

        switch (ID) {

            case R.id.addBtn:

                // The field is cleared before validation, so a rejected or duplicate name is
                // discarded as well.
                String newCategoryName = String.valueOf(addField.getText()).trim();
                addField.setText("");

                if (newCategoryName != null && !newCategoryName.equals("")) {
                    boolean match = false;
                    // The duplicate check ignores case and runs against the currently loaded
                    // categories. For example, "milk" is rejected when "Milk" exists, and a toast
                    // is shown.
                    for (int i = 0; i < categories.size(); i++) {
                        if (newCategoryName.equalsIgnoreCase(categories.get(i).getName())) {
                            match = true;
                            Toast.makeText(this, R.string.category_exist_alert, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    if (!match) {

                        // `categories` is not updated here. The new row appears only after the
                        // loader delivers a fresh cursor to onLoadFinished.
                        new CategoryResolver(this).insertCategory(newCategoryName, -1, 0);

                        MainActivity.closeInput(addField);

                    }
                }
                break;

            case R.id.ActionBarBack:

                finish();

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        // The name and id are captured when the row is tapped, and the delete handler uses these
        // captured values. The edit and color handlers re-read categories.get(pos) when they are
        // clicked.
        final String catName = categories.get(position).getName();
        final int catId = categories.get(position).getId();
        final int pos = position;

        View popupView = layoutInflater.inflate(R.layout.popup_category, null);

        // Measuring with UNSPECIFIED gives the popup's natural height before it is shown. That
        // height is needed to place the popup above the row.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupHeight = popupView.getMeasuredHeight();

        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        Button delBtn = (Button) popupView.findViewById(R.id.delBtn);
        Button editBtn = (Button) popupView.findViewById(R.id.editBtn);
        Button colorBtn = (Button) popupView.findViewById(R.id.colorBtn);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.editDialog(categories.get(pos).getName(), String.valueOf(catId));

                popupWindow.dismiss();
            }
        });

        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDialog(categories.get(pos).getColor(), pos);

                popupWindow.dismiss();
            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.delDialog(catName, catId);

                popupWindow.dismiss();
            }
        });

        // this category can't be deleted
        if (catId == 8) {
            delBtn.setVisibility(View.GONE);
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Point p = new Point();
        p.x = location[0];
        p.y = location[1];

        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setClippingEnabled(false);

        popupWindow.setAnimationStyle(R.style.AnimFromLeft);

        // Rows after the fourth open the popup above the row. For example, a row at y=800 with
        // popupHeight 120 puts it at y=680. PopupWindow ignores showAtLocation while already
        // showing, so the call below only places the popup for positions 0 to 3.
        if (position > 3) {

            popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y - popupHeight);
        }
        popupWindow.showAtLocation(view, Gravity.TOP, 0, p.y + view.getHeight());

        // These flags are set after the popup is shown, so update() is needed to apply them to the
        // visible window.
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.update();
    }

    /**
     * Opens a color picker preset to the category's current color, with alpha enabled only on
     * ICE_CREAM_SANDWICH_MR1 and later. On OK, the chosen color is stored for the category at
     * index pos in categories and the widgets are refreshed. Cancel does nothing.
     */
    void openDialog(int color, final int pos) {

        boolean alpha = true;
        int apiVersion = Build.VERSION.SDK_INT;

        if (apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            alpha = true;
        } else {
            alpha = false;
        }

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, alpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            // Executes, when user click Cancel button

            @Override

            public void onCancel(AmbilWarnaDialog dialog) {
            }

            // Executes, when user click OK button

            @Override

            public void onOk(AmbilWarnaDialog dialog, int color) {

                int id = categories.get(pos).getId();

                new CategoryResolver(getApplicationContext()).updateCategoryColor(id, color);

                sendToWidjets();
            }
        });

        dialog.show();
    }

    /**
     * Loops over every list from ListsResolver and looks up its widget ids in App.multimap, keyed
     * by the list id as a string. A refresh intent is started only for lists with at least one
     * widget. For example, if lists 3 and 7 exist and only "7" has widgets, one intent with
     * listId=7 is sent.
     */
    public void sendToWidjets() {

        ArrayList<ListName> listNames = new ListsResolver(getApplicationContext()).getAllLists();

        for (int i = 0; i < listNames.size(); i++) {

            String tableId = String.valueOf(listNames.get(i).getId());

            List<String> widgetIds = App.multimap.get(tableId);

            if (widgetIds != null && widgetIds.size() > 0) {

                Intent intent = new Intent("com.placeandroid.quickshop.action.getitems");
                intent.setClass(this, QhAppService.class);
                intent.putExtra("listId", Integer.valueOf(tableId));

                startService(intent);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cl = null;

        switch (id) {
            case R.id.categories_loader:
                // Sorting by position ASC makes the list order match the order stored by
                // drag-and-drop.
                cl = new CursorLoader(this, CategoryTableProvider.URI, null, null, null, "position ASC");
                break;
            default:
                break;

        }
        // Any other loader id yields null.
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int ID = loader.getId();

        switch (ID) {
            case R.id.categories_loader:

                // The list is cleared even when the cursor is empty, so an empty result empties
                // the screen. App.categoriesMap is rebuilt only when rows exist; otherwise it
                // keeps its previous entries.
                categories.clear();

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        int id = CategoryTableProvider.getId(cursor);
                        String name = CategoryTableProvider.getName(cursor);
                        int color = CategoryTableProvider.getColor(cursor);
                        int position = CategoryTableProvider.getPosition(cursor);

                        categories.add(new CategoryModel(id, name, color, position));

                        cursor.moveToNext();
                    }

                    // The map is keyed by category id, and the adapters look up item colors in it.
                    App.categoriesMap.clear();

                    for (int i = 0; i < categories.size(); i++) {
                        App.categoriesMap.put(categories.get(i).getId(), categories.get(i));
                    }
                }
                dslvAdapter.notifyDataSetChanged();

                // Widgets are refreshed after every load, so provider changes reach them too.
                sendToWidjets();

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}
}
