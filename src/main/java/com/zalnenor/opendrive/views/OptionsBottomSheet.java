/*
 * Bottom sheet dialog that shows one file or folder with edit, share, download and delete options,
 * passes the chosen option and its item to a listener, then dismisses itself. Instances come only
 * from Builder: build calls the private constructor, which inflates the layout and binds views
 * through the context constructor, copies the item and listener, then fills the UI. The item must
 * be set on the Builder, since setUpUi reads it straight away. Folders hide the download option
 * and the parent-name line and center their name vertically.
 */
package com.zalnenor.opendrive.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.OnOptionClickListener;

public class OptionsBottomSheet extends BottomSheetDialog {

    /**
     * Option codes passed to OnOptionClickListener along with the item.
     */
    public static final int OPTION_EDIT = 1, OPTION_SHARE = 2, OPTION_DOWNLOAD = 3, OPTION_DELETE = 4;

    @BindView(R.id.item_name)
    TextView mFileName;
    @BindView(R.id.item_parent_name)
    TextView mFolderName;
    @BindView(R.id.item_icon)
    ImageView mIcon;

    @BindView(R.id.option_download)
    LinearLayout mOptionDownload;


    private FileSystemItem mFileSystemItem;
    private OnOptionClickListener mOnOptionClickListener;

    private OptionsBottomSheet(Context context) {
        super(context);

        setContentView(R.layout.bottom_sheet_file);
        ButterKnife.bind(this);
    }

    private void setUpUi() {
        mOptionDownload.setVisibility(mFileSystemItem.isFolder() ? View.GONE : View.VISIBLE);

        mFolderName.setVisibility(mFileSystemItem.isFolder() ? View.GONE : View.VISIBLE);

        if(mFileSystemItem.isFolder()) {
            // The edited params are set back on the view so the centering rule is applied in the
            // next layout pass.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)mFileName.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mFileName.setLayoutParams(layoutParams);

        }

        // Icon, name and info text all come from the FileSystemItem.
        mIcon.setImageResource(mFileSystemItem.getStaticIconResourceId());
        mFileName.setText(mFileSystemItem.getText());
        mFolderName.setText(mFileSystemItem.getInfo());
    }

    @Optional
    @OnClick({R.id.option_edit, R.id.option_download, R.id.option_share, R.id.option_trash})
    public void onOptionClick(View view) {
        switch (view.getId()) {
            case R.id.option_download:
                mOnOptionClickListener.onOptionClick(mFileSystemItem, OPTION_DOWNLOAD);
                break;
            case R.id.option_share:
                mOnOptionClickListener.onOptionClick(mFileSystemItem, OPTION_SHARE);
                break;
            case R.id.option_edit:
                mOnOptionClickListener.onOptionClick(mFileSystemItem, OPTION_EDIT);
                break;
            case R.id.option_trash:
                mOnOptionClickListener.onOptionClick(mFileSystemItem, OPTION_DELETE);
                break;
        }

        // The sheet is dismissed after any option tap.
        dismiss();
    }

    private OptionsBottomSheet(Builder builder) {
        // Delegating to the context constructor inflates and binds the views before setUpUi uses
        // them.
        this(builder.mContext);
        mFileSystemItem = builder.mFileSystemItem;
        mOnOptionClickListener = builder.mOnOptionClickListener;
        setUpUi();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields left unset stay null; build does not check them.
     */
    public static final class Builder {
        private Context mContext;
        private FileSystemItem mFileSystemItem;
        private OnOptionClickListener mOnOptionClickListener;

        private Builder() {
        }

        public Builder withContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder withFileSystemItem(FileSystemItem val) {
            mFileSystemItem = val;
            return this;
        }

        public Builder withOnOptionClickListener(OnOptionClickListener val) {
            mOnOptionClickListener = val;
            return this;
        }

        public OptionsBottomSheet build() {
            return new OptionsBottomSheet(this);
        }
    }
}
