/*
 * Lists backup folder paths in a RecyclerView. Each row shows a shortened, URL-decoded path, bold
 * and black from its first colon onward, plus an option view that hands the row's full path to the
 * ItemClickListener for deletion. The adapter works on the caller's list directly, and addNewItems
 * replaces its contents and redraws every row. Each holder keeps the path it was last bound to, so
 * a click reports the row's current path even after recycling.
 */
package com.zalnenor.opendrive.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnenor.opendrive.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AutoBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemDelete(String path);
    }

    /**
     * This is the caller's list itself, not a copy, so addNewItems changes what the caller's
     * reference sees too.
     */
    private final List<String> mItems;
    private final ItemClickListener mItemClickListener;

    public AutoBackupAdapter(List<String> items, ItemClickListener listener) {
        mItems = items;
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_auto_backup, viewGroup, false);
        return new BackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BackupViewHolder holder = (BackupViewHolder) viewHolder;
        // The cast holds because onCreateViewHolder only ever creates BackupViewHolder.
        holder.bindData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addNewItems(List<String> items) {
        // Clearing before adding makes this a full replace. If items is the same list as mItems,
        // the clear empties it first and nothing is added back.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    class BackupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_root)
        RelativeLayout mRoot;
        @BindView(R.id.item_text)
        TextView mText;
        /**
         * The full path as passed in, handed back on delete; the shortened text is for display
         * only.
         */
        String mPath;

        BackupViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(String path) {
            mPath = path;
            String text = getAutoBackupFolderShortPath(path);
            SpannableString spannable = new SpannableString(text);
            // Styling runs from the first colon to the end. For example, ".../primary:DCIM" gets
            // ":DCIM" bolded. With no colon, start becomes 0 and the whole text, including the
            // leading ".../", is styled.
            int start = text.indexOf(":");
            int end = text.length();
            if (start < 0) {
                start = 0;
            }
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mText.setText(spannable, TextView.BufferType.SPANNABLE);
        }

        @OnClick(R.id.item_option)
        public void onOptionClick(View v) {
            // Reports mPath from the last bindData call, not a lookup by adapter position.
            mItemClickListener.onItemDelete(mPath);
        }
    }

    // Shows only the last 30 characters of the folder path, URL-decoded
    private String getAutoBackupFolderShortPath(String folderPath) {
        // The cut happens before decoding, so the 30 counts raw characters: a 40-character path
        // keeps characters 10 to 39. URLDecoder also turns each "+" into a space.
        String result = folderPath.substring(Math.max(0, folderPath.length() - 30));
        try {
            return ".../" + URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

}
