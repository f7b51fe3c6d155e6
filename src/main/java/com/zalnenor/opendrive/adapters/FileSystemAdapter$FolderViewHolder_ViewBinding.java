/*
 * Adds the folder row's icon to the shared row binding. The parent constructor runs first, so the
 * common views and option click are in place before the icon is looked up, and unbind clears the
 * icon before delegating.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FileSystemAdapter$FolderViewHolder_ViewBinding extends FileSystemAdapter$ParentViewHolder_ViewBinding {
  private FileSystemAdapter.FolderViewHolder target;

  @UiThread
  public FileSystemAdapter$FolderViewHolder_ViewBinding(FileSystemAdapter.FolderViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'mIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileSystemAdapter.FolderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The subclass field is cleared first; super.unbind then clears the common fields and removes
    // the option listener, and unbind is valid only once.
    target.mIcon = null;

    super.unbind();
  }
}
