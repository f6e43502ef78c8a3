package com.garretia.quickshop.consent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;

/**
 * Asks for personalised or non-personalised ads and stores the answer. Started with extra
 * "nextActivity" = "main" it goes on to MainActivity; otherwise it just closes.
 */
public class ConsentActivity extends AppCompatActivity implements View.OnClickListener {

    /** Values of App.consentStatus. */
    public static final int NON_PERSONALIZED = 1;
    public static final int PERSONALIZED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        findViewById(R.id.consentPersonalizedBtn).setOnClickListener(this);
        findViewById(R.id.consentNonPersonalizedBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int status = v.getId() == R.id.consentPersonalizedBtn ? PERSONALIZED : NON_PERSONALIZED;
        App.consentStatus = status;
        getSharedPreferences(App.PREFS, MODE_PRIVATE).edit().putInt(App.KEY_CONSENT, status).apply();
        if ("main".equals(getIntent().getStringExtra("nextActivity"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
