/*
 * Binds AutoBackupFragment's view fields to views found by id in the given root view, and clears
 * them again on unbind. Each lookup fails at construction if the id is absent or the view has
 * another type. The string passed with each lookup names the field for that error.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.chip.Chip;
import com.zalnenor.opendrive.R;

public class AutoBackupFragment_ViewBinding implements Unbinder {
  private AutoBackupFragment target;

  public AutoBackupFragment_ViewBinding(AutoBackupFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mPhotoChip = Utils.findRequiredViewAsType(source, R.id.chip_photos, "field 'mPhotoChip'", Chip.class);
    target.mDocumentChip = Utils.findRequiredViewAsType(source, R.id.chip_documents, "field 'mDocumentChip'", Chip.class);
    target.mNetworkSwitch = Utils.findRequiredViewAsType(source, R.id.network_switch, "field 'mNetworkSwitch'", SwitchCompat.class);
    target.mFolderFab = Utils.findRequiredViewAsType(source, R.id.fam_new_folder, "field 'mFolderFab'", FloatingActionButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AutoBackupFragment target = this.target;
    // The target is nulled before the fields, so a second unbind call throws here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding on to views after unbinding.
    target.mEmptyView = null;
    target.mPhotoChip = null;
    target.mDocumentChip = null;
    target.mNetworkSwitch = null;
    target.mFolderFab = null;
    target.mRecyclerView = null;
  }
}
