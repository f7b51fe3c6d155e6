/*
 * Single callback method that receives a settings type string.
 */
package com.zalnenor.opendrive.util;

public interface SettingsCommunicator {

    void onSettingsClick(String settingsType);
}
