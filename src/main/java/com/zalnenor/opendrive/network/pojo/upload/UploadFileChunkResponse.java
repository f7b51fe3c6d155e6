/*
 * Gson fills TotalWritten into a primitive long, which stays 0 when the key is absent.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.SerializedName;

public class UploadFileChunkResponse {

    @SerializedName("TotalWritten")
    private long totalWritten;

    public long getTotalWritten() {
        return totalWritten;
    }
}
