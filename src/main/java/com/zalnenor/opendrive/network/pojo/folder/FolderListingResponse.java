/*
 * Holds one page of a folder listing, meaning the folder's own details plus its child Folder and
 * File entries, decoded by Gson and passed between Android components as a Parcelable. Two fields,
 * lastRequestTime and lastKnownOffset, have no JSON mapping and are written only by setters, the
 * Parcel constructor or updateWithNewerResponse. updateWithNewerResponse merges a later page into
 * this one by overwriting the scalar fields and appending its lists. The list getters create an
 * empty list on demand, so they never return null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FolderListingResponse implements Parcelable {

    /**
     * Read as a String here, while Folder holds the same DirUpdateTime key as an Integer and
     * TrashFolderResponse holds it as a long.
     */
    @Expose
    @SerializedName("DirUpdateTime")
    private String dirUpdateTime;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("ParentFolderID")
    private String parentFolderID;
    @Expose
    @SerializedName("DirectFolderLink")
    private String directFolderLink;
    /**
     * A boxed Integer, so it is parcelled with writeValue rather than writeInt to keep a null
     * value.
     */
    @Expose
    @SerializedName("ResponseType")
    private Integer responseType;
    /**
     * Stays null until Gson fills it, a setter runs, or getFolders creates an empty list.
     * writeTypedList writes a null list as null, so it comes back null after a parcel round trip;
     * files behaves the same way.
     */
    @Expose
    @SerializedName("Folders")
    private List<Folder> folders = null;
    @Expose
    @SerializedName("Files")
    private List<File> files = null;

    /**
     * Has no Gson annotations. This field and lastKnownOffset are both Strings and are carried
     * through parceling and merging like the mapped fields.
     */
    private String lastRequestTime;
    private String lastKnownOffset;

    /**
     * No args constructor for use in serialization
     * 
     */
    public FolderListingResponse() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. The lists are rebuilt through
     * Folder.CREATOR and File.CREATOR.
     */
    protected FolderListingResponse(Parcel in) {
        dirUpdateTime = in.readString();
        name = in.readString();
        parentFolderID = in.readString();
        directFolderLink = in.readString();
        responseType = (Integer) in.readValue(Integer.class.getClassLoader());
        folders = in.createTypedArrayList(Folder.CREATOR);
        files = in.createTypedArrayList(File.CREATOR);
        lastRequestTime = in.readString();
        lastKnownOffset = in.readString();
    }

    /**
     * 
     * @return
     *     The dirUpdateTime
     */
    public String getDirUpdateTime() {
        return dirUpdateTime;
    }

    /**
     * 
     * @param dirUpdateTime
     *     The DirUpdateTime
     */
    public void setDirUpdateTime(String dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
    }

    public FolderListingResponse withDirUpdateTime(String dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
        return this;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    public FolderListingResponse withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 
     * @return
     *     The parentFolderID
     */
    public String getParentFolderID() {
        return parentFolderID;
    }

    /**
     * 
     * @param parentFolderID
     *     The ParentFolderID
     */
    public void setParentFolderID(String parentFolderID) {
        this.parentFolderID = parentFolderID;
    }

    public FolderListingResponse withParentFolderID(String parentFolderID) {
        this.parentFolderID = parentFolderID;
        return this;
    }

    /**
     * 
     * @return
     *     The directFolderLink
     */
    public String getDirectFolderLink() {
        return directFolderLink;
    }

    /**
     * 
     * @param directFolderLink
     *     The DirectFolderLink
     */
    public void setDirectFolderLink(String directFolderLink) {
        this.directFolderLink = directFolderLink;
    }

    public FolderListingResponse withDirectFolderLink(String directFolderLink) {
        this.directFolderLink = directFolderLink;
        return this;
    }

    /**
     * 
     * @return
     *     The responseType
     */
    public Integer getResponseType() {
        return responseType;
    }

    /**
     * 
     * @param responseType
     *     The ResponseType
     */
    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }

    public FolderListingResponse withResponseType(Integer responseType) {
        this.responseType = responseType;
        return this;
    }

    /**
     * 
     * @return
     *     The folders
     */
    public List<Folder> getFolders() {
        // Lazily replaces null with an empty list and returns the live field, so adding to the
        // returned list changes this response. updateWithNewerResponse relies on this.
        if (null == folders) {
            folders = new ArrayList<>();
        }
        return folders;
    }

    /**
     * 
     * @param folders
     *     The Folders
     */
    public void setFolders(List<Folder> folders) {
        this.folders = folders;
    }

    public FolderListingResponse withFolders(List<Folder> folders) {
        this.folders = folders;
        return this;
    }

    /**
     * 
     * @return
     *     The files
     */
    public List<File> getFiles() {
        if (null == files) {
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * 
     * @param files
     *     The Files
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    public FolderListingResponse withFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public String getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(String lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public String getLastKnownOffset() {
        return lastKnownOffset;
    }

    public void setLastKnownOffset(String lastKnownOffset) {
        this.lastKnownOffset = lastKnownOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, responseType through writeValue and the lists through
     * writeTypedList. Any change of order or method must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirUpdateTime);
        dest.writeString(name);
        dest.writeString(parentFolderID);
        dest.writeString(directFolderLink);
        dest.writeValue(responseType);
        dest.writeTypedList(folders);
        dest.writeTypedList(files);
        dest.writeString(lastRequestTime);
        dest.writeString(lastKnownOffset);
    }

    public static final Parcelable.Creator<FolderListingResponse> CREATOR = new Parcelable.Creator<FolderListingResponse>() {
        @Override
        public FolderListingResponse createFromParcel(Parcel in) {
            return new FolderListingResponse(in);
        }

        @Override
        public FolderListingResponse[] newArray(int size) {
            return new FolderListingResponse[size];
        }
    };

    /**
     * Merges a later page into this one. Scalar fields, including the two unmapped ones, are
     * replaced even when the newer value is null, while files and folders are appended. For
     * example, 50 files here plus a newer page of 20 gives 70, in page order. Nothing is
     * deduplicated, and the appended entries are the same File and Folder objects as in the newer
     * response.
     */
    public void updateWithNewerResponse(FolderListingResponse folderListingResponse) {
        this.lastRequestTime = folderListingResponse.lastRequestTime;
        this.lastKnownOffset = folderListingResponse.lastKnownOffset;
        this.directFolderLink = folderListingResponse.directFolderLink;
        this.dirUpdateTime = folderListingResponse.dirUpdateTime;
        this.name = folderListingResponse.name;
        this.parentFolderID = folderListingResponse.parentFolderID;
        this.responseType = folderListingResponse.responseType;
        // Reads the newer object's fields directly rather than through its getters, so a null list
        // there is skipped instead of being replaced by an empty one on that object. getFiles on
        // this side makes sure the target list exists.
        if (null != folderListingResponse.files) {
            this.getFiles().addAll(folderListingResponse.files);
        }
        if (null != folderListingResponse.folders) {
            this.getFolders().addAll(folderListingResponse.folders);
        }
    }
}
