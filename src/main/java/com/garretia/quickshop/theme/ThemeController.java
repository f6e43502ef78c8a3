/*
 * Applies the look of the current theme, named by App.themeName, to a screen whose views already
 * exist. Each constructor stores one kind of screen and calls setParams, which looks views up by
 * id and sets backgrounds, list selectors, dividers and button images for that theme. For a
 * general Activity, the per-screen styling is chosen by the activity's simple class name. For
 * AddListActivity, a fixed set of its buttons and its list is styled. The view references are kept
 * in fields and overwritten on each setParams call.
 */
package com.garretia.quickshop.theme;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.AddListActivity;
import com.garretia.quickshop.app.App;
import com.mobeta.android.dslv.DragSortListView;

public class ThemeController {
    /**
     * Set only by the Activity constructor; when non-null, setParams styles this screen according
     * to its simple class name.
     */
    Activity activity;

    /**
     * Set only by the AddListActivity constructor, so each instance styles one of the two kinds of
     * screen.
     */
    AddListActivity addListActivity;
    /**
     * Views found by id during setParams; which of them get assigned depends on the theme and the
     * screen, and the rest stay null.
     */
    LinearLayout mainLayout,titleBarLinear;
    ListView addListLv;
    Button addBtn;
    ImageButton deleteBtn;
    ListView lvMain;
    View shadowView;
    ImageButton changeCatBtn;
    LinearLayout hideLayout,btnLayout;
    ImageButton backBtn;
    DragSortListView lvSecond;

    Spinner spinner;

    /**
     * Must run after the activity's layout is set, because setParams uses the looked-up views
     * without null checks and throws on a missing id.
     */
    public ThemeController(Activity activity)
    {
        this.activity  =  activity;
        // setParams is called from the constructor, so creating the controller applies the theme
        // at once.
        setParams();
    }
    /**
     * The same ordering rule applies here. The AddListActivity layout must contain mainLayout,
     * titleBar, addListlv, addBtn, deleteBtn and changeCatBtn, and also shadowView in the standart
     * and fruit themes.
     */
    public ThemeController(AddListActivity addListActivity)
    {
        this.addListActivity  =  addListActivity;
        setParams();
    }
    /**
     * Dispatches first on the theme name, then on the kind of screen; a theme name outside the
     * four cases leaves every view untouched.
     */
    public void setParams()
    {
        // The names must match exactly and case-sensitively, and switching on a null themeName
        // throws a NullPointerException.
        switch (App.themeName) {
            case "standart":
                // Every activity in this theme gets the pergament_fon background and the dark
                // title bar; the inner switch then adds per-screen list styling.
                if (activity != null) {
                    mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) activity.findViewById(R.id.titleBar);

                    mainLayout.setBackgroundResource(R.drawable.pergament_fon);
                    titleBarLinear.setBackgroundColor(mainLayout.getResources().getColor(R.color.dark_background));
                    // Because this matches on the simple class name, an activity of any other
                    // class gets only the background and the title bar.
                    switch (activity.getClass().getSimpleName()) {
                        // MainActivity and CategoriesActivity receive identical list styling in
                        // every theme; only the theme changes it.
                        case "MainActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            // An empty StateListDrawable removes the visible press highlight on
                            // rows.
                            lvMain.setSelector(new StateListDrawable());
                            lvMain.setDivider(mainLayout.getResources().getDrawable(android.R.color.transparent));
                            // A transparent divider 4 pixels high leaves a gap between rows
                            // through which the background shows.
                            lvMain.setDividerHeight(4);
                            break;
                        case "SecondActivity":
                            // In this theme the list and the spinner are only fetched; the one
                            // visible change is hiding the shadow view.
                            lvSecond = (DragSortListView) activity.findViewById(android.R.id.list);
                            shadowView = activity.findViewById(R.id.shadowView);
                            spinner = (Spinner) activity.findViewById(R.id.spinner1);
                            shadowView.setVisibility(View.GONE);
                            break;
                        case "CategoriesActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(new StateListDrawable());
                            lvMain.setDivider(mainLayout.getResources().getDrawable(android.R.color.transparent));
                            lvMain.setDividerHeight(4);
                            break;
                        default:
                            break;
                    }
                }
                // The two screen checks are independent ifs, but the constructors only ever set
                // one of the two screen fields.
                if (addListActivity != null) {
                    mainLayout = (LinearLayout) addListActivity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) addListActivity.findViewById(R.id.titleBar);

                    addListLv = (ListView) addListActivity.findViewById(R.id.addListlv);
                    addBtn = (Button) addListActivity.findViewById(R.id.addBtn);
                    deleteBtn = (ImageButton) addListActivity.findViewById(R.id.deleteBtn);
                    shadowView = addListActivity.findViewById(R.id.shadowView);
                    changeCatBtn = (ImageButton) addListActivity.findViewById(R.id.changeCatBtn);


                    mainLayout.setBackgroundResource(R.drawable.pergament_fon);
                    titleBarLinear.setBackgroundColor(mainLayout.getResources().getColor(R.color.dark_background));

                    // The three buttons share the popup_button background, and the delete button
                    // gets the red recycle icon.
                    addBtn.setBackgroundResource(R.drawable.popup_button);
                    deleteBtn.setBackgroundResource(R.drawable.popup_button);
                    deleteBtn.setImageResource(R.drawable.ic_recycle_red);
                    // GONE also frees the view's space in the layout, unlike INVISIBLE.
                    shadowView.setVisibility(View.GONE);
                    changeCatBtn.setBackgroundResource(R.drawable.popup_button);
                    changeCatBtn.setImageResource(R.drawable.ic_change_colors_btn);

                }
                break;
            // Same structure as standart but with the fruit_fon background; list rows here use the
            // holo light selector instead of having no highlight.
            case "fruit":
                if (activity != null) {
                    // Any activity in this theme gets the fruit_fon background with the same dark
                    // title bar as in standart.
                    mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) activity.findViewById(R.id.titleBar);

                    mainLayout.setBackgroundResource(R.drawable.fruit_fon);
                    titleBarLinear.setBackgroundColor(mainLayout.getResources().getColor(R.color.dark_background));

                    switch (activity.getClass().getSimpleName()) {

                        case "MainActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvMain.setDivider(mainLayout.getResources().getDrawable(android.R.color.transparent));
                            lvMain.setDividerHeight(4);
                            break;
                        case "SecondActivity":
                            lvSecond = (DragSortListView) activity.findViewById(android.R.id.list);
                            shadowView = activity.findViewById(R.id.shadowView);
                            spinner = (Spinner) activity.findViewById(R.id.spinner1);
                            shadowView.setVisibility(View.GONE);
                            break;
                        case "CategoriesActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvMain.setDivider(mainLayout.getResources().getDrawable(android.R.color.transparent));
                            lvMain.setDividerHeight(4);
                            break;
                        default:
                            break;
                    }
                }
                if (addListActivity != null) {
                    mainLayout = (LinearLayout) addListActivity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) addListActivity.findViewById(R.id.titleBar);

                    addListLv = (ListView) addListActivity.findViewById(R.id.addListlv);
                    addBtn = (Button) addListActivity.findViewById(R.id.addBtn);
                    deleteBtn = (ImageButton) addListActivity.findViewById(R.id.deleteBtn);
                    shadowView = addListActivity.findViewById(R.id.shadowView);
                    changeCatBtn = (ImageButton) addListActivity.findViewById(R.id.changeCatBtn);


                    mainLayout.setBackgroundResource(R.drawable.fruit_fon);
                    titleBarLinear.setBackgroundColor(mainLayout.getResources().getColor(R.color.dark_background));


                    // Unlike standart, the add button text is set to white and both image buttons
                    // take white icons.
                    addBtn.setBackgroundResource(R.drawable.yellowbutton);
                    addBtn.setTextColor(Color.WHITE);

                    deleteBtn.setBackgroundResource(R.drawable.yellowbutton);
                    deleteBtn.setImageResource(R.drawable.ic_recycle_white);
                    shadowView.setVisibility(View.GONE);
                    changeCatBtn.setBackgroundResource(R.drawable.yellowbutton);
                    changeCatBtn.setImageResource(R.drawable.ic_change_colors_btn_white);

                }
                break;
            // The blue theme uses a plain clouds color background with a gradient title bar, and
            // 1-pixel wetAsphalt dividers instead of the transparent gap.
            case "blue":
                if (activity != null) {
                    mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) activity.findViewById(R.id.titleBar);

                    // setBackgroundResource accepts a color resource here as well as a drawable.
                    mainLayout.setBackgroundResource(R.color.clouds);
                    titleBarLinear.setBackgroundResource(R.drawable.bg_blue_gradient);


                    switch (activity.getClass().getSimpleName()) {
                        case "MainActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            // The divider drawable is loaded through mainLayout's resources, so
                            // mainLayout must already have been found above.
                            lvMain.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvMain.setDividerHeight(1);
                            break;
                        // Only the blue and sunny themes style the second screen: the list, the
                        // hideLayout panel, the button row, the back button and the spinner all
                        // get theme drawables, and shadowView is not touched.
                        case "SecondActivity":
                            lvSecond = (DragSortListView) activity.findViewById(android.R.id.list);
                            hideLayout = (LinearLayout) activity.findViewById(R.id.hideLayout);
                            btnLayout = (LinearLayout) activity.findViewById(R.id.BtnLayout);
                            backBtn =(ImageButton) activity.findViewById(R.id.backBtn);
                            spinner = (Spinner) activity.findViewById(R.id.spinner1);
                            // The drag-sort list gets the same selector and divider as the plain
                            // lists of the other screens.
                            lvSecond.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvSecond.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvSecond.setDividerHeight(1);
                            hideLayout.setBackgroundResource(R.drawable.bg_blue_reverse_gradient);
                            btnLayout.setBackgroundResource(R.drawable.orange_selector);
                            backBtn.setBackgroundResource(R.drawable.orange_selector);
                            // The spinner takes the dark selector background in both the blue and
                            // sunny themes.
                            spinner.setBackgroundResource(R.drawable.spinner_selector_dark);
                            break;
                        case "CategoriesActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvMain.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvMain.setDividerHeight(1);
                            break;
                        default:
                            break;
                    }
                }
                // In this theme, shadowView is neither looked up nor hidden on the add screen, and
                // the list itself gets a selector and a 1-pixel divider.
                if (addListActivity != null) {
                    mainLayout = (LinearLayout) addListActivity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) addListActivity.findViewById(R.id.titleBar);

                    addListLv = (ListView) addListActivity.findViewById(R.id.addListlv);
                    addBtn = (Button) addListActivity.findViewById(R.id.addBtn);
                    deleteBtn = (ImageButton) addListActivity.findViewById(R.id.deleteBtn);
                    changeCatBtn = (ImageButton) addListActivity.findViewById(R.id.changeCatBtn);


                    mainLayout.setBackgroundResource(R.color.clouds);
                    titleBarLinear.setBackgroundResource(R.drawable.bg_blue_gradient);

                    addListLv.setSelector(R.drawable.abc_list_selector_holo_light);
                    addListLv.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                    addListLv.setDividerHeight(1);

                    addBtn.setBackgroundResource(R.drawable.bluebutton);
                    deleteBtn.setBackgroundResource(R.drawable.bluebutton);
                    deleteBtn.setImageResource(R.drawable.ic_recycle_white);
                    changeCatBtn.setBackgroundResource(R.drawable.bluebutton);
                    changeCatBtn.setImageResource(R.drawable.ic_change_colors_btn_white);
                    // Like fruit and unlike standart, the add button text is set to white; the
                    // bluebutton background replaces yellowbutton.
                    addBtn.setTextColor(Color.WHITE);
                }
                break;
            // The sunny theme repeats blue view for view, swapping in the sunny color and sunny
            // gradients.
            case "sunny":
                if (activity != null) {
                    mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) activity.findViewById(R.id.titleBar);

                    mainLayout.setBackgroundResource(R.color.sunny);
                    titleBarLinear.setBackgroundResource(R.drawable.bg_sunny_gradient);

                    switch (activity.getClass().getSimpleName()) {
                        case "MainActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvMain.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvMain.setDividerHeight(1);
                            break;
                        case "SecondActivity":
                            lvSecond = (DragSortListView) activity.findViewById(android.R.id.list);
                            hideLayout = (LinearLayout) activity.findViewById(R.id.hideLayout);
                            btnLayout = (LinearLayout) activity.findViewById(R.id.BtnLayout);
                            backBtn =(ImageButton) activity.findViewById(R.id.backBtn);
                            spinner = (Spinner) activity.findViewById(R.id.spinner1);
                            lvSecond.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvSecond.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvSecond.setDividerHeight(1);
                            hideLayout.setBackgroundResource(R.drawable.bg_sunny_reverse_gradient);
                            btnLayout.setBackgroundResource(R.drawable.orange_selector);
                            backBtn.setBackgroundResource(R.drawable.orange_selector);
                            spinner.setBackgroundResource(R.drawable.spinner_selector_dark);
                            break;
                        case "CategoriesActivity":
                            lvMain = (ListView) activity.findViewById(android.R.id.list);
                            lvMain.setSelector(R.drawable.abc_list_selector_holo_light);
                            lvMain.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                            lvMain.setDividerHeight(1);
                            break;
                        default:
                            break;
                    }
                }
                // On the add screen, sunny keeps the yellowbutton buttons, white text and white
                // icons as in fruit, and gives the list blue's selector and divider.
                if (addListActivity != null) {
                    mainLayout = (LinearLayout) addListActivity.findViewById(R.id.mainLayout);
                    titleBarLinear = (LinearLayout) addListActivity.findViewById(R.id.titleBar);

                    addListLv = (ListView) addListActivity.findViewById(R.id.addListlv);
                    addBtn = (Button) addListActivity.findViewById(R.id.addBtn);
                    deleteBtn = (ImageButton) addListActivity.findViewById(R.id.deleteBtn);
                    changeCatBtn = (ImageButton) addListActivity.findViewById(R.id.changeCatBtn);


                    // The calls come in a different order than in blue, but each one sets a
                    // separate view property, so the result does not depend on the order.
                    mainLayout.setBackgroundResource(R.color.sunny);
                    addListLv.setSelector(R.drawable.abc_list_selector_holo_light);
                    addListLv.setDivider(mainLayout.getResources().getDrawable(R.drawable.wetAsphalt));
                    addListLv.setDividerHeight(1);
                    titleBarLinear.setBackgroundResource(R.drawable.bg_sunny_gradient);

                    addBtn.setBackgroundResource(R.drawable.yellowbutton);
                    addBtn.setTextColor(Color.WHITE);

                    deleteBtn.setBackgroundResource(R.drawable.yellowbutton);
                    deleteBtn.setImageResource(R.drawable.ic_recycle_white);
                    changeCatBtn.setBackgroundResource(R.drawable.yellowbutton);
                    changeCatBtn.setImageResource(R.drawable.ic_change_colors_btn_white);
                }
                break;
            // Any other theme name leaves the screen unchanged.
            default:
                break;
        }
    }
}
