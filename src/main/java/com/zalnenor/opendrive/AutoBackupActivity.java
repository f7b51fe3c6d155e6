package com.zalnenor.opendrive;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.fragments.main.AutoBackupFragment;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.ParentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts AutoBackupFragment under a toolbar with an up arrow. The toolbar shows the title the
 * fragment posts when it starts.
 */
public class AutoBackupActivity extends ParentActivity {

    @BindView(R.id.backup_toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_backup);
        // Must follow setContentView, since the toolbar is looked up in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.backup_container, new AutoBackupFragment());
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
}
