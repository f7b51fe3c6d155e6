/*
 * Shows the folders chosen for automatic backup and the backup options, all of which are kept in
 * App.prefs. setViewBehaviour fills the list and the toggles from prefs, and each toggle writes
 * straight back to prefs. The folder button opens a directory picker through FileHelper, and the
 * picker's activity result is forwarded to FileHelper. A sticky EventAutoFolderSelected then
 * reloads the list from prefs. Removing the last folder shows the empty text and cancels the app's
 * periodic backup work.
 */
package com.zalnenor.opendrive.fragments.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.AutoBackupAdapter;
import com.zalnenor.opendrive.events.EventAutoFolderSelected;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AutoBackupFragment extends ParentFragment implements AutoBackupAdapter.ItemClickListener {

    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.chip_photos)
    Chip mPhotoChip;
    @BindView(R.id.chip_documents)
    Chip mDocumentChip;
    @BindView(R.id.network_switch)
    SwitchCompat mNetworkSwitch;
    @BindView(R.id.fam_new_folder)
    FloatingActionButton mFolderFab;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    AutoBackupAdapter mAdapter;

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_auto_backup;
    }

    @Override
    public String provideToolbarTitle() {
        return getString(R.string.auto_backup);
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public void setViewBehaviour() {
        // Only the empty case is handled here; when folders exist, the empty view keeps whatever
        // visibility the layout gives it.
        if (App.prefs.getAutoBackupFolders().isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        //Set up recycler view
        mAdapter = new AutoBackupAdapter(App.prefs.getAutoBackupFolders(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentContext));
        mRecyclerView.setAdapter(mAdapter);

        //Initialize FAB
        mFolderFab.setOnClickListener(v -> {
            Timber.d("New folder select click");
            FileHelper.with(requireActivity().getApplicationContext()).displayAutoBackupDirectoryPicker(this);
        });

        //  Restore values from prefs
        mNetworkSwitch.setChecked(App.prefs.getMobileNetworkBackup());
        // All checked states are restored before any listener is attached below, so these
        // setChecked calls neither write prefs back nor show the charges warning.
        mPhotoChip.setChecked(App.prefs.getBackupPhotos());
        mDocumentChip.setChecked(App.prefs.getBackupDocuments());

        //Init onCheckedChangeListeners
        mPhotoChip.setOnCheckedChangeListener((buttonView, isChecked) -> App.prefs.setBackupPhotos(isChecked));
        mDocumentChip.setOnCheckedChangeListener((buttonView, isChecked) -> App.prefs.setBackupDocuments(isChecked));
        mNetworkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The warning appears only when mobile-network backup is turned on, while the pref
                // is saved both when it is turned on and when it is turned off.
                Snackbar.make(mNetworkSwitch, getString(R.string.additional_charges_may_occur), Snackbar.LENGTH_LONG).show();
            }

            App.prefs.setMobileNetworkBackup(isChecked);
        });
    }

    @Override
    public void onItemDelete(String path) {
        Timber.d("Deleting backup folder: %s", path);
        // removeAutoBackupFolder returns the folders left after removal, and that list goes to the
        // adapter without prefs being read again.
        List<String> updatedList = App.prefs.removeAutoBackupFolder(path);
        mAdapter.addNewItems(updatedList);

        if (updatedList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            // With no folders left there is nothing to back up, so the periodic work is cancelled.
            App.get().cancelPeriodicBackupWork();
        }
    }

    /**
     * Because the subscription is sticky, an event posted while this subscriber is not registered
     * is still delivered once it registers. MAIN runs the handler on the UI thread so it can touch
     * views. The empty view is hidden whatever the reloaded list holds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventAutoFolderSelected event) {
        Timber.d("EventAutoFolderSelected");
        mAdapter.addNewItems(App.prefs.getAutoBackupFolders());
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so FileHelper can handle the result of the directory picker it opened.
        FileHelper.with(requireActivity().getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }
}
