/*
 * Attaches PreviewFragment's annotated fields to views found in a layout and routes taps on the
 * no-preview layout to openExternalNoPreview; unbind undoes both.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalnenor.opendrive.R;

public class PreviewFragment_ViewBinding implements Unbinder {
  private PreviewFragment target;

  private View viewThumbnail;

  /**
   * Each findRequired or cast call throws if the id is missing or the view has the wrong type, and
   * its message names the affected field.
   */
  public PreviewFragment_ViewBinding(final PreviewFragment target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_preview_root, "field 'mRoot'", RelativeLayout.class);
    viewThumbnail = Utils.findRequiredView(source, R.id.preview_nopreview, "field 'mViewThumbnail' and method 'openExternalNoPreview'");
    target.mViewThumbnail = Utils.castView(viewThumbnail, R.id.preview_nopreview, "field 'mViewThumbnail'", LinearLayout.class);
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
    // starts one open.
    viewThumbnail.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openExternalNoPreview();
      }
    });
    target.mViewPdf = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mViewPdf'", PDFView.class);
    target.mNoPreviewTextView = Utils.findRequiredViewAsType(source, R.id.nopreview_text, "field 'mNoPreviewTextView'", TextView.class);
    target.mNoPreviewImageView = Utils.findRequiredViewAsType(source, R.id.nopreview_imageview, "field 'mNoPreviewImageView'", ImageView.class);
    target.mTxtFileView = Utils.findRequiredViewAsType(source, R.id.txtFileView, "field 'mTxtFileView'", TextView.class);
    target.mTxtFileScrollView = Utils.findRequiredViewAsType(source, R.id.txtFileScrollView, "field 'mTxtFileScrollView'", ScrollView.class);
  }

  /**
   * A second call throws IllegalStateException because target has already been cleared. Removing
   * the click listener stops the view from keeping the fragment reachable.
   */
  @Override
  public void unbind() {
    PreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mViewThumbnail = null;
    target.mViewPdf = null;
    target.mNoPreviewTextView = null;
    target.mNoPreviewImageView = null;
    target.mTxtFileView = null;
    target.mTxtFileScrollView = null;

    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
  }
}
