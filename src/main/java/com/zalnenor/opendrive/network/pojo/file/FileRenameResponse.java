/*
 * Parsed exactly as a File; adds no fields of its own.
 */
package com.zalnenor.opendrive.network.pojo.file;

import com.zalnenor.opendrive.network.pojo.folder.File;

public class FileRenameResponse extends File {
}
