/*
 * Shows a page-loaded list of file-system items as two row kinds, folders and files, chosen per
 * position from isFolder. Both holders share a parent that fills the title and opens an options
 * bottom sheet for the bound item. Folder rows report taps to onFolderItemClick. File rows also
 * show info text, load an icon through Glide with a static placeholder, and report taps to
 * onFileItemClick. The item list belongs to the caller, and is replaced on page 0 and appended to
 * on later pages.
 */
package com.zalnenor.opendrive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.RequestManager;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.OnOptionClickListener;
import com.zalnenor.opendrive.views.OptionsBottomSheet;

import java.util.List;

public class FileSystemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder, so the
     * two methods must stay in step.
     */
    private static final int ITEM_TYPE_FOLDER = 0;
    private static final int ITEM_TYPE_FILE = 1;

    public interface FileItemClickListener {
        void onFolderItemClick(FileSystemItem item);

        void onFileItemClick(FileSystemItem item);
    }

    private final List<FileSystemItem> mItems;
    private final RequestManager mGlide;
    private final OnOptionClickListener mOnOptionClickListener;
    private final FileItemClickListener mFileItemClickListener;

    public FileSystemAdapter(List<FileSystemItem> items, RequestManager glide, FileItemClickListener listener, OnOptionClickListener onOptionClickListener) {
        mItems = items;
        mGlide = glide;
        mFileItemClickListener = listener;
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * Page 0 starts over and any other page appends: page 0 with 20 items, then page 1 with 20,
     * gives 40 rows. Every call redraws the whole list.
     */
    public void addNewItems(int page, List<FileSystemItem> items) {
        if (page == 0) {
            mItems.clear();
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_FOLDER:
                View folder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_folder_item, viewGroup, false);
                return new FolderViewHolder(folder);
            case ITEM_TYPE_FILE:
                View file = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_file_item, viewGroup, false);
                return new FileViewHolder(file);
        }
        // Reached only for a view type other than the two cases above, and getItemViewType returns
        // nothing else.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both holder kinds extend ParentViewHolder, and the overridden bindData runs the folder
        // or file version.
        ParentViewHolder holder = (ParentViewHolder) viewHolder;
        holder.bindData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only for positions of the same type, so a folder layout is
        // never bound to a file item.
        if (mItems.get(position).isFolder()) {
            return ITEM_TYPE_FOLDER;
        } else {
            return ITEM_TYPE_FILE;
        }
    }

    abstract class ParentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_root)
        RelativeLayout mRoot;
        @BindView(R.id.item_text)
        TextView mText;
        @BindView(R.id.item_option)
        TextView mItemOption;
        /**
         * The item from the last bindData call, which the option sheet acts on; it changes
         * whenever the holder is recycled.
         */
        FileSystemItem mFileSystemItem;

        ParentViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(FileSystemItem fileSystemItem) {
            mFileSystemItem = fileSystemItem;
            mText.setText(mFileSystemItem.getText());
        }

        @OnClick(R.id.item_option)
        public void onOptionClick(View v) {
            // Each tap builds a new sheet for the row's current item, sharing the adapter-wide
            // option listener.
            OptionsBottomSheet.newBuilder()
                    .withContext(v.getContext())
                    .withFileSystemItem(mFileSystemItem)
                    .withOnOptionClickListener(mOnOptionClickListener)
                    .build().show();
        }
    }

    class FolderViewHolder extends ParentViewHolder {
        @BindView(R.id.item_icon)
        ImageView mIcon;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bindData(FileSystemItem folder) {
            super.bindData(folder);
            // The click listener is replaced on every bind, so a recycled row reports the item it
            // now shows.
            mRoot.setOnClickListener(v -> mFileItemClickListener.onFolderItemClick(folder));
        }
    }

    class FileViewHolder extends ParentViewHolder {
        @BindView(R.id.item_icon)
        ImageView mIcon;
        @BindView(R.id.item_info)
        TextView mInfo;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bindData(FileSystemItem file) {
            super.bindData(file);
            mInfo.setText(file.getInfo());
            // The item's static icon shows while the URL loads. Loading into the same ImageView
            // again on rebind makes Glide drop the earlier request for that view.
            mGlide.load(file.getIconUrl())
                    .placeholder(file.getStaticIconResourceId())
                    .centerCrop()
                    .into(mIcon);
            // Set after the parent bind, so the row tap reports this file item.
            mRoot.setOnClickListener(v -> mFileItemClickListener.onFileItemClick(file));
        }
    }
}
