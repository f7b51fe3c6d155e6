/*
 * Callback that receives a FileSystemItem together with an int index.
 */
package com.zalnenor.opendrive.util;

import com.zalnenor.opendrive.pojo.FileSystemItem;

public interface OnOptionClickListener {

    void onOptionClick(FileSystemItem fileSystemItem, int index);
}
