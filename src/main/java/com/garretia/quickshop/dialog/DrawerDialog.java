/*
 * Shows the dialogs that MainActivity opens for picking a theme, reading app details and importing
 * a shared list. Each method builds a new Dialog with the same untitled, transparent-background
 * style, stores it in the static drawerDialog field, wires its buttons and then shows it. The
 * theme picker sets App.themeName, reapplies it through the activity's themeController and list
 * adapter, and saves the name to shared preferences. The import prompt takes the last segment of
 * an entered link and passes it to SmsService.
 */
package com.garretia.quickshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.smsreciever.SmsService;

/**
 * Класс, в котором отображаются диалоговые окна из
 * главной активити
 */
public class DrawerDialog {

    /**
     * Activity given to the constructor; it supplies the context, resources and services, and also
     * the themeController and dslvAdapter that the theme picker refreshes.
     */
    MainActivity mActivity;
    /**
     * Static and shared by all three dialogs, so each new dialog replaces the previous reference.
     * The button handlers read this field when clicked and dismiss whatever dialog it holds at
     * that moment.
     */
    public static Dialog drawerDialog;

    public DrawerDialog(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Показываем диалог для смены темы
        */
    public void showThemeDialog() {
        drawerDialog = new Dialog(mActivity, R.style.MyDialogTheme);
        drawerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        drawerDialog.setContentView(R.layout.theme_dialog);

        // App.themeMap maps a theme name to the id of its radio button. Checking it here, before
        // the change listener is attached, marks the current theme without firing the save logic
        // below.
        RadioGroup rGroup = (RadioGroup) drawerDialog.findViewById(R.id.radioGroup1);
        rGroup.check(App.themeMap.get(App.themeName));
        Button cancelBtn = drawerDialog.findViewById(R.id.cancelBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerDialog.dismiss();
            }
        });

        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The theme is stored in the "spref" file under "themeName".
                SharedPreferences sPref = mActivity.getSharedPreferences("spref", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();

                // For each known id, the new name is set before setParams, because setParams
                // applies the theme from App.themeName. notifyDataSetChanged then redraws the list
                // rows in the new colours.
                switch (checkedId) {
                    case R.id.theme_fruit:
                        App.themeName = "fruit";
                        mActivity.themeController.setParams();
                        mActivity.dslvAdapter.notifyDataSetChanged();
                        break;
                    case R.id.theme_sunny:
                        App.themeName = "sunny";
                        mActivity.themeController.setParams();
                        mActivity.dslvAdapter.notifyDataSetChanged();
                        break;
                    case R.id.theme_blue:
                        App.themeName = "blue";
                        mActivity.themeController.setParams();
                        mActivity.dslvAdapter.notifyDataSetChanged();
                        break;
                    case R.id.theme_standart:
                        App.themeName = "standart";
                        mActivity.themeController.setParams();
                        mActivity.dslvAdapter.notifyDataSetChanged();
                        break;
                }
                // This runs for every change, even when the id matches no case, in which case the
                // unchanged name is written again. commit writes synchronously, so the choice is
                // on disk before the handler returns.
                ed.putString("themeName", App.themeName);
                ed.commit();
            }
        });

        drawerDialog.show();
    }


    public void showAboutDialog() {
        drawerDialog = new Dialog(mActivity, R.style.MyDialogTheme);
        drawerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        drawerDialog.setContentView(R.layout.dialog_about_app);

        TextView email = (TextView) drawerDialog.findViewById(R.id.email);
        TextView app_version = (TextView) drawerDialog.findViewById(R.id.app_version);
        Button closeBtn = (Button) drawerDialog.findViewById(R.id.btn_close);

        String emailString = mActivity.getResources().getString(R.string.email);
        email.setText(emailString);

        // If the package lookup fails, the version stays blank and only the label is shown.
        String version = "";
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        app_version.setText(mActivity.getResources().getString(R.string.app_version) + " " + version);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerDialog.dismiss();
            }
        });

        drawerDialog.show();
    }

    public void importDialog() {
        drawerDialog = new Dialog(mActivity, R.style.MyDialogTheme);
        drawerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        drawerDialog.setContentView(R.layout.dialog_import);

        final Button saveBtn = drawerDialog.findViewById(R.id.importBtn);
        final Button cancelBtn = drawerDialog.findViewById(R.id.cancelBtn);
        final EditText nameFild = drawerDialog.findViewById(R.id.etLink);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = nameFild.getText().toString();
                // The link must be non-empty and contain the expected address anywhere in it.
                // Otherwise a toast reports it and the dialog stays open for correction.
                if(!TextUtils.isEmpty(path) && path.contains("https://shoplist.example/")){
                    // имя файла - последний сегмент ссылки
                    String fileName = path.substring(path.lastIndexOf('/')+1);
                    // Loading the list is left to SmsService, which gets only the file name. The
                    // dialog closes right after the service is started.
                    Intent myIntent = new Intent(mActivity, SmsService.class);
                    myIntent.putExtra("fileName", fileName);
                    mActivity.startService(myIntent);
                    drawerDialog.dismiss();
                }else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.incorrect_link),Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerDialog.dismiss();
            }
        });
        drawerDialog.show();
    }
}
