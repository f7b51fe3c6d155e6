/*
 * Carries the result string of a password reset call, mapped from the JSON key result, and passes
 * between Android components as a Parcelable. Both constructors hand null to the RootObject
 * parent, and withResult is the chaining form of setResult.
 */
package com.zalnenor.opendrive.network.pojo.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnenor.opendrive.network.RootObject;

public class ForgotPasswordResponse extends RootObject implements Parcelable {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ForgotPasswordResponse withResult(String result) {
        this.result = result;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null result survives the round trip;
        // createFromParcel must read it back with readValue in the same slot.
        dest.writeValue(result);
    }

    public ForgotPasswordResponse() {
        super(null);
    }

    public ForgotPasswordResponse(String result) {
        super(null);
        this.result = result;
    }

    public static final Parcelable.Creator<ForgotPasswordResponse> CREATOR = new Parcelable.Creator<ForgotPasswordResponse>() {
        @Override
        public ForgotPasswordResponse createFromParcel(Parcel source) {
            ForgotPasswordResponse obj = new ForgotPasswordResponse();
            // Only result travels through the parcel, and the object itself comes from the no-arg
            // constructor.
            obj.result = (String) source.readValue(String.class.getClassLoader());
            return obj;
        }

        @Override
        public ForgotPasswordResponse[] newArray(int size) {
            return new ForgotPasswordResponse[size];
        }
    };

    @Override
    public String toString() {
        // Creates a new Gson on every call and renders this object as JSON text.
        return new Gson().toJson(this);
    }
}
