/*
 * Maps the SessionID, UserName and Active2FA keys of a login reply to read-only fields, and passes
 * the result between Android components as a Parcelable. The three values are written and read in
 * one fixed order, and toString renders the object as JSON.
 */
package com.zalnenor.opendrive.network.pojo.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalnenor.opendrive.network.RootObject;

public class LoginResponse extends RootObject implements Parcelable {

    @SerializedName("SessionID")
    private String sessionID;
    @SerializedName("UserName")
    private String userName;
    /**
     * Kept as a String, so callers compare its text rather than testing a boolean.
     */
    @SerializedName("Active2FA")
    private String active2fa;

    public String getSessionID() {
        return sessionID;
    }

    public String getUserName() {
        return userName;
    }

    public String getActive2fa() {
        return active2fa;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order sessionID, userName, active2fa must match createFromParcel exactly; because
        // all three are strings, swapping two would silently exchange their values.
        dest.writeValue(this.sessionID);
        dest.writeValue(this.userName);
        dest.writeValue(this.active2fa);
    }

    /**
     * Used by CREATOR, which assigns the fields directly after construction.
     */
    public LoginResponse() {
        super(null);
    }

    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            LoginResponse obj = new LoginResponse();
            obj.sessionID = (String) source.readValue(String.class.getClassLoader());
            obj.userName = (String) source.readValue(String.class.getClassLoader());
            obj.active2fa = (String) source.readValue(String.class.getClassLoader());
            return obj;
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
