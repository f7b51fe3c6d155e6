package com.zalnenor.opendrive;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.events.EventSettingsProgress;
import com.zalnenor.opendrive.fragments.main.SettingsFragment;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.views.ProgressLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts SettingsFragment under a toolbar with an up arrow, and shows the settings progress
 * overlay while the account information loads.
 */
public class SettingsActivity extends ParentActivity {

    @BindView(R.id.settings_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.settings_progress)
    ProgressLayout mProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, since the views are looked up in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_container, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted by every fragment on start; a title failing the check leaves the toolbar unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMainScreenConfig event) {
        if (Helper.checkIfStringIsValid(event.getTitle())) {
            getSupportActionBar().setTitle(event.getTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSettingsProgress event) {
        mProgressLayout.enable(event.isVisible());
    }
}
