/*
 * Keeps the session, a password hash and upload and backup settings in one encrypted
 * SharedPreferences file that the constructor opens. Every accessor reads or writes that single
 * store. Strings hold the login response and hash, JSON string arrays written by a shared Gson
 * hold file and folder lists, and booleans hold backup options. An absent key gives a default (an
 * empty list, null or a fixed boolean), and clearData wipes all keys at once.
 */
package com.zalnenor.opendrive.memory;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.List;

import kotlin.text.Charsets;

public class Prefs {

    private final Gson gson = new Gson();

    /**
     * Gson needs this List<String> type, captured by an anonymous TypeToken subclass because
     * List<String>.class cannot be written, to build String elements when parsing the stored
     * arrays.
     */
    private final Type listString = new TypeToken<List<String>>() {}.getType();

    private SharedPreferences mSharedPreferences;

    private static final String PREF_NAME = "opendrive_preferences_entry";
    private static final String SECURE_PREF_NAME = "opendrive_secure_preferences_entry";

    private static final String KEY_LOGIN_RESPONSE = "login_response";
    private static final String KEY_PASS_HASH = "secure_folder_pass_hash";

    private static final String KEY_UPLOAD_FILENAMES = "KEY_UPLOAD_FILENAMES";
    private static final String KEY_UPLOAD_PHOTOS = "KEY_UPLOAD_PHOTOS";
    private static final String KEY_UPLOAD_DOCUMENTS = "KEY_UPLOAD_DOCUMENTS";
    private static final String KEY_AUTO_BACKUP_FOLDERS = "KEY_AUTO_BACKUP_FOLDERS";
    private static final String KEY_DOWNLOAD_FOLDER = "KEY_AUTO_DOWNLOAD_FOLDER";
    private static final String KEY_BACKUP_PHOTOS = "KEY_BACKUP_PHOTOS";
    private static final String KEY_BACKUP_DOCUMENTS = "KEY_BACKUP_DOCUMENTS";
    private static final String KEY_BACKUP_MOBILE_NETWORK = "KEY_BACKUP_MOBILE_NETWORK";

    public Prefs(Context context) {
        try {
            // Key names are encrypted with deterministic AES256-SIV, so one name always maps to
            // the same stored entry and lookups work, while values use AES256-GCM under a master
            // key built with the AES256-GCM scheme.
            mSharedPreferences = EncryptedSharedPreferences.create(context,
                    SECURE_PREF_NAME,
                    new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        mSharedPreferences.edit().putString(KEY_LOGIN_RESPONSE, loginResponse.toString()).apply();
    }

    /**
     * Parses the string written by setLoginResponse as JSON into a LoginResponse. With no stored
     * entry it returns a new LoginResponse instead of null.
     */
    public LoginResponse getLoginResponse() {
        LoginResponse loginResponse;
        if (mSharedPreferences.contains(KEY_LOGIN_RESPONSE))
            loginResponse = new Gson().fromJson(mSharedPreferences.getString(KEY_LOGIN_RESPONSE, null), LoginResponse.class);
        else
            loginResponse = new LoginResponse();

        return loginResponse;
    }

    /**
     * ISO-8859-1 maps each byte value 0–255 to exactly one char and back, so any hash bytes
     * survive the String round trip. For example, byte 0xE9 is stored as char U+00E9, and
     * getPassHash turns it back into 0xE9.
     */
    public void setPassHash(byte[] passHash) {
        mSharedPreferences.edit().putString(KEY_PASS_HASH, new String(passHash, Charsets.ISO_8859_1)).apply();
    }

    public void clearPassHash() {
        mSharedPreferences.edit().remove(KEY_PASS_HASH).apply();
    }

    /**
     * Returns null when no hash is stored.
     */
    public byte[] getPassHash() {
        byte[] passHashBytes = null;
        if (mSharedPreferences.contains(KEY_PASS_HASH))
            passHashBytes = mSharedPreferences.getString(KEY_PASS_HASH, null).getBytes(Charsets.ISO_8859_1);

        return passHashBytes;
    }

    /**
     * Logged-in state is only the presence of the stored login response; its content is not
     * checked.
     */
    public boolean isLoggedIn() {
        return mSharedPreferences.contains(KEY_LOGIN_RESPONSE);
    }

    /**
     * Removes every key in this store, including the hash, lists and backup flags. It uses commit,
     * so the wipe reaches disk before returning, unlike the apply calls, which write to disk
     * asynchronously.
     */
    public void clearData() {
        mSharedPreferences.edit().clear().commit();
    }

    // UPLOAD preferences
    public void setUploadFilenames(List<String> filenames) {
        // Stored as a JSON array string with a synchronous commit. A null list is written as the
        // JSON text null, so the getter then returns null rather than an empty list.
        mSharedPreferences.edit().putString(KEY_UPLOAD_FILENAMES,
                gson.toJson(filenames)).commit();
    }

    /**
     * The "[]" default makes an absent key yield an empty list.
     */
    public List<String> getUploadFilenames() {
        return gson.fromJson(mSharedPreferences.getString(KEY_UPLOAD_FILENAMES, "[]"),
                listString);
    }

    public void removeUploadFilenames() {
        mSharedPreferences.edit().remove(KEY_UPLOAD_FILENAMES).commit();
    }

    public void setUploadPhotos(List<String> filenames) {
        mSharedPreferences.edit().putString(KEY_UPLOAD_PHOTOS,
                gson.toJson(filenames)).commit();
    }

    public List<String> getUploadPhotos() {
        return gson.fromJson(mSharedPreferences.getString(KEY_UPLOAD_PHOTOS, "[]"),
                listString);
    }

    public void clearUploadPhotos() {
        mSharedPreferences.edit().remove(KEY_UPLOAD_PHOTOS).commit();
    }

    public void setUploadDocuments(List<String> filenames) {
        mSharedPreferences.edit().putString(KEY_UPLOAD_DOCUMENTS,
                gson.toJson(filenames)).commit();
    }

    public List<String> getUploadDocuments() {
        return gson.fromJson(mSharedPreferences.getString(KEY_UPLOAD_DOCUMENTS, "[]"),
                listString);
    }

    public void clearUploadDocuments() {
        mSharedPreferences.edit().remove(KEY_UPLOAD_DOCUMENTS).commit();
    }

    // AUTO BACKUP preferences
    public void setAutoBackupFolders(List<String> folders) {
        mSharedPreferences.edit().putString(KEY_AUTO_BACKUP_FOLDERS, gson.toJson(folders)).commit();
    }

    /**
     * Read-modify-write that skips duplicates: with ["A"] stored, adding "A" leaves ["A"] and
     * adding "B" writes ["A","B"]. An absent key starts from an empty list.
     */
    public void addAutoBackupFolders(String folder) {
        List<String> folders = gson.fromJson(mSharedPreferences.getString(KEY_AUTO_BACKUP_FOLDERS, "[]"), listString);
        if (!folders.contains(folder))
            folders.add(folder);
        mSharedPreferences.edit().putString(KEY_AUTO_BACKUP_FOLDERS, gson.toJson(folders)).commit();
    }

    /**
     * List.remove(Object) drops only the first match. An absent folder leaves the list unchanged,
     * but it is still rewritten, and the saved list is returned.
     */
    public List<String> removeAutoBackupFolder(String folder) {
        List<String> folders = gson.fromJson(mSharedPreferences.getString(KEY_AUTO_BACKUP_FOLDERS, "[]"), listString);
        folders.remove(folder);
        mSharedPreferences.edit().putString(KEY_AUTO_BACKUP_FOLDERS, gson.toJson(folders)).commit();
        return folders;
    }

    public void removeAutoBackupFolders() {
        mSharedPreferences.edit().remove(KEY_AUTO_BACKUP_FOLDERS).commit();
    }

    public List<String> getAutoBackupFolders() {
        return gson.fromJson(mSharedPreferences.getString(KEY_AUTO_BACKUP_FOLDERS, "[]"),
                listString);
    }

    // AUTO DOWNLOAD FOLDER
    public void clearDownloadFolder() {
        mSharedPreferences.edit().remove(KEY_DOWNLOAD_FOLDER).commit();
    }

    public String getDownloadFolder() {
        return mSharedPreferences.getString(KEY_DOWNLOAD_FOLDER, null);
    }

    public void setDownloadFolder(String folderUri) {
        mSharedPreferences.edit().putString(KEY_DOWNLOAD_FOLDER, folderUri).commit();
    }

    // AUTO BACKUP PREFERENCES
    public void setBackupPhotos(boolean backupPhotos) {
        mSharedPreferences.edit().putBoolean(KEY_BACKUP_PHOTOS, backupPhotos).apply();
    }

    /**
     * Photo and document backup default to on when never set, while mobile-network backup defaults
     * to off.
     */
    public boolean getBackupPhotos() {
        return mSharedPreferences.getBoolean(KEY_BACKUP_PHOTOS, true);
    }

    public void setBackupDocuments(boolean backupDocuments) {
        mSharedPreferences.edit().putBoolean(KEY_BACKUP_DOCUMENTS, backupDocuments).apply();
    }

    public boolean getBackupDocuments() {
        return mSharedPreferences.getBoolean(KEY_BACKUP_DOCUMENTS, true);
    }

    public boolean getMobileNetworkBackup() {
        return mSharedPreferences.getBoolean(KEY_BACKUP_MOBILE_NETWORK, false);
    }

    public void setMobileNetworkBackup(boolean mobileNetworkBackup) {
        mSharedPreferences.edit().putBoolean(KEY_BACKUP_MOBILE_NETWORK, mobileNetworkBackup).apply();
    }
}
