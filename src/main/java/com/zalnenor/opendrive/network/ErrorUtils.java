/*
 * Turns failed server responses and network exceptions into text to show the user. Server error
 * bodies are parsed as JSON for a message or code, and exceptions are described by their class and
 * message. When the device has no active network, a connection hint is given instead.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ErrorUtils {

    /**
     * Reads the error body once, parses it into RootObject, and returns its message if valid, or
     * else the unknown-error text plus the error code.
     */
    public static String parseError(ResponseBody response) {
        String json = null;

        try {
            json = response.string();
            Gson gson = new Gson();

            RootObject errorResponse = gson.fromJson(json, RootObject.class);

            if (Helper.checkIfStringIsValid(errorResponse.getError().getMessage()))
                return errorResponse.getError().getMessage();
            else
                return App.get().getString(R.string.error_unknown) + " " + errorResponse.getError().getCode();
        } catch (IOException e) {
            // A failed body read falls back to the Throwable overload with its cause; a null cause
            // yields only the unknown-error text.
            return parseError(e.getCause());
        } catch (JsonSyntaxException | IllegalStateException jsonSyntaxException) {
            // A body that is not the expected JSON is shown raw after the unknown-error text.
            return parseErrorGeneric(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Other failures, such as a missing error object, show the raw body if it was read, or
            // else fall back to the cause.
            if (json != null) {
                return parseErrorGeneric(json);
            } else {
                return parseError(e.getCause());
            }
        }
    }

    public static String parseError(Throwable throwable) {
        if (throwable != null) {
            // Connectivity is checked first, so any exception while offline gives the same
            // connection message.
            if (!isConnected())
                return "Please check your internet connection.";
            else
                return App.get().getString(R.string.error_unknown) + " "
                        + throwable.getClass().getSimpleName() + "\n\n" + throwable.getMessage();
        } else {
            return App.get().getString(R.string.error_unknown);
        }
    }

    public static String parseErrorGeneric(String json) {
        return App.get().getString(R.string.error_unknown) + " " + json;
    }

    /**
     * True when there is an active network that is connected or connecting.
     */
    private static boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
