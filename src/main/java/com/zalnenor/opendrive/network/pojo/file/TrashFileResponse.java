/*
 * Reads one number from the DirUpdateTime key; a missing key leaves it 0.
 */
package com.zalnenor.opendrive.network.pojo.file;

import com.google.gson.annotations.SerializedName;

public class TrashFileResponse {

    @SerializedName("DirUpdateTime")
    private long dirUpdateTime;

    public long getDirUpdateTime() {
        return dirUpdateTime;
    }
}
