/*
 * Base activity that wraps its base context with ViewPump, so view inflation passes through
 * ViewPump's interceptors. It keeps the activity registered on App.eventBus from onCreate until
 * onDestroy. onCreate registers without checking. onStart and onResume register only when the
 * activity is not already registered.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import timber.log.Timber;

public class ParentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap has to happen while the base context is being attached, before any views are
        // inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("On Start Callback for " + this.getClass());
        // The isRegistered check keeps a second register call from being made for the same
        // activity.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy so the bus does not keep referring to a finished activity.
        App.eventBus.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.eventBus.register(this);
    }
}
