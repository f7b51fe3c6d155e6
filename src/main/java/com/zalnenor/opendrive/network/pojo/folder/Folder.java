/*
 * Holds one folder record decoded from JSON by Gson and lets it pass between Android components as
 * a Parcelable. Each field is bound to a capitalised JSON key through @SerializedName; @Expose
 * only changes anything when the Gson instance is built to skip unexposed fields. Values can be
 * set three ways: the full constructor, plain setters, or with-methods that return this for
 * chaining. writeToParcel and CREATOR.createFromParcel pass all ten fields in one fixed order, so
 * the two must be edited together.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Folder implements Parcelable {

    @Expose
    @SerializedName("FolderID")
    private String folderID;
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * Held as a boxed Integer, so a key missing from the JSON stays null rather than 0. The same
     * holds for dirUpdateTime, access, dateModified and childFolders, so callers that unbox these
     * must check for null first.
     */
    @Expose
    @SerializedName("DateCreated")
    private Integer dateCreated;
    @Expose
    @SerializedName("DirUpdateTime")
    private Integer dirUpdateTime;
    @Expose
    @SerializedName("Access")
    private Integer access;
    @Expose
    @SerializedName("DateModified")
    private Integer dateModified;
    /**
     * Kept as a String, so a JSON string, number or boolean under this key is read as its text.
     * The encrypted field is treated the same way.
     */
    @Expose
    @SerializedName("Shared")
    private String shared;
    @Expose
    @SerializedName("ChildFolders")
    private Integer childFolders;
    @Expose
    @SerializedName("Link")
    private String link;
    @Expose
    @SerializedName("Encrypted")
    private String encrypted;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Folder() {
    }

    /**
     * Sets every field in one call, with the arguments in field order. Any argument may be null,
     * since every field is a reference type.
     */
    public Folder(String folderID, String name, Integer dateCreated, Integer dirUpdateTime, Integer access, Integer dateModified, String shared, Integer childFolders, String link, String encrypted) {
        this.folderID = folderID;
        this.name = name;
        this.dateCreated = dateCreated;
        this.dirUpdateTime = dirUpdateTime;
        this.access = access;
        this.dateModified = dateModified;
        this.shared = shared;
        this.childFolders = childFolders;
        this.link = link;
        this.encrypted = encrypted;
    }

    /**
     * 
     * @return
     *     The folderID
     */
    public String getFolderID() {
        return folderID;
    }

    /**
     * 
     * @param folderID
     *     The FolderID
     */
    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    /**
     * Works like setFolderID but returns this, so calls chain, e.g. new
     * Folder().withFolderID(id).withName(n). Like the other with-methods, it changes this object
     * rather than making a copy.
     */
    public Folder withFolderID(String folderID) {
        this.folderID = folderID;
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

    public Folder withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 
     * @return
     *     The dateCreated
     */
    public Integer getDateCreated() {
        return dateCreated;
    }

    /**
     * 
     * @param dateCreated
     *     The DateCreated
     */
    public void setDateCreated(Integer dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Folder withDateCreated(Integer dateCreated) {
        this.dateCreated = dateCreated;
        return this;
    }

    /**
     * 
     * @return
     *     The dirUpdateTime
     */
    public Integer getDirUpdateTime() {
        return dirUpdateTime;
    }

    /**
     * 
     * @param dirUpdateTime
     *     The DirUpdateTime
     */
    public void setDirUpdateTime(Integer dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
    }

    public Folder withDirUpdateTime(Integer dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
        return this;
    }

    /**
     * 
     * @return
     *     The access
     */
    public Integer getAccess() {
        return access;
    }

    /**
     * 
     * @param access
     *     The Access
     */
    public void setAccess(Integer access) {
        this.access = access;
    }

    public Folder withAccess(Integer access) {
        this.access = access;
        return this;
    }

    /**
     * 
     * @return
     *     The dateModified
     */
    public Integer getDateModified() {
        return dateModified;
    }

    /**
     * 
     * @param dateModified
     *     The DateModified
     */
    public void setDateModified(Integer dateModified) {
        this.dateModified = dateModified;
    }

    public Folder withDateModified(Integer dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    /**
     * 
     * @return
     *     The shared
     */
    public String getShared() {
        return shared;
    }

    /**
     * 
     * @param shared
     *     The Shared
     */
    public void setShared(String shared) {
        this.shared = shared;
    }

    public Folder withShared(String shared) {
        this.shared = shared;
        return this;
    }

    /**
     * 
     * @return
     *     The childFolders
     */
    public Integer getChildFolders() {
        return childFolders;
    }

    /**
     * 
     * @param childFolders
     *     The ChildFolders
     */
    public void setChildFolders(Integer childFolders) {
        this.childFolders = childFolders;
    }

    public Folder withChildFolders(Integer childFolders) {
        this.childFolders = childFolders;
        return this;
    }

    /**
     * 
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     * 
     * @param link
     *     The Link
     */
    public void setLink(String link) {
        this.link = link;
    }

    public Folder withLink(String link) {
        this.link = link;
        return this;
    }

    /**
     * 
     * @return
     *     The encrypted
     */
    public String getEncrypted() {
        return encrypted;
    }

    /**
     * 
     * @param encrypted
     *     The Encrypted
     */
    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public Folder withEncrypted(String encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue writes a type tag before each value, which lets null fields and boxed Integers
     * round-trip; flags is not used. The write order here is the read order in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(folderID);
        dest.writeValue(name);
        dest.writeValue(dateCreated);
        dest.writeValue(dirUpdateTime);
        dest.writeValue(access);
        dest.writeValue(dateModified);
        dest.writeValue(shared);
        dest.writeValue(childFolders);
        dest.writeValue(link);
        dest.writeValue(encrypted);
    }

    /**
     * Android looks up this public static field, which must be named CREATOR, to rebuild Folder
     * objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {

        // Starts from the no-args constructor and assigns the fields directly, reading them in
        // exactly the order writeToParcel wrote them. Reading one out of place would cast the
        // wrong value, e.g. a String into dateCreated, and throw ClassCastException.
        @Override
        public Folder createFromParcel(Parcel in) {
            Folder instance = new Folder();
            // For String and Integer values, readValue decodes the value from its type tag; the
            // class loader argument only matters for custom Parcelable types.
            instance.folderID = (String) in.readValue(String.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.dateCreated = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.dirUpdateTime = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.access = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.dateModified = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.shared = (String) in.readValue(String.class.getClassLoader());
            instance.childFolders = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.link = (String) in.readValue(String.class.getClassLoader());
            instance.encrypted = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        // Returns an array of nulls of the requested length, which Android fills when it reads
        // Folder arrays.
        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

}
