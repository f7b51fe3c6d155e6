package com.zalnenor.opendrive;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.opendrive.android";
    public static final String API_URL = "https://api.example/";
    public static final String FLAVOR = "openDrive";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "3.55";
    public static final String ROOT_FOLDER = "Open Drive";
    public static final boolean DEVMODE = false;
    public static final String SUBDIRECTORY_NAME = "OpenDrive";
}
