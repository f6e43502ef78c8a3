/*
 * Takes the data URI of the intent that launched this activity, keeps the text after its last
 * slash as a file name, and passes it to SmsService as the "fileName" extra. It then finishes
 * without setting any layout.
 */
package com.garretia.quickshop.smsreciever;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class ImportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }



        Intent intent = getIntent();
        String temp= intent.getData().toString();
        // With no slash, lastIndexOf returns -1 and the whole string is kept; "a/b/c" yields "c".
        String fileName=temp.substring(temp.lastIndexOf('/')+1);

        Intent myIntent = new Intent(getApplicationContext(), SmsService.class);
        myIntent.putExtra("fileName", fileName);
        startService(myIntent);
        finish();
    }
}
