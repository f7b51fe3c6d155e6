/*
 * Logs analytics events for failed downloads and uploads and for streaming start, finish and
 * failure through App.get().logCustomFirebaseEvent. Each method builds a Bundle with the same five
 * keys, all taken from string resources: user email, file name, file size, a fixed "N/A" folder id
 * and a description. Event names also come from string resources, so changing a resource value
 * changes what gets logged. Each call reads App.prefs.getLoginResponse(), so a login response must
 * be stored before any event is logged.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.os.Bundle;

import com.zalnenor.opendrive.R;

import java.text.DecimalFormat;

public class CustomEventUtil {


    /**
     * Every method is static, so this object holds no state.
     */
    public CustomEventUtil() {
    }

    /**
     * The size is logged exactly as passed, so callers supply it already formatted.
     */
    public static void eventDownloadFailed(String fileName, String description, String fileSize, Context context) {

        Bundle params = new Bundle();
        // The user name from the stored login response is sent under the user-email key.
        params.putString(context.getResources().getString(R.string.user_email), App.prefs.getLoginResponse().getUserName());
        params.putString(context.getResources().getString(R.string.file_name), fileName);
        params.putString(context.getResources().getString(R.string.file_size), fileSize);
        params.putString(context.getResources().getString(R.string.folder_id), "N/A");
        params.putString(context.getResources().getString(R.string.description), description);
        App.get().logCustomFirebaseEvent(context.getResources().getString(R.string.download_failed), params);
    }

    public static void eventUploadFailed(String fileName, String description, String fileSize, Context context) {

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.user_email), App.prefs.getLoginResponse().getUserName());
        params.putString(context.getResources().getString(R.string.file_name), fileName);
        // Unlike the other events, fileSize here must be a decimal byte count; parseLong throws
        // NumberFormatException on anything else.
        params.putString(context.getResources().getString(R.string.file_size), convertSizeToString(Long.parseLong(fileSize)));
        params.putString(context.getResources().getString(R.string.folder_id), "N/A");
        params.putString(context.getResources().getString(R.string.description), description);
        App.get().logCustomFirebaseEvent(context.getResources().getString(R.string.upload_failed), params);
    }

    public static void eventStreamInitialized(String fileName, String fileSize, Context context) {

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.user_email), App.prefs.getLoginResponse().getUserName());
        params.putString(context.getResources().getString(R.string.file_name), fileName);
        params.putString(context.getResources().getString(R.string.file_size), fileSize);
        params.putString(context.getResources().getString(R.string.folder_id), "N/A");
        // The description is a fixed resource string, not caller text.
        params.putString(context.getResources().getString(R.string.description), context.getResources().getString(R.string.streaming_initialized));
        App.get().logCustomFirebaseEvent(context.getResources().getString(R.string.streaming_initialization), params);
    }

    public static void eventStreamFinished(String fileName, String fileSize, Context context) {

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.user_email), App.prefs.getLoginResponse().getUserName());
        params.putString(context.getResources().getString(R.string.file_name), fileName);
        params.putString(context.getResources().getString(R.string.file_size), fileSize);
        params.putString(context.getResources().getString(R.string.folder_id), "N/A");
        params.putString(context.getResources().getString(R.string.description), context.getResources().getString(R.string.streaming_finished));
        // The streaming_finished resource serves here as both the description value and the event
        // name.
        App.get().logCustomFirebaseEvent(context.getResources().getString(R.string.streaming_finished), params);
    }

    public static void eventStreamFailed(String fileName, String description, String fileSize, Context context) {

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.user_email), App.prefs.getLoginResponse().getUserName());
        params.putString(context.getResources().getString(R.string.file_name), fileName);
        params.putString(context.getResources().getString(R.string.file_size), fileSize);
        params.putString(context.getResources().getString(R.string.folder_id), "N/A");
        params.putString(context.getResources().getString(R.string.description), description);
        App.get().logCustomFirebaseEvent(context.getResources().getString(R.string.streaming_failed), params);
    }

    /**
     * Strictly above 1048576 bytes gives megabytes with one decimal, so 1572864 becomes "1.5 MB".
     * Otherwise integer division gives whole kilobytes, so 1048576 becomes "1024 KB", 1536 becomes
     * "1 KB" and 500 becomes "0 KB".
     */
    private static String convertSizeToString(long size) {
        if (size > 1024 * 1024) {
            DecimalFormat format = new DecimalFormat("0.0");
            return format.format(size / (1024.0 * 1024)) + " MB";
        } else {
            return (size / 1024) + " KB";
        }
    }

}
