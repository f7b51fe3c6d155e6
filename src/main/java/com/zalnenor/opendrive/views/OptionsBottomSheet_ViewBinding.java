/*
 * Connects an OptionsBottomSheet to its views. The constructor fills the icon, file-name and
 * folder-name fields, and fills the download option, which the layout must have. It also attaches
 * a debounced click listener to the download, edit, share and trash options, and each listener
 * passes the clicked view to target.onOptionClick. Edit, share and trash are optional: each is
 * wired and kept only when the layout has it. unbind undoes all of this exactly once.
 */
package com.zalnenor.opendrive.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class OptionsBottomSheet_ViewBinding implements Unbinder {
  private OptionsBottomSheet target;

  private View optionDownloadView;

  private View optionEditView;

  private View optionShareView;

  private View optionTrashView;

  public OptionsBottomSheet_ViewBinding(OptionsBottomSheet target) {
    // Uses the window's decor view as the search root, so the sheet's content must already be in
    // its window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public OptionsBottomSheet_ViewBinding(final OptionsBottomSheet target, View source) {
    this.target = target;

    View view;
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'mIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mFileName'", TextView.class);
    target.mFolderName = Utils.findRequiredViewAsType(source, R.id.item_parent_name, "field 'mFolderName'", TextView.class);
    // Download goes through the required lookup, which throws when the view is absent. That is why
    // unbind can clear its listener without a null check.
    view = Utils.findRequiredView(source, R.id.option_download, "field 'mOptionDownload'");
    target.mOptionDownload = Utils.castView(view, R.id.option_download, "field 'mOptionDownload'", LinearLayout.class);
    optionDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionClick(p0);
      }
    });
    // A layout without option_edit makes this null. The listener and the field are then skipped,
    // and unbind later skips them too; share and trash follow the same rule.
    view = source.findViewById(R.id.option_edit);
    if (view != null) {
      optionEditView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.option_share);
    if (view != null) {
      optionShareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.option_trash);
    if (view != null) {
      optionTrashView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    OptionsBottomSheet target = this.target;
    // Clearing target first makes any second unbind call fail here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mFileName = null;
    target.mFolderName = null;
    target.mOptionDownload = null;

    // Only the views that were wired are cleared. Edit, share and trash stay null when they were
    // absent at bind time.
    optionDownloadView.setOnClickListener(null);
    optionDownloadView = null;
    if (optionEditView != null) {
      optionEditView.setOnClickListener(null);
      optionEditView = null;
    }
    if (optionShareView != null) {
      optionShareView.setOnClickListener(null);
      optionShareView = null;
    }
    if (optionTrashView != null) {
      optionTrashView.setOnClickListener(null);
      optionTrashView = null;
    }
  }
}
