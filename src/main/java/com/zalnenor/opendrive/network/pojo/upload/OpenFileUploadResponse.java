/*
 * Carries the server's answer to opening a file upload: a temporary location, three flags and a
 * speed limit. Gson fills these from the JSON keys named in @SerializedName. Every field is a
 * boxed type, so a key missing from the reply leaves it null rather than false or 0. The CREATOR
 * and writeToParcel pair copy the five values through an Android Parcel, and both must walk the
 * fields in the same order.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenFileUploadResponse {

    private static final long serialVersionUID = -6287053822717340863L;

    @Expose
    @SerializedName("TempLocation")
    private String tempLocation;
    /**
     * These are Boolean, not boolean, so a caller that unboxes one directly throws
     * NullPointerException when the server left the key out.
     */
    @Expose
    @SerializedName("RequireCompression")
    private Boolean requireCompression;

    @Expose
    @SerializedName("RequireHash")
    private Boolean requireHash;

    @Expose
    @SerializedName("RequireHashOnly")
    private Boolean requireHashOnly;

    @Expose
    @SerializedName("SpeedLimit")
    private Integer speedLimit;


    public String getTempLocation() {
        return tempLocation;
    }

    public void setTempLocation(String tempLocation) {
        this.tempLocation = tempLocation;
    }

    public Boolean getRequireCompression() {
        return requireCompression;
    }

    public void setRequireCompression(Boolean requireCompression) {
        this.requireCompression = requireCompression;
    }

    public Boolean getRequireHash() {
        return requireHash;
    }

    public void setRequireHash(Boolean requireHash) {
        this.requireHash = requireHash;
    }

    public Boolean getRequireHashOnly() {
        return requireHashOnly;
    }

    public void setRequireHashOnly(Boolean requireHashOnly) {
        this.requireHashOnly = requireHashOnly;
    }

    public Integer getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    public static final Parcelable.Creator<OpenFileUploadResponse> CREATOR = new Parcelable.Creator<OpenFileUploadResponse>() {

        @SuppressWarnings({
                "unchecked"
        })
        public OpenFileUploadResponse createFromParcel(Parcel in) {
            // Reads the five values back in exactly the order writeToParcel wrote them. readValue
            // is untyped, so a swapped order would cast, say, a String to Boolean and throw
            // ClassCastException.
            OpenFileUploadResponse instance = new OpenFileUploadResponse();
            instance.tempLocation = ((String) in.readValue((String.class.getClassLoader())));
            instance.requireCompression = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.requireHash = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.requireHashOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.speedLimit = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public OpenFileUploadResponse[] newArray(int size) {
            return new OpenFileUploadResponse[size];
        }

    };

    /**
     * Each writeValue records a type tag with the value, which lets nulls survive the round trip.
     * A new field must be added here and in createFromParcel at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tempLocation);
        dest.writeValue(requireCompression);
        dest.writeValue(requireHash);
        dest.writeValue(requireHashOnly);
        dest.writeValue(speedLimit);
    }

}
