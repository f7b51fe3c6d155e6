/*
 * Holds a string read from the JSON Data key and decodes it as hexadecimal text into bytes. Two
 * hex digits make one byte, with the high digit first. convertDataToBytearray and
 * convertDataToByteBuffer run the same decoding loop, and getDataAsUnsigned builds on the array
 * form. Instances pass between Android components as a Parcelable that carries only that one
 * string.
 */
package com.zalnenor.opendrive.network.pojo.securefolders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SecureFolderAuthResponse implements Parcelable {

    @SerializedName("Data")
    @Expose
    private final String data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
    }

    /**
     * Reads back the single string written by writeToParcel, so the two methods must stay in step
     * if a field is added.
     */
    protected SecureFolderAuthResponse(Parcel in) {
        this.data = in.readString();
    }

    public static final Parcelable.Creator<SecureFolderAuthResponse> CREATOR = new Parcelable.Creator<SecureFolderAuthResponse>() {
        @Override
        public SecureFolderAuthResponse createFromParcel(Parcel source) {
            return new SecureFolderAuthResponse(source);
        }

        @Override
        public SecureFolderAuthResponse[] newArray(int size) {
            return new SecureFolderAuthResponse[size];
        }
    };

    public String getData() { return data; }

    /**
     * Expects an even number of hex digits: "7f0a" yields {0x7F, 0x0A}. Null data throws at
     * data.length(). The local array shadows the field, which is why the string is reached through
     * this.data.
     */
    public byte[] convertDataToBytearray() {
        int len = data.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(this.data.charAt(i), 16) << 4)
                    + Character.digit(this.data.charAt(i+1), 16));
        }
        return data;
    }

    public ByteBuffer convertDataToByteBuffer() {
        int len = data.length();
        ByteBuffer byteBuffer = ByteBuffer.allocate(len / 2);
        // Byte order only affects later multi-byte reads such as getInt; the single-byte put calls
        // below ignore it.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < len; i += 2) {
            byteBuffer.put((byte) ((Character.digit(this.data.charAt(i), 16) << 4)
                    + Character.digit(this.data.charAt(i+1), 16)));
        }
        // Returned without flip, so position equals limit, and a reader must call flip or rewind
        // first.
        return byteBuffer;
    }

    /**
     * Decodes through convertDataToBytearray and prints each byte as 0 to 255 followed by a space,
     * so "ff01" gives "255 1 " with a trailing space.
     */
    public String getDataAsUnsigned() {

        StringBuilder sb = new StringBuilder();

        byte[] data = convertDataToBytearray();

        for (byte b : data) {
            sb.append(unsignedToBytes(b));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Masks to the low eight bits, so the signed byte -1 becomes 255 and -128 becomes 128.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }
}
