/*
 * Hosts the login flow. Fragments are swapped into entry_container as EventReplaceEntryFragment
 * events arrive, and other events adjust the action bar, the progress overlay or open a custom
 * tab. onCreate requests the welcome fragment through App.get().goToScreen with back-stack entry
 * enabled. Because that first fragment sits on the back stack, onBackPressed finishes the activity
 * instead of popping to an empty container.
 */
package com.zalnenor.opendrive;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentTransaction;

import com.zalnenor.opendrive.events.EventEntryProgress;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.events.EventLaunchCustomTab;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.fragments.entry.FragmentWelcome;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.views.ProgressLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntryActivity extends ParentActivity {


    private Toolbar mToolbar;
    private ProgressLayout mProgressLayout;

    /**
     * Empty hook called on each fragment transaction before replace, so overriding it can attach
     * animations.
     */
    public void setupAnimations(FragmentTransaction transaction) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        mToolbar = findViewById(R.id.entry_toolbar);
        mProgressLayout = findViewById(R.id.entry_progress);
        // Installs the toolbar as the support action bar, which the event handlers below then
        // adjust through getSupportActionBar.
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(getString(R.string.login));
        App.get().goToScreen(EventReplaceEntryFragment.newBuilder()
                .withFragment(new FragmentWelcome())
                .withAddToBackStack(true)
                .build());

    }

    @Override
    public void onBackPressed() {
        // With one entry, such as only the welcome fragment, popping would leave the container
        // empty, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount()<=1){
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * MAIN thread mode delivers this on the UI thread, where the fragment commit and action-bar
     * calls run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventReplaceEntryFragment event) {
        String name = event.getNameForBackstack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setupAnimations(transaction);
        transaction.replace(R.id.entry_container, event.getFragment());
        if (event.isAddToBackStack())
            transaction.addToBackStack(name);
        transaction.commit();
        // Shows the up arrow after every replacement, including the first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Subscribe
    public void onEvent(EventEntryProgress event) {
        mProgressLayout.enable(event.isVisible());
    }

    @Subscribe
    public void onEvent(EventEntryScreenConfig event) {
        // A title that fails the validity check hides the whole action bar rather than showing it
        // blank.
        if (Helper.checkIfStringIsValid(event.getTitle())) {
            getSupportActionBar().setTitle(event.getTitle());
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onEvent(EventLaunchCustomTab event){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                .setNavigationBarColor(getResources().getColor(R.color.primaryDark))
                .setToolbarColor(getResources().getColor(R.color.primaryDark))
                .setSecondaryToolbarColor(getResources().getColor(R.color.primaryDark))
                .build();
        // These colors apply to every color scheme, light and dark.
        builder.setDefaultColorSchemeParams(defaultColors);
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(event.getUrl()));
    }
}
