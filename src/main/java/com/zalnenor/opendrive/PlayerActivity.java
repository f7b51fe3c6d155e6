package com.zalnenor.opendrive;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zalnenor.opendrive.events.EventToggleProgressVisibility;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.views.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Streams the video or audio files handed over in FragmentFileSystemListing.FILES, starting at
 * the one whose id came in "ARGS_FILE_ID". The toolbar shows the current file's name and the
 * progress overlay is shown while the player buffers.
 */
public class PlayerActivity extends ParentActivity implements Player.Listener {

    @BindView(R.id.player_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.player_progress)
    ProgressLayout mProgressLayout;

    private ExoPlayer mPlayer;

    /**
     * Copied from FILES in onCreate, because any listing's onDestroy empties that list. Indexes
     * match the player's media items.
     */
    private List<File> mFiles;

    /**
     * True once the current item was ready, so each file logs one stream initialization.
     */
    private boolean mStreamInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Must follow setContentView, since the views are looked up in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String fileId = getIntent().getStringExtra("ARGS_FILE_ID");
        mFiles = new ArrayList<>(FragmentFileSystemListing.FILES);

        List<MediaItem> mediaItems = new ArrayList<>();
        int startIndex = -1;
        for (int i = 0; i < mFiles.size(); i++) {
            mediaItems.add(MediaItem.fromUri(mFiles.get(i).getDownloadLink()));
            // The first file with a matching id wins.
            if (startIndex == -1 && mFiles.get(i).getFileId().equals(fileId)) {
                startIndex = i;
            }
        }

        if (startIndex == -1) {
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mPlayer = new ExoPlayer.Builder(this).build();
        mPlayer.addListener(this);
        StyledPlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(mPlayer);

        mPlayer.setMediaItems(mediaItems, startIndex, 0);
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.removeListener(this);
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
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
     * Also called for the first item once the list is set, so the title is shown from the start.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        mStreamInitialized = false;
        getSupportActionBar().setTitle(currentFile().getName());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        App.get().toggleMainProgressBar(playbackState == Player.STATE_BUFFERING);

        if (playbackState == Player.STATE_READY && !mStreamInitialized) {
            mStreamInitialized = true;
            CustomEventUtil.eventStreamInitialized(currentFile().getName(), currentFile().getSize(), this);
        } else if (playbackState == Player.STATE_ENDED) {
            CustomEventUtil.eventStreamFinished(currentFile().getName(), currentFile().getSize(), this);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        App.get().toggleMainProgressBar(false);
        String message = ErrorUtils.parseError(error);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        CustomEventUtil.eventStreamFailed(currentFile().getName(), message, currentFile().getSize(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventToggleProgressVisibility event) {
        mProgressLayout.enable(event.isVisible());
    }

    private File currentFile() {
        return mFiles.get(mPlayer.getCurrentMediaItemIndex());
    }
}
