/*
 * Assigns FragmentFileSystemListing's recycler view, empty text and swipe-refresh layout from the
 * given root view by id, and nulls them again on unbind.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentFileSystemListing_ViewBinding implements Unbinder {
  private FragmentFileSystemListing target;

  public FragmentFileSystemListing_ViewBinding(FragmentFileSystemListing target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the root view or the view is of another type,
    // so a finished constructor leaves no field null.
    target.mListingRecyclerView = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_recyclerview, "field 'mListingRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_emptyview, "field 'mEmptyView'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FragmentFileSystemListing target = this.target;
    // A second unbind throws here because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListingRecyclerView = null;
    target.mEmptyView = null;
    target.mSwipeRefreshLayout = null;
  }
}
