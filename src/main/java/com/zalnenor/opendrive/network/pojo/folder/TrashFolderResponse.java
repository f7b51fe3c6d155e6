/*
 * Decodes a trash reply, keeping only DirUpdateTime as a primitive long that stays 0 when the key
 * is absent.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.SerializedName;

public class TrashFolderResponse {

    public long getDirUpdateTime() {
        return dirUpdateTime;
    }

    @SerializedName("DirUpdateTime")
    private long dirUpdateTime;

}
