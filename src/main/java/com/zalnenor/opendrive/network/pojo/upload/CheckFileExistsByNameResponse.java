package com.zalnenor.opendrive.network.pojo.upload;

/**
 * Reply to a check of file names in a folder. No caller reads its content, so it maps no field
 * and Gson accepts any JSON object here.
 */
public class CheckFileExistsByNameResponse {
}
