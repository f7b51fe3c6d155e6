/*
 * Builds the settings screen after fetching account info over the network. setupData creates the
 * item list and starts the request, and the success callback fills the list with headers, account
 * values, action rows and a version line, then hands it to a RecyclerView adapter. The adapter
 * calls onSettingsClick with the constant of a clicked row. Actions go through dialogs to
 * LogoutManager, whose callbacks hide the SETTINGS progress indicator. For logout or account
 * deletion they also clear stored preferences, finish the activity and restart the app. onDestroy
 * cancels the pending request, and activity results are forwarded to FileHelper for the
 * download-folder picker.
 */
package com.zalnenor.opendrive.fragments.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.AutoBackupActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.SettingsAdapter;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.LogoutManager;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoRequest;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.pojo.SettingsItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.Progress;
import com.zalnenor.opendrive.util.SettingsCommunicator;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends ParentFragment implements SettingsCommunicator {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.root)
    LinearLayout mRoot;

    /**
     * The adapter is given this same list instance, so populateSettingItems clears and refills it
     * in place instead of replacing it.
     */
    private List<SettingsItem> mSettingsItems;
    SettingsAdapter mAdapter;
    /**
     * Kept so onDestroy can cancel it and both callbacks can see that it was canceled.
     */
    Call<GetAccountInfoResponse> mGetAccountInfoRequest;

    @Override
    public void setScreenName() {

    }

    @Override
    public void setViewBehaviour() {

    }

    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        // The list must exist before loadData's callback runs, because populateSettingItems calls
        // clear and add on it.
        mSettingsItems = new ArrayList<>();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Canceling keeps a late response from touching views after the fragment is gone; the
        // callbacks check isCanceled and return early.
        if(null != mGetAccountInfoRequest)
            mGetAccountInfoRequest.cancel();
        super.onDestroy();
    }

    private void loadData() {
        // Progress key SETTINGS must match the hideProgress(Progress.SETTINGS) call on every
        // outcome, or the indicator stays on screen.
        App.get().showProgress(Progress.SETTINGS);

        // Session id and user name are read from the stored login response, so a login response
        // must already be saved when this screen opens.
        mGetAccountInfoRequest = ProxyService.getAccountInfo(
                GetAccountInfoRequest.newBuilder()
                        .withSessionId(App.prefs.getLoginResponse().getSessionID())
                        .withAccessEmail(App.prefs.getLoginResponse().getUserName()).build());
        mGetAccountInfoRequest.enqueue(new Callback<GetAccountInfoResponse>() {
            @Override
            public void onResponse(Call<GetAccountInfoResponse> call, Response<GetAccountInfoResponse> response) {
                // The indicator is hidden before the cancel check, so it also clears when the
                // fragment was destroyed mid-request.
                App.get().hideProgress(Progress.SETTINGS);
                // Checks both the call handed to the callback and the field, so a cancel through
                // either reference stops further UI work.
                if(call.isCanceled() || (null != mGetAccountInfoRequest && mGetAccountInfoRequest.isCanceled()))
                    return;

                if (response.isSuccessful()) {
                    populateSettingItems(response.body());
                    mRoot.setVisibility(View.VISIBLE);
                } else {
                    // A 401 response shows no toast and leaves the root hidden; other error codes
                    // show the parsed error body.
                    if(401 != response.code())
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(response.errorBody()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetAccountInfoResponse> call, Throwable t) {
                App.get().hideProgress(Progress.SETTINGS);
                if(call.isCanceled() || (null != mGetAccountInfoRequest && mGetAccountInfoRequest.isCanceled()))
                    return;

                // Network or parsing failures produce a toast from the throwable but leave the
                // root hidden.
                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The order of the add calls is the display order. The type value selects the adapter's row
     * kind: 0 for the account, files and options group titles, 1 for rows showing a fetched
     * account value, 2 for rows whose constant onSettingsClick handles, and 3 for the version
     * line.
     */
    private void populateSettingItems(GetAccountInfoResponse getAccountInfoResponse) {
        // For example, getVersionInfo returning "2.0-14" is inserted into the version format
        // string; if the package lookup fails, an empty string is inserted.
        String version = String.format(findString(R.string.version), getVersionInfo());
        String email = getAccountInfoResponse.getEmail();
        String plan = getAccountInfoResponse.getUserPlan();
        // The used storage arrives as a double and is turned into a readable size string by
        // Helper.
        String spaceUsed = Helper.getHumanReadableFileSize(getAccountInfoResponse.getStorageUsedAsDouble());

        // Clearing first keeps a second call from appending a duplicate set of rows.
        mSettingsItems.clear();

        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.account))
                .build());
        // onSettingsClick has no case for "email", "space_used" or "plan", so clicks on these rows
        // fall through the switch with no action.
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.email))
                .withConstant("email")
                .withDescription(email)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.space_used))
                .withConstant("space_used")
                .withDescription(spaceUsed)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.plan))
                .withConstant("plan")
                .withDescription(plan)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.files))
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.delete_offline_files))
                .withDescription(getString(R.string.delete_locally_cached_files))
                .withConstant("delete_offline_files")
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.change_downloads_destination))
                .withConstant("change_download_destination")
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.auto_backup_folders))
                .withConstant("auto_backup_folder")
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.options))
                .build());

        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.log_out))
                .withConstant("logout")
                .build());

        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.delete_account))
                .withConstant("delete_account")
                .build());

        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(3)
                .withTitle(version)
                .build());

        // Runs only after the list is complete, so the adapter is built over the full set of rows.
        setupRecyclerView();
    }

    /**
     * Creates a new adapter and layout manager on each call, replacing whatever the recycler view
     * held.
     */
    private void setupRecyclerView() {
        mAdapter = new SettingsAdapter(mSettingsItems, SettingsFragment.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public String provideToolbarTitle() {
        return "Settings";
    }

    /**
     * A null constant would make the string switch throw a NullPointerException, and any unmatched
     * constant does nothing.
     */
    @Override
    public void onSettingsClick(String constant) {
        switch (constant) {
            case "logout":
                showLogoutDialog();
                break;
            case "delete_account":
                showDeleteAccountDialog();
                break;
            case "delete_offline_files":
                showDeleteOfflineFilesDialog();
                break;
            case "change_download_destination":
                // The picker's result comes back through onActivityResult, which forwards it to
                // FileHelper.
                FileHelper.with(requireActivity().getApplicationContext()).displayDefaultDirectoryPicker(this);
                break;
            case "auto_backup_folder":
                Intent intent = new Intent(fragmentContext, AutoBackupActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Joins versionName and versionCode with a dash; for example, "2.0" and 14 give "2.0-14". It
     * returns an empty string if this package cannot be looked up.
     */
    private String getVersionInfo() {
        try {
            PackageInfo pInfo = fragmentContext.getPackageManager().getPackageInfo(fragmentContext.getPackageName(), 0);
            return pInfo.versionName + "-" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showLogoutDialog() {
        // On confirmation LogoutManager runs the logout; its callback then asks whether to delete
        // offline files, and that dialog ends with a restart either way.
        Helper
                .getLogoutDialogBuilder(fragmentContext)
                .onPositive((dialog, which) -> {
                    LogoutManager
                            .newBuilder()
                            .withContext(fragmentContext)
                            .withLogoutCallback(() -> {
                                showDialogForFilesDeletionPostLogout();
                                App.get().hideProgress(Progress.SETTINGS);
                            }).build().start();
                })
                .build()
                .show();
    }

    /**
     * The input callback is empty because the password is read from the edit field only when the
     * positive button is pressed; reason is passed unchanged to deleteUserAccount.
     */
    private void showDeleteAccountPasswordDialog(int reason) {
        Helper.getDeleteUserPasswordDialog(fragmentContext)
                .input("", "", false, (dialog, input) -> {
                })
                .onPositive((dialog, which) -> {
                    deleteUserAccount(dialog.getInputEditText().getEditableText().toString(), reason);
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    private void showDeleteAccountDialog() {
        Helper.getDeleteAccountDialogBuilder(fragmentContext)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> {
                    if (position < 0) {
                        //No reason selected, ask again
                        Toast.makeText(fragmentContext, R.string.delete_select_reason_to_proceed, Toast.LENGTH_SHORT).show();
                        showDeleteAccountDialog();
                    } else {
                        //Show the password dialog to continue with the process
                        showDeleteAccountPasswordDialog(position + 1);
                    }
                    return true;
                })
                .build()
                .show();
    }

    private void showDeleteOfflineFilesDialog() {
        Helper.getDeleteOfflineFilesDialog(fragmentContext)
                .onPositive((dialog, which) -> {
                    // false means the cache is cleared without finishing the activity or
                    // restarting the app.
                    deleteOfflineFiles(false);
                    dialog.dismiss();
                }).build().show();
    }

    /**
     * The dialog cannot be canceled, so the user must pick a button. Both buttons clear
     * preferences, finish the activity and restart the app; only the positive button deletes
     * offline files first.
     */
    private void showDialogForFilesDeletionPostLogout() {
        new MaterialDialog.Builder(fragmentContext)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.do_you_wish_to_delete_files)
                .positiveText(R.string.delete)
                .onPositive((dialog, which) -> {
                    FileProvider.with(fragmentContext).deleteAppOfflineFiles();
                    App.prefs.clearData();
                    dialog.dismiss();
                    requireActivity().finish();
                    App.get().restartApplication(getActivity());
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    App.prefs.clearData();
                    dialog.dismiss();
                    requireActivity().finish();
                    App.get().restartApplication(getActivity());
                })
                .build()
                .show();
    }

    /**
     * onAccountDelete clears preferences and restarts the app; onAccountFail shows the
     * incorrect-password message whatever caused the failure.
     */
    private void deleteUserAccount(String password, int reason) {
        LogoutManager
                .newBuilder()
                .withContext(fragmentContext)
                .withPassword(password)
                .withDeleteReason(reason)
                .withDeleteAccountCallback(new LogoutManager.DeleteAccountCallback() {
                    @Override
                    public void onAccountDelete() {
                        App.prefs.clearData();
                        App.get().hideProgress(Progress.SETTINGS);
                        requireActivity().finish();
                        App.get().restartApplication(getActivity());
                    }

                    @Override
                    public void onAccountFail() {
                        App.get().hideProgress(Progress.SETTINGS);
                        Toast.makeText(fragmentContext, R.string.password_not_correct, Toast.LENGTH_SHORT).show();
                    }
                }).build().start();
    }

    /**
     * With hardExit true the activity is finished and the app restarted once the cache is cleared;
     * the only caller here passes false.
     */
    private void deleteOfflineFiles(boolean hardExit) {
        LogoutManager
                .newBuilder()
                .withContext(fragmentContext)
                .withClearCacheCallback(() -> {
                    App.get().hideProgress(Progress.SETTINGS);
                    if(hardExit) {
                        requireActivity().finish();
                        App.get().restartApplication(getActivity());
                    }
                }).build().start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded, so FileHelper receives the directory picker's choice started
        // from onSettingsClick.
        FileHelper.with(requireActivity().getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }


}
