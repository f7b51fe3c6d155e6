/*
 * Builds a preview screen under a toolbar with an up arrow. onCreate reads a file and a flag from
 * the launching intent and passes both to a new PreviewFragment. The two bus handlers then apply,
 * on the main thread, whatever title and overlay state that fragment posts.
 */
package com.zalnenor.opendrive;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.events.EventPreviewProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.main.PreviewFragment;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.views.ProgressLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts PreviewFragment for the file passed in "ARGS_FILE". The fragment sets the toolbar title
 * and the progress overlay through the bus.
 */
public class PreviewActivity extends ParentActivity {

    @BindView(R.id.preview_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.preview_progress)
    ProgressLayout mProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Must follow setContentView, since the views are looked up in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing extra yields null here, and the null is passed to the fragment as is.
        File file = getIntent().getParcelableExtra("ARGS_FILE");
        // Defaults to false when the launcher sets no flag.
        boolean anotherDownloadInProgress = getIntent().getBooleanExtra("ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS", false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already held by the container before adding this one.
        transaction.replace(R.id.preview_container, PreviewFragment.newInstance(file, anotherDownloadInProgress));
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like system back, so it leaves the preview the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPreviewToolbarTitle event) {
        // The title is applied without the validity check used by the EventMainScreenConfig
        // handlers in the other activities.
        getSupportActionBar().setTitle(event.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPreviewProgress event) {
        // The overlay follows the event's flag directly, so the last event posted decides its
        // state.
        mProgressLayout.enable(event.isEnable());
    }
}
