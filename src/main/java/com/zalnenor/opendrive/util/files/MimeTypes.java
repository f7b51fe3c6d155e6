/*
 * Maps file names to MIME types, first asking Android's extension map and then falling back to
 * entries added with put, whose types are stored in lowercase.
 */
package com.zalnenor.opendrive.util.files;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    private final Map<String, String> mMimeTypes = new HashMap<>();

    public MimeTypes() {
    }

    public void put(final String ext, final String mimeType) {
        final String lower = mimeType.toLowerCase();
        mMimeTypes.put(ext, lower);
    }

    public String getMimeType(String fileName) {
        String ext = FileProvider.getExtension(fileName);
        if (ext.length() > 0) {
            final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
            if (mimeType != null) {
                return mimeType;
            }
        }
        // Fallback keys are looked up in lowercase with their dot, so entries must be put under
        // keys such as '.pdf' to be found.
        ext = ext.toLowerCase();
        return mMimeTypes.get(ext);
    }
}
