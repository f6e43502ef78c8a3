/*
 * Splash screen that decides where to go each time it is resumed. EEA users whose consent status
 * is 0 are sent to ConsentActivity, with the task cleared and "main" passed as the next screen.
 * Everyone else waits on a background thread until a minimum delay has passed and App.readyLoad is
 * true, and then MainActivity starts. onPause interrupts that thread so that a stale wait cannot
 * launch the main screen.
 */
package com.garretia.quickshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.app_utils.Utils;
import com.garretia.quickshop.consent.ConsentActivity;

public class StartActivity extends Activity {

    boolean isEeaUser = true;
    private Thread myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // Evaluated once at creation and reused on every resume.
        isEeaUser = Utils.isEeaUser(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // consent status 0: not yet given
        if (isEeaUser && App.consentStatus == 0) {

            Intent intent = new Intent(StartActivity.this, ConsentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("nextActivity", "main");
            startActivity(intent);

        } else {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startTimer(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wait, so only the timer of the last onResume starts the main screen.
        if (myTimer != null) {
            myTimer.interrupt();
        }
    }

    private void startTimer(final Intent intent) {
        myTimer = new Thread() {

            public void run() {

                int timer = 0;

                // timer grows by 500 per 200 ms sleep, so the minimum is met after two sleeps,
                // about 400 ms. After that, the loop keeps polling every 200 ms until
                // App.readyLoad is true.
                while (timer < 1000 || !App.readyLoad) {

                    try {
                        sleep(200);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from onPause ends the thread without starting MainActivity.
                        return;
                    }

                    timer += 500;
                }
                startActivity(intent);

            }
        };
        myTimer.start();

    }
}
