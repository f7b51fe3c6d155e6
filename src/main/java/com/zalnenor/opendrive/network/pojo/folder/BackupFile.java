/*
 * One entry of a backup listing, holding name, extension and size as strings read from JSON.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BackupFile {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Extension")
    @Expose
    private String extension;

    @SerializedName("Size")
    @Expose
    private String size;

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getSize() {
        return size;
    }

    /**
     * Any parse failure returns 0: null, "12.5" or "abc" all give 0, while "1024" gives 1024.
     */
    public long getSizeAsLong() {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }
}
