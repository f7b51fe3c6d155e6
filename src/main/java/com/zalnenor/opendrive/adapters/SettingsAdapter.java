/*
 * Shows a list of SettingsItem rows in a RecyclerView, choosing one of four row layouts from each
 * item's getType value. onCreateViewHolder inflates the layout for a type code, and
 * onBindViewHolder reads the type again and casts the holder to match before calling bindData, so
 * the codes in both switches must stay aligned. Every holder extends ParentViewHolder, which binds
 * its views through ButterKnife and fills the title; standard rows forward clicks to the shared
 * SettingsCommunicator with the item's constant.
 */
package com.zalnenor.opendrive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.SettingsItem;
import com.zalnenor.opendrive.util.SettingsCommunicator;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is held by reference, so changes to it appear only after the adapter is
     * notified.
     */
    final List<SettingsItem> mItems;
    final SettingsCommunicator mCommunicator;

    public SettingsAdapter(List<SettingsItem> items, SettingsCommunicator communicator) {
        mItems = items;
        mCommunicator = communicator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 = title, 1 = info, 2 = standard, 3 = version
        switch (viewType) {
            case 0:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_settings_title, parent, false));
            case 1:
                return new InfoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_settings_info, parent, false));
            case 2:
                return new StandardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_settings_standard, parent, false));
            case 3:
                return new VersionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_settings_version, parent, false));
        }

        // Any type code other than 0 to 3 reaches here and gets null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is re-read from the item so each cast below matches the holder created for it;
        // type 0 needs only the base class's title binding.
        switch (getItemViewType(position)) {
            case 0:
                ((ParentViewHolder) holder).bindData(mItems.get(position));
                break;
            case 1:
                ((InfoViewHolder) holder).bindData(mItems.get(position));
                break;
            case 2:
                ((StandardViewHolder) holder).bindData(mItems.get(position));
                break;
            case 3:
                ((VersionViewHolder) holder).bindData(mItems.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code drives both layout and binding; for example an item of type 2
        // gets item_settings_standard and a StandardViewHolder.
        return mItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class TitleViewHolder extends ParentViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class InfoViewHolder extends ParentViewHolder {
        @BindView(R.id.root)
        RelativeLayout mRoot;

        @BindView(R.id.settings_description)
        TextView mDescription;

        InfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SettingsItem settingsItem) {
            super.bindData(settingsItem);

            mDescription.setText(settingsItem.getDescription());
        }
    }

    static class VersionViewHolder extends ParentViewHolder {
        VersionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, unlike its siblings, because clickRoot reads the adapter's mCommunicator.
     */
    class StandardViewHolder extends ParentViewHolder {
        @BindView(R.id.root)
        RelativeLayout mRoot;

        @BindView(R.id.settings_title)
        TextView mTitle;

        @BindView(R.id.settings_description)
        TextView mDescription;

        StandardViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SettingsItem settingsItem) {
            super.bindData(settingsItem);

            // A null description hides the text view so the title sits alone; any non-null text,
            // even empty, shows it.
            if (settingsItem.getDescription() != null) {
                mDescription.setText(settingsItem.getDescription());
                mDescription.setVisibility(View.VISIBLE);
            } else {
                mDescription.setVisibility(View.GONE);
            }

            // The two delete constants get the ruddy title color and every other constant gets
            // accent; the color is set on each bind because a reused holder keeps whatever color
            // it had last.
            if (settingsItem.getConstant().equals("delete_offline_files")) {
                mTitle.setTextColor(mTitle.getResources().getColor(R.color.ruddy));
                mDescription.setText(settingsItem.getDescription());
            } else if (settingsItem.getConstant().equals("delete_account")) {
                mTitle.setTextColor(mTitle.getResources().getColor(R.color.ruddy));
            } else {
                mTitle.setTextColor(mTitle.getResources().getColor(R.color.accent));
            }
        }

        @OnClick({R.id.root})
        void clickRoot() {
            // mSettingsItem is set in bindData, so a click reports the constant of the item most
            // recently bound to this holder.
            mCommunicator.onSettingsClick(mSettingsItem.getConstant());
        }
    }

    /**
     * Constructing any subclass runs ButterKnife.bind, which looks up the binding for the holder's
     * runtime class, so subclass fields are filled before the subclass constructor body runs.
     */
    static abstract class ParentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.settings_title)
        TextView mTitle;

        SettingsItem mSettingsItem;

        public ParentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(SettingsItem settingsItem) {
            mSettingsItem = settingsItem;

            mTitle.setText(settingsItem.getTitle());
        }
    }
}
