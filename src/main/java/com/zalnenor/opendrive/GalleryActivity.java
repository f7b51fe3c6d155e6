/*
 * Shows a gallery for the file whose id arrives in the ARGS_FILE_ID intent extra, placing a
 * GalleryFragment in gallery_container. ButterKnife binds the progress overlay after the layout is
 * set, and EventBus events let the gallery update the toolbar title and toggle that overlay.
 */
package com.zalnenor.opendrive;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.events.EventGalleryProgress;
import com.zalnenor.opendrive.events.EventGalleryToolbarTitle;
import com.zalnenor.opendrive.fragments.main.GalleryFragment;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.views.ProgressLayout;

import org.greenrobot.eventbus.Subscribe;

public class GalleryActivity extends ParentActivity implements View.OnClickListener {

    @BindView(R.id.gallery_progress)
    ProgressLayout mProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Must follow setContentView, since binding looks up gallery_progress in the inflated
        // layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getStringExtra yields null when the extra is absent, and that null is passed to the
        // fragment unchanged.
        String itemId = getIntent().getStringExtra("ARGS_FILE_ID");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.gallery_container, GalleryFragment.newInstance(itemId));
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up press as handled, so super is skipped.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
    }

    @Subscribe
    public void onEvent(EventGalleryToolbarTitle event) {
        getSupportActionBar().setTitle(event.getTitle());
    }

    @Subscribe
    public void onEvent(EventGalleryProgress event) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        mProgressLayout.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

}
