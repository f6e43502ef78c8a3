/*
 * Displays the privacy policy layout; its close button finishes the activity and returns to
 * whichever screen started it.
 */
package com.garretia.quickshop.consent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garretia.quickshop.R;

/**
 * Shows the privacy policy; the close button goes back.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacyCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops this screen, just as the back key would.
                finish();
            }
        });
    }
}
