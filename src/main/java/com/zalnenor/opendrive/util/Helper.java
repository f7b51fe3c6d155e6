/*
 * Static helpers with no shared state. They check strings, lists and emails, show and hide the
 * soft keyboard through InputMethodManager, and format file sizes, dates, camera file names and
 * wrapped text. They also prepare MaterialDialog builders for confirmations and password prompts,
 * and read the API URL from a system property. Finally they dump Cursor rows as text and map file
 * extensions to drawables. Only dumpCursor relies on another member here: it calls dumpCurrentRow
 * for each row.
 */
package com.zalnenor.opendrive.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Helper {

    /**
     * This method checks if string is valid, or not.
     *
     * @param s editable string.
     * @return true if editable string is valid, false if editable string is invalid.
     */
    public static boolean checkIfStringIsValid(final String s) {
        // Rejects null, text that is blank after trimming, and the literal text "null"; for
        // example "  " and "null" give false, while " a " gives true.
        return (s != null && !s.trim().isEmpty() && !"null".equals(s) && !s.equals(null));
    }

    public static boolean checkIfStringIsValid(EditText editText) {
        // Reads the field's current text without trimming it and applies the same rules as the
        // String overload.
        final String s = editText.getText().toString();
        return (s != null && !s.trim().isEmpty() && !"null".equals(s) && !s.equals(null));
    }

    public static boolean checkIfListIsValid(final List list) {
        // True only for a non-null list with at least one element.
        return (list != null && !list.isEmpty());
    }

    public static boolean checkIfEmailIsValid(final String email) {
        // Null, blank and "null" input is rejected before the pattern runs, so the matcher is
        // never given null.
        if (!checkIfStringIsValid(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * This method hides the virtual keyboard.
     * As a parameters there must be android view and context.
     *
     * @param v       android view
     * @param context context
     */
    public static void hideKeyboard(View v, Context context) {

        // Only a null context is guarded here; the other overload also checks the view.
        if (context == null) {
            return;
        }

        // The window token of v identifies which window the input method should hide the keyboard
        // from.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, View v) {

        // Returns quietly if either argument is null, so callers may pass an unattached view.
        if (context == null || v == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // The decor view of the activity window supplies the token, so no particular focused view
        // is needed.
        View view = activity.getWindow().getDecorView();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    public static String getEditTextContent(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Divides by the largest power of 1024 that fits and keeps two decimals; for example, 1536
     * falls in the KB branch, 1536 / 1024 = 1.5, giving "1.50 KB". Values of 1024^4 and above all
     * use TB, and negative values fall into the B branch unchanged.
     */
    public static String getHumanReadableFileSize(double bytes) {

        String suffix;

        if (bytes < 1024.0) {
            suffix = "B";
        } else if (bytes >= 1024.0 && bytes < 1048576.0) {
            bytes /= 1024.0;
            suffix = "KB";
        } else if (bytes >= 1048576.0 && bytes < 1073741824.0) {
            bytes /= 1048576.0;
            suffix = "MB";
        } else if (bytes >= 1073741824.0 && bytes < 1099511627776.0) {
            bytes /= 1073741824.0;
            suffix = "GB";
        } else {
            bytes /= 1099511627776.0;
            suffix = "TB";
        }

        // Locale.ENGLISH forces a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2f", bytes) + " " + suffix;
    }

    public static String getHumanReadableDate(long dateUnixTimestamp) {

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // The argument is in seconds, so it is scaled to milliseconds; for example, 86400 becomes
        // 86,400,000 ms, one day after the epoch, then shown in the device locale's medium date
        // style.
        calendar.setTimeInMillis(dateUnixTimestamp * 1000L);
        return dateFormat.format(calendar.getTime());
    }

    public static String getDateTimeForCameraImageFile() {

        // The name is "CAM-", the current date as yyyyMMdd, "-", then the first five characters of
        // a random UUID, so two images taken on the same day still get different names.
        return "CAM-"
                + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTimeInMillis())
                + "-"
                + UUID.randomUUID().toString().substring(0, 5);
    }

    public static String surroundWithDoubleQuotes(String value) {

        // A null value is concatenated as the text "null" inside the quotes.
        return "\"" + value + "\"";
    }

    public static String surroundWithBoldTags(String value) {

        return "<b>" + value + "</b>";
    }

    /**
     * Builds multi-line debug text with the entry's class simple name, name and id, followed by a
     * separator line.
     */
    public static String printBackstackEntry(FragmentManager.BackStackEntry backStackEntry) {
        StringBuilder sb = new StringBuilder();
        sb.append("backStackEntry.getClass() ").append(backStackEntry.getClass().getSimpleName()).append("\n");
        sb.append("backStackEntry.getName() ").append(backStackEntry.getName()).append("\n");
        sb.append("backStackEntry.getId() ").append(backStackEntry.getId()).append("\n");
        sb.append("--------------------------").append("\n");
        return sb.toString();
    }

    /**
     * Gives a base builder that back presses and outside touches cannot dismiss; callers add the
     * content and buttons.
     */
    public static MaterialDialog.Builder getThemedDialogBuilder(Context context) {

        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false);
    }

    /**
     * Repeats the non-cancelable settings of getThemedDialogBuilder rather than calling it, so
     * changing one does not change the other.
     */
    public static MaterialDialog.Builder getLogoutDialogBuilder(Context context) {

        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.are_you_sure_logout)
                .positiveText(R.string.logout)
                .negativeText(R.string.cancel);
    }

    /**
     * Colours the title and the positive button with R.color.ruddy, and adds the deletion reasons
     * from an array resource as list items.
     */
    public static MaterialDialog.Builder getDeleteAccountDialogBuilder(Context context) {

        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .titleColorRes(R.color.ruddy)
                .title(R.string.delete_account)
                .content(R.string.delete_account_description)
                .positiveText(R.string.delete_permanently)
                .positiveColorRes(R.color.ruddy)
                .negativeText(R.string.cancel)
                .items(R.array.delete_user_reasons);
    }

    public static MaterialDialog.Builder getDeleteOfflineFilesDialog(Context context) {

        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.all_offline_files)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel);
    }

    /**
     * Unlike the confirmations above, it leaves cancel behaviour at the library default; the
     * caller supplies the input handling.
     */
    public static MaterialDialog.Builder getDeleteUserPasswordDialog(Context context) {

        return new MaterialDialog.Builder(context)
                .title(R.string.password_for_delete_user)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.delete_permanently)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.ruddy)
                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public static MaterialDialog.Builder getSecureFolderPasswordDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .title(R.string.password_for_secured_folder)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Shows its prompt as content rather than as a title, unlike the other two password dialogs.
     */
    public static MaterialDialog.Builder getInitSecureFolderPasswordDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.set_password_for_secured_folder)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Parses the API base URL (system property "api.url", else the default below). The authority
     * is the host plus any port; null is returned only if parsing fails.
     */
    public static String getApiUrlAuthority(){
        try {
            // The property is read on every call, so a changed value applies to the next call.
            URL url = new URL(System.getProperty("api.url", "https://api.filevault.example/"));
            return url.getAuthority();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the protocol of the API base URL ("https" for the default).
     */
    public static String getApiProtocol(){
        try {
            // Uses the same property and default as getApiUrlAuthority, but parses the URL
            // separately.
            URL url = new URL(System.getProperty("api.url", "https://api.filevault.example/"));
            return url.getProtocol();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The negative button disables auto backup and is coloured as a destructive action.
     */
    public static MaterialDialog.Builder getAutoBackupDialog(Context context) {

        return new MaterialDialog.Builder(context)
                .title(R.string.auto_backup)
                .content(R.string.auto_backup_dialog_description)
                .positiveText(R.string.select_folder)
                .negativeText(R.string.disable_auto_backup)
                .negativeColorRes(R.color.ruddy);
    }

    /**
     * Returns an already built dialog, the only one here with its own handler: the login button
     * calls App.get().clearDataAndRestartApplication(), and the dialog cannot be dismissed any
     * other way.
     */
    public static MaterialDialog getUnathorizedStatusDialog(Context context) {

        return new MaterialDialog.Builder(context)
                .title(R.string.unauthorized_access)
                .content(R.string.session_expired_login_continue)
                .positiveText(R.string.login)
                .onPositive((dialog, which) -> App.get().clearDataAndRestartApplication())
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
    }

    public static String dumpCursor(Cursor cursor) {
        StringBuilder builder = new StringBuilder();
        // Returns an empty string for a null cursor or one with no rows, because moveToFirst is
        // false when there are no rows.
        if (cursor != null && cursor.moveToFirst()) {
            int oldPosition = cursor.getPosition();
            // Moving to -1 makes the first moveToNext land on row 0, so every row is dumped.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
                builder.append(dumpCurrentRow(cursor));
            // Puts the cursor back at the position recorded after moveToFirst.
            cursor.moveToPosition(oldPosition);
        }

        return builder.toString();
    }

    private static String dumpCurrentRow(Cursor cursor) {
        String[] cols = cursor.getColumnNames();
        StringBuilder builder = new StringBuilder();

        // Each row is written as its position, then one "name=value" line per column inside
        // braces.
        builder.append(cursor.getPosition()).append(" {\n");
        for (int i = 0, n = cols.length; i < n; ++i) {
            String value;
            try {
                // getString throws SQLiteException when a column's value cannot be read as text; a
                // placeholder replaces the value so the dump continues.
                value = cursor.getString(i);
            } catch (SQLiteException e) {
                // assume that if the getString threw this exception then the column is not
                // representable by a string, e.g. it is a BLOB.
                value = "<unprintable>";
            }

            builder.append("   ").append(cols[i]).append('=').append(value).append("\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

    public static void showKeyboard(EditText v) {
        // An already focused field returns early, so this call does not toggle its keyboard.
        if (v.hasFocus()) {
            return;
        }

        v.requestFocus();

        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown;
        // focus was requested just before.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static int getThumbnailResourceId(Context context, String extension){
        // Looks up a drawable named "ic_ext_" plus the extension as given, for example "pdf" to
        // ic_ext_pdf. getIdentifier returns 0 when there is no match, which selects the generic
        // icon.
        int identifier = context.getResources().getIdentifier("ic_ext_" + extension, "drawable", App.get().getApplicationContext().getPackageName());
        if (identifier == 0){
            identifier = R.drawable.ic_ext_generic;
        }
        return identifier;
    }
}
