/*
 * Parsed exactly as a Folder; adds no fields of its own.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class CreateFolderResponse extends Folder {
}
