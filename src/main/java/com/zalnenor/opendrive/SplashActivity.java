/*
 * Sends the app launch straight on, to the main screen when stored preferences report a login and
 * to the entry screen otherwise. It then finishes itself, so Back never returns to this screen.
 */
package com.zalnenor.opendrive;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenor.opendrive.util.App;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements Runnable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads App.prefs synchronously during onCreate, so the preferences must be ready before
        // this activity starts.
        if (App.prefs.isLoggedIn()) {
            Timber.d("MainActivity");
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        } else {
            Timber.d("EntryActivity");
            startActivity(new Intent(SplashActivity.this, EntryActivity.class));
        }
        finish();
    }

    @Override
    public void run() {
        // Opens the entry screen whatever the login state, then closes the splash.
        startActivity(new Intent(SplashActivity.this, EntryActivity.class));
        finish();
    }
}
