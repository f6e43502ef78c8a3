/*
 * Shows the MainActivity dialogs for renaming a list and sending its items as text. editDialog
 * saves a non-empty new name through ListsResolver and, if any home-screen widget shows that list,
 * tells QhAppService to rename it there. sendDialog turns a list of ItemModel into one line per
 * item and passes it to the system share chooser. Both store their dialog in the static mDialog
 * field, which the button handlers use to close it.
 */
package com.garretia.quickshop.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.widget.QhAppService;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, в котором отображаются диалоги из
 * главной активити
 */
public class MainDialog {
    MainActivity mActivity;
    /**
     * Static, so it holds the most recently opened dialog of this class across instances.
     */
    public static Dialog mDialog;
    Button saveBtn;
    Button cancelBtn;
    EditText nameFild;
    ImageButton addBtn;
    public EditText numberField;
    public String fileName;
    ArrayList<ItemModel> content;

    public MainDialog(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * id is the list's id as text: it is a key into App.multimap and is parsed to an int for the
     * database. A non-numeric id makes parseInt throw when Save is pressed.
     */
    public void editDialog(String name, final String id) {
        mDialog = new Dialog(mActivity, R.style.MyDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.main_dialog);

        saveBtn = (Button) mDialog.findViewById(R.id.saveBtn);
        cancelBtn = (Button) mDialog.findViewById(R.id.cancelBtn);
        nameFild = (EditText) mDialog.findViewById(R.id.name);
        nameFild.setText(name);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = String.valueOf(nameFild.getText());
                // An empty name is rejected with a toast and the dialog stays open, so a list
                // never gets a blank name from here.
                if (!name.equals("")) {

                    new ListsResolver(mActivity).updateListName(Integer.parseInt(id), name);
                    mDialog.dismiss();

                    // App.multimap links a list id to the ids of the widgets showing it. The
                    // service is only started when at least one widget shows the list.
                    List<String> widgetIds = App.multimap.get(id);
                    if (widgetIds != null) {
                        Intent intent = new Intent("com.placeandroid.quickshop.action.renamelist");
                        intent.setClass(mActivity, QhAppService.class);
                        intent.putExtra("listId", id);
                        intent.putExtra("listName", name);
                        mActivity.startService(intent);
                    }
                } else
                    Toast.makeText(mActivity, R.string.empty_field_alert, Toast.LENGTH_LONG).show();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Dismissing by either button or by back hides the keyboard that was opened for the
        // activity's addField.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.closeInput(mActivity.addField);
            }
        });
        mDialog.show();
    }

    /**
     * Диалог отправки списка
     */
    public void sendDialog(final ArrayList<ItemModel> tempContent) {
        mDialog = new Dialog(mActivity, R.style.MyDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.send_dialog);

        Button sendBtn = (Button) mDialog.findViewById(R.id.sendBtn);
        Button cancelBtn = (Button) mDialog.findViewById(R.id.cancelBtn);
        final CheckBox noPrice = (CheckBox) mDialog.findViewById(R.id.noPrice);
        final CheckBox ignoreChecked = (CheckBox) mDialog.findViewById(R.id.ignireChecked);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ticking noPrice leaves prices out of the text, and ticking ignoreChecked skips
                // items already checked off.
                boolean showPrice = noPrice.isChecked();
                boolean showChecked = ignoreChecked.isChecked();

                String text = "";

                // Each kept item becomes name, then "(count unit)" if the count is non-zero, then
                // "-total" if a total price is present, then a newline. For example, count 2.0,
                // unit "l" and total 120.0 give "Milk(2.0l)-120.0". A count of 0 gives just
                // "Milk".
                for (int i = 0; i < tempContent.size(); i++) {
                    if (!showChecked || !tempContent.get(i).isChecked()) {
                        String name = tempContent.get(i).getName();
                        String count = "";
                        String addText = "";
                        String totalPrise = "";
                        double n = tempContent.get(i).getCount();
                        if (n != 0) {
                            count = String.valueOf(n);
                            if (!showPrice) {
                                // A zero total prints as "0.0", so comparing the text leaves out
                                // zero prices. A count without a price still shows its brackets.
                                if (!"0.0".equals(String.valueOf(tempContent.get(i).getTotalPrice()))) {
                                    totalPrise = "-" + String.valueOf(tempContent.get(i).getTotalPrice());
                                }
                            }
                            String type = tempContent.get(i).getUnit();
                            addText = "(" + count + type + ")" + totalPrise;
                        }
                        text = text + name + addText + "\n";
                    }
                }

                // The text goes to the system chooser as plain text, so the user picks which app
                // sends it. The dialog is closed first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                mDialog.cancel();
                mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.send_btn)));
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mDialog.show();
    }
}
