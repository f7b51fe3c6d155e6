/*
 * Extends the shared row binding with the file row's icon and info text. The parent constructor
 * binds the common views and the option click first, and then this class looks up the two extra
 * views. Unbind clears these two fields before calling the parent unbind, which clears the rest
 * and detaches the option listener.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FileSystemAdapter$FileViewHolder_ViewBinding extends FileSystemAdapter$ParentViewHolder_ViewBinding {
  private FileSystemAdapter.FileViewHolder target;

  @UiThread
  public FileSystemAdapter$FileViewHolder_ViewBinding(FileSystemAdapter.FileViewHolder target,
      View source) {
    super(target, source);

    // The parent keeps its own private reference to the same holder, so this class holds a typed
    // one for its fields.
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'mIcon'", ImageView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.item_info, "field 'mInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    FileSystemAdapter.FileViewHolder target = this.target;
    // Only this subclass's reference is checked, and a second call throws here before reaching the
    // parent unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mInfo = null;

    super.unbind();
  }
}
