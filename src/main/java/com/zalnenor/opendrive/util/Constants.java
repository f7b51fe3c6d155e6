/*
 * Shared keys and fixed values: each ARGS_ constant is an argument key whose value equals its own
 * name, followed by the root folder's id and display name and the auto-backup notification id.
 */
package com.zalnenor.opendrive.util;

public class Constants
{
	public static final String ARGS_MODE = "ARGS_MODE";
	public static final String ARGS_EMAIL = "ARGS_EMAIL";
	public static final String ARGS_FOLDER_NAME = "ARGS_FOLDER_NAME";
	public static final String ARGS_FOLDER_ID = "ARGS_FOLDER_ID";
	public static final String ARGS_FILE_ID = "ARGS_FILE_ID";
	public static final String ARGS_FILE = "ARGS_FILE";
	public static final String ARGS_FILENAME = "ARGS_FILENAME";
	public static final String ARGS_SEARCH_QUERY = "ARGS_SEARCH_QUERY";
	public static final String ARGS_CURRENT_FILE_INDEX = "ARGS_CURRENT_FILE_INDEX";
	public static final String ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS = "ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS";
	public static final String ARGS_ENCRYPTED = "ARGS_ENCRYPTED";
	/**
	 * The id "0" marks the top folder, and ROOT_FOLDER_NAME is its label.
	 */
	public static final String ROOT_FOLDER_ID = "0";
	public static final String ROOT_FOLDER_NAME = "Open Drive";
	public static final int NOTIF_AUTO_BACKUP_ID = 1337;
}
