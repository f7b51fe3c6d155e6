/*
 * Shows a swipeable gallery over the file list held in FragmentFileSystemListing.FILES, opened at
 * the file whose id was passed in. extractArguments reads that id and copies the shared list. Each
 * onStart wraps the copy into FileSystemItems and looks up the chosen file, then either shows a
 * go-back error dialog or builds the pager. Toolbar titles are posted as EventGalleryToolbarTitle
 * on App.eventBus, first for the chosen file and then for each selected page.
 */
package com.zalnenor.opendrive.fragments.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.GalleryPagerAdapter;
import com.zalnenor.opendrive.events.EventGalleryToolbarTitle;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.views.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends ParentFragment {

    @BindView(R.id.gallery_viewpager)
    GalleryViewPager mGalleryViewPager;
    private GalleryPagerAdapter mGalleryPagerAdapter;

    /* fragment arguments */

    private String mFileId;

    /* data */

    private List<FileSystemItem> fileSystemItems;
    private FileSystemItem currentFile;
    /**
     * mFileList and fileSystemItems hold the same files in the same order, so a pager position
     * indexes both lists.
     */
    private List<File> mFileList;

    /**
     * The id is stored under ARGS_FILE_ID, which extractArguments reads back.
     */
    public static GalleryFragment newInstance(String fileId) {
        Bundle args = new Bundle();
        args.putString("ARGS_FILE_ID", fileId);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public String provideToolbarTitle() {
        return null;
    }

    @Override
    public void setScreenName() {
        /* empty */
    }

    @Override
    public void setViewBehaviour() {
        /* empty */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the action bar again and lays the window out behind the system bars; these layout
        // flags on their own hide neither bar.
        showSystemUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchFileData();
        // A null currentFile means no listed file has matched the passed id, for example when the
        // list is empty, and the dialog only offers to go back.
        if (currentFile == null) {
            Helper.getThemedDialogBuilder(fragmentContext)
                    .title(getString(R.string.error))
                    .content(getString(R.string.file_not_found))
                    .positiveText(getString(R.string.go_back))
                    .onPositive((dialog, action) -> requireActivity().onBackPressed())
                    .build()
                    .show();
        } else {
            App.eventBus.post(EventGalleryToolbarTitle.newBuilder()
                    .withTitle(currentFile.getText())
                    .build()
            );

            mGalleryPagerAdapter = new GalleryPagerAdapter(
                    Glide.with(fragmentContext),
                    mFileList
            );

            // The listener of an earlier start is dropped, so each page change posts one title.
            mGalleryViewPager.clearOnPageChangeListeners();
            mGalleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    performPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    /* empty */
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    /* empty */
                }
            });

            mGalleryViewPager.setAdapter(mGalleryPagerAdapter);
            // Keeps two pages on each side of the visible one alive, so neighbouring images stay
            // loaded while swiping.
            mGalleryViewPager.setOffscreenPageLimit(2);

            final int position = getCurrentFilePosition();
            mGalleryViewPager.setCurrentItem(position);
            // setCurrentItem(0) on a freshly set adapter leaves the page unchanged, so no
            // onPageSelected fires and the title is posted here by hand. Opening the third file
            // instead gives position 2, and the pager's move lets the listener post its name.
            if (position == 0) {
                performPageSelected(0);
            }
        }
    }

    /**
     * Uses the File's name at that position, so the position must lie within mFileList.
     */
    private void performPageSelected(int position) {
        App.eventBus.post(EventGalleryToolbarTitle
                .newBuilder()
                .withTitle(mFileList.get(position).getName())
                .build());
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        mFileId = getArguments().getString("ARGS_FILE_ID");
        // A copy is taken so later changes to the shared static list cannot shift the pager's
        // positions.
        mFileList = new ArrayList<>(FragmentFileSystemListing.FILES);
    }

    private void fetchFileData() {
        fileSystemItems = new ArrayList<>(parseListingResponse(mFileList));
        initCurrentFile();
    }

    /**
     * Wraps each File in order, so item i matches file i; an empty input gives an empty list.
     */
    private List<FileSystemItem> parseListingResponse(List<File> files) {
        List<FileSystemItem> fileSystemItems = new ArrayList<>();
        int i = 0;
        while (i < files.size()) {
            FileSystemItem fileSystemItem = new FileSystemItem(files.get(i));
            fileSystemItems.add(fileSystemItem);
            i++;
        }
        return fileSystemItems;
    }

    private void initCurrentFile() {
        for (FileSystemItem item : fileSystemItems) {
            // The first item with a matching id wins, and a null mFileId matches nothing.
            if (item.getId().equals(mFileId)) {
                currentFile = item;
                break;
            }
        }
    }

    private int getCurrentFilePosition() {
        for (int i = 0; i < fileSystemItems.size(); i++) {
            if (fileSystemItems.get(i).getId().equals(currentFile.getId())) {
                return i;
            }
        }
        // Falls back to the first page when no item carries currentFile's id.
        return 0;
    }

    private void showSystemUI() {
        ((AppCompatActivity) requireActivity()).getDelegate().getSupportActionBar().show();
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
