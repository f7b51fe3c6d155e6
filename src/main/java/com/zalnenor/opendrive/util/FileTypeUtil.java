/*
 * Resolves MIME types from file names, preferring Android's MimeTypeMap and falling back to a list
 * loaded from the raw JSON resource filetypes. mFileTypes is static and stays null until
 * initialize runs, so initialize must come before any call that reaches the fallback. getInstance
 * lazily creates one shared object, but the list lives in static state, not in that object.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.FileType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileTypeUtil {

    private static List<FileType> mFileTypes;
    public static FileTypeUtil sInstance;

    /**
     * Reads the whole resource as UTF-8, 1024 chars at a time, then parses it with Gson as a
     * FileType array. A read error is printed, and parsing goes on with whatever text was read.
     * Calling this again replaces the list.
     */
    static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        InputStream is = context.getResources().openRawResource(R.raw.filetypes);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonString = writer.toString();

        mFileTypes = new ArrayList<>();
        mFileTypes.addAll(Arrays.asList(new Gson().fromJson(jsonString, FileType[].class)));
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FileTypeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FileTypeUtil();
        }
        return sInstance;
    }

    private String getMimeTypeLocal(String extension) {
        for (int i = 0; i < mFileTypes.size(); i++) {
            // A linear scan that returns the first exact match. The key passed in keeps
            // getExtension's leading dot, as in ".pdf", so stored extensions match only in that
            // form.
            if (mFileTypes.get(i).getExtension().equals(extension)) {
                return mFileTypes.get(i).getMimetype();
            }
        }
        return null;
    }

    public String getMimeType(String filename) {

        String extension = getExtension(filename);

        if (extension.length() > 0) {
            // substring(1) strips the dot, so ".pdf" is looked up as "pdf"; names without a dot
            // give "" and go straight to the local list.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (mimeType != null) {
                return mimeType;
            }
        }

        return getMimeTypeLocal(extension.toLowerCase());
    }

    public String getExtension(String filename) {
        if (filename == null) return null;
        int dot = filename.lastIndexOf(".");
        // Examples: "Photo.JPG" gives ".jpg", "archive.tar.gz" gives ".gz", and "README" gives "".
        return dot >= 0 ? filename.substring(dot).toLowerCase() : "";
    }
}
