/*
 * Decodes a rename reply exactly as a Folder, adding no members.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class FolderRenameResponse extends Folder {
}
