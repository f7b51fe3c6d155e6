/*
 * Mutable model of one file entry, filled by Gson from JSON keys such as FileId and Name, and
 * Parcelable so it can pass between Android components. Every field has a getter and a setter, and
 * every field except encrypted also has a with* method that mutates this same object and returns
 * it for chaining. Several numeric-looking values arrive as strings and are converted on demand by
 * helpers that fall back to 0 on bad input. Identity rests on fileId alone: equals and hashCode
 * ignore every other field. writeToParcel and CREATOR must keep the same field order for a round
 * trip to work.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class File implements Parcelable {

    @SerializedName("FileId")
    @Expose
    private String fileId;

    @SerializedName("Name")
    @Expose
    private String name;

    /**
     * One of only two Integer fields; the parcel code reads it back with an Integer cast, so its
     * type and the reader must change together.
     */
    @SerializedName("GroupID")
    @Expose
    private Integer groupID;

    @SerializedName("Extension")
    @Expose
    private String extension;

    /**
     * Kept as the raw JSON string; use getSizeAsLong or getSizeAsDouble when a number is needed.
     */
    @SerializedName("Size")
    @Expose
    private String size;

    @SerializedName("Views")
    @Expose
    private String views;

    @SerializedName("Version")
    @Expose
    private String version;

    @SerializedName("Downloads")
    @Expose
    private String downloads;

    /**
     * Raw string form; getDateModifiedAsLong parses it as a whole number and returns 0 when it
     * cannot.
     */
    @SerializedName("DateModified")
    @Expose
    private String dateModified;

    @SerializedName("Access")
    @Expose
    private String access;

    @SerializedName("Link")
    @Expose
    private String link;

    @SerializedName("DownloadLink")
    @Expose
    private String downloadLink;

    @SerializedName("StreamingLink")
    @Expose
    private String streamingLink;

    @SerializedName("TempStreamingLink")
    @Expose
    private String tempStreamingLink;

    @SerializedName("ThumbLink")
    @Expose
    private String thumbLink;

    @SerializedName("Password")
    @Expose
    private String password;

    @SerializedName("EditOnline")
    @Expose
    private Integer editOnline;

    /**
     * Checked only by isFileEncrypted, which matches one exact value.
     */
    @SerializedName("Encrypted")
    @Expose
    private String encrypted;

    /**
     * No-arg constructor used by CREATOR and available to Gson; all fields start null.
     */
    public File() {
    }

    /**
     * Assigns the eighteen values positionally in declaration order; swapping two String arguments
     * of the same type compiles silently, so argument order matters.
     */
    public File(String fileId, String name, Integer groupID, String extension, String size, String views, String version, String downloads, String dateModified, String access, String link, String downloadLink, String streamingLink, String tempStreamingLink, String thumbLink, String password, Integer editOnline, String encrypted) {
        this.fileId = fileId;
        this.name = name;
        this.groupID = groupID;
        this.extension = extension;
        this.size = size;
        this.views = views;
        this.version = version;
        this.downloads = downloads;
        this.dateModified = dateModified;
        this.access = access;
        this.link = link;
        this.downloadLink = downloadLink;
        this.streamingLink = streamingLink;
        this.tempStreamingLink = tempStreamingLink;
        this.thumbLink = thumbLink;
        this.password = password;
        this.editOnline = editOnline;
        this.encrypted = encrypted;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Changing fileId changes equality and hash, so do not mutate it while the object sits in a
     * HashSet or serves as a HashMap key.
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Changes this object rather than returning a copy; every with* method below works the same
     * way.
     */
    public File withFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File withName(String name) {
        this.name = name;
        return this;
    }

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    public File withGroupID(Integer groupID) {
        this.groupID = groupID;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public File withExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public String getSize() {
        return size;
    }

    /**
     * Any exception yields 0: "2048" gives 2048.0, "1.5e3" gives 1500.0, and null fails with
     * NullPointerException inside parseDouble, which the catch also turns into 0.
     */
    public double getSizeAsDouble() {
        try {
            return Double.parseDouble(size);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stricter than the double form: "2048" gives 2048, but "2048.0", text beyond the long range
     * and null all throw and become 0.
     */
    public long getSizeAsLong() {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public File withSize(String size) {
        this.size = size;
        return this;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public File withViews(String views) {
        this.views = views;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public File withVersion(String version) {
        this.version = version;
        return this;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public File withDownloads(String downloads) {
        this.downloads = downloads;
        return this;
    }

    public String getDateModified() {
        return dateModified;
    }

    /**
     * Reads the string as a whole number; a missing or non-numeric value returns 0, so callers
     * cannot tell it from a real 0.
     */
    public long getDateModifiedAsLong() {
        try {
            return Long.parseLong(dateModified);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public File withDateModified(String dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public File withAccess(String access) {
        this.access = access;
        return this;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public File withLink(String link) {
        this.link = link;
        return this;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public File withDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
        return this;
    }

    public String getStreamingLink() {
        return streamingLink;
    }

    public void setStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
    }

    public File withStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
        return this;
    }

    public String getTempStreamingLink() {
        return tempStreamingLink;
    }

    public void setTempStreamingLink(String tempStreamingLink) {
        this.tempStreamingLink = tempStreamingLink;
    }

    public File withTempStreamingLink(String tempStreamingLink) {
        this.tempStreamingLink = tempStreamingLink;
        return this;
    }

    public String getThumbLink() {
        return thumbLink;
    }

    public void setThumbLink(String thumbLink) {
        this.thumbLink = thumbLink;
    }

    public File withThumbLink(String thumbLink) {
        this.thumbLink = thumbLink;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public File withPassword(String password) {
        this.password = password;
        return this;
    }

    public Integer getEditOnline() {
        return editOnline;
    }

    public void setEditOnline(Integer editOnline) {
        this.editOnline = editOnline;
    }

    public File withEditOnline(Integer editOnline) {
        this.editOnline = editOnline;
        return this;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getEncrypted() {
        return encrypted;
    }

    /**
     * Only the exact string "2" counts; null, "02" or " 2" all give false, and the constant-first
     * equals avoids a NullPointerException when the field is null.
     */
    public boolean isFileEncrypted() {
        return "2".equals(encrypted);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so nulls survive the round trip; the order
        // below must match createFromParcel field for field.
        dest.writeValue(fileId);
        dest.writeValue(this.name);
        dest.writeValue(this.groupID);
        dest.writeValue(this.extension);
        dest.writeValue(this.size);
        dest.writeValue(this.views);
        dest.writeValue(this.version);
        dest.writeValue(this.downloads);
        dest.writeValue(this.dateModified);
        dest.writeValue(this.access);
        dest.writeValue(this.link);
        dest.writeValue(this.downloadLink);
        dest.writeValue(this.streamingLink);
        dest.writeValue(this.tempStreamingLink);
        dest.writeValue(this.thumbLink);
        dest.writeValue(this.password);
        dest.writeValue(this.editOnline);
        dest.writeValue(this.encrypted);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so it must
     * keep that name and those modifiers.
     */
    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            // Always builds a plain File, so a subclass instance that was parceled comes back as
            // File.
            File file = new File();
            // Reads in exactly the write order; the casts assume each slot holds the type written
            // there, so reordering either side causes a ClassCastException or shifted values.
            file.fileId = (String) source.readValue(String.class.getClassLoader());
            file.name = (String) source.readValue(String.class.getClassLoader());
            file.groupID = (Integer) source.readValue(Integer.class.getClassLoader());
            file.extension = (String) source.readValue(String.class.getClassLoader());
            file.size = (String) source.readValue(String.class.getClassLoader());
            file.views = (String) source.readValue(String.class.getClassLoader());
            file.version = (String) source.readValue(String.class.getClassLoader());
            file.downloads = (String) source.readValue(String.class.getClassLoader());
            file.dateModified = (String) source.readValue(String.class.getClassLoader());
            file.access = (String) source.readValue(String.class.getClassLoader());
            file.link = (String) source.readValue(String.class.getClassLoader());
            file.downloadLink = (String) source.readValue(String.class.getClassLoader());
            file.streamingLink = (String) source.readValue(String.class.getClassLoader());
            file.tempStreamingLink = (String) source.readValue(String.class.getClassLoader());
            file.thumbLink = (String) source.readValue(String.class.getClassLoader());
            file.password = (String) source.readValue(String.class.getClassLoader());
            file.editOnline = (Integer) source.readValue(Integer.class.getClassLoader());
            file.encrypted = (String) source.readValue(String.class.getClassLoader());
            return file;
        }

        @Override
        public File[] newArray(int size) {
            // Lets Parcel allocate typed arrays when reading lists or arrays of File.
            return new File[size];
        }
    };

    @Override
    public int hashCode() {
        // Hashes only fileId, matching equals; Guava's varargs form handles a null id.
        return Objects.hashCode(fileId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check: a File and a subclass such as FileRenameResponse with the same fileId
        // are not equal, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final File other = (File) obj;
        // Null-safe comparison: two files with null ids are equal, and entries with the same id
        // but different names or sizes are equal too.
        return Objects.equal(this.fileId, other.fileId);
    }
}
