/*
 * Five distinct int constants, 1 to 5, held as static members.
 */
package com.zalnenor.opendrive.util;

public class Progress {

    public static final int ENTRY = 1;
    public static final int MAIN = 2;
    public static final int PREVIEW = 3;
    public static final int GALLERY = 4;
    public static final int SETTINGS = 5;

}
