/*
 * Parsed exactly as a File; adds no fields of its own.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class CloseFileUploadResponse extends File {
}
