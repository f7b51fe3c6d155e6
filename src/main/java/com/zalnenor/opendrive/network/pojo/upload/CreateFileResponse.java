/*
 * Holds the server's reply about a created file: nineteen fields mapped from capitalized JSON keys
 * such as FileId and DownloadLink, each with a getter and a setter. Identity rests on fileId
 * alone, so equals and hashCode treat two replies with the same id as one file even when their
 * other fields differ. Instances move between Android components as a Parcelable that writes every
 * field with writeValue and reads them back with readValue in the same fixed order. Size, Views
 * and Downloads stay strings, while GroupID, DirUpdateTime, SpeedLimit and the three Require
 * values are boxed Integers.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateFileResponse implements Parcelable {

    /**
     * The only input to equals and hashCode, so two replies that differ only in name or links
     * compare equal.
     */
    @SerializedName("FileId")
    @Expose
    private String fileId;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Boxed so that a missing JSON key leaves null instead of 0; unboxing it to int in that case
     * throws NullPointerException.
     */
    @SerializedName("GroupID")
    @Expose
    private Integer groupID;
    @SerializedName("Extension")
    @Expose
    private String extension;
    /**
     * Size, Views and Downloads arrive as strings and are never parsed here, so convert them at
     * the call site.
     */
    @SerializedName("Size")
    @Expose
    private String size;
    @SerializedName("Views")
    @Expose
    private String views;
    @SerializedName("Downloads")
    @Expose
    private String downloads;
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
    /**
     * A boxed Integer like groupID; a JSON number beyond int range makes Gson fail the whole
     * parse.
     */
    @SerializedName("DirUpdateTime")
    @Expose
    private Integer dirUpdateTime;
    @SerializedName("TempLocation")
    @Expose
    private String tempLocation;
    @SerializedName("SpeedLimit")
    @Expose
    private Integer speedLimit;
    /**
     * RequireCompression, RequireHash and RequireHashOnly are kept as raw Integers, and a null
     * means the key was absent from the JSON.
     */
    @SerializedName("RequireCompression")
    @Expose
    private Integer requireCompression;
    @SerializedName("RequireHash")
    @Expose
    private Integer requireHash;
    @SerializedName("RequireHashOnly")
    @Expose
    private Integer requireHashOnly;

    /**
     * No args constructor for use in serialization
     */
    public CreateFileResponse() {
    }

    /**
     * Parameters follow field order. Many neighbours share a type, so swapping two String or
     * Integer arguments still compiles and silently assigns the wrong values.
     */
    public CreateFileResponse(String fileId, String name, Integer groupID, String extension, String size, String views, String downloads, String dateModified, String access, String link, String downloadLink, String streamingLink, String tempStreamingLink, Integer dirUpdateTime, String tempLocation, Integer speedLimit, Integer requireCompression, Integer requireHash, Integer requireHashOnly) {
        super();
        this.fileId = fileId;
        this.name = name;
        this.groupID = groupID;
        this.extension = extension;
        this.size = size;
        this.views = views;
        this.downloads = downloads;
        this.dateModified = dateModified;
        this.access = access;
        this.link = link;
        this.downloadLink = downloadLink;
        this.streamingLink = streamingLink;
        this.tempStreamingLink = tempStreamingLink;
        this.dirUpdateTime = dirUpdateTime;
        this.tempLocation = tempLocation;
        this.speedLimit = speedLimit;
        this.requireCompression = requireCompression;
        this.requireHash = requireHash;
        this.requireHashOnly = requireHashOnly;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Because fileId drives equals and hashCode, set it before the object goes into a HashSet or
     * becomes a HashMap key; changing it afterwards strands the entry under its old hash.
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getStreamingLink() {
        return streamingLink;
    }

    public void setStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
    }

    public String getTempStreamingLink() {
        return tempStreamingLink;
    }

    public void setTempStreamingLink(String tempStreamingLink) {
        this.tempStreamingLink = tempStreamingLink;
    }

    public Integer getDirUpdateTime() {
        return dirUpdateTime;
    }

    public void setDirUpdateTime(Integer dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
    }

    public String getTempLocation() {
        return tempLocation;
    }

    public void setTempLocation(String tempLocation) {
        this.tempLocation = tempLocation;
    }

    public Integer getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    public Integer getRequireCompression() {
        return requireCompression;
    }

    public void setRequireCompression(Integer requireCompression) {
        this.requireCompression = requireCompression;
    }

    public Integer getRequireHash() {
        return requireHash;
    }

    public void setRequireHash(Integer requireHash) {
        this.requireHash = requireHash;
    }

    public Integer getRequireHashOnly() {
        return requireHashOnly;
    }

    public void setRequireHashOnly(Integer requireHashOnly) {
        this.requireHashOnly = requireHashOnly;
    }

    @Override
    public int hashCode() {
        // Built from fileId alone, as equals is, with Guava's Objects.hashCode, which accepts null
        // values.
        int result = Objects.hashCode(fileId);
        return result;
    }

    /**
     * Two replies are equal when their fileIds match, including when both are null, however the
     * other eighteen fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // CreateFileResponse, even with the same fileId.
        if (getClass() != o.getClass())
            return false;

        CreateFileResponse other = (CreateFileResponse) o;

        return Objects.equal(fileId, other.fileId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nineteen values in declaration order. writeValue tags each with its type, which
        // lets null Strings and Integers round-trip. Any new field must be added here and in
        // createFromParcel at the same position.
        dest.writeValue(this.fileId);
        dest.writeValue(this.name);
        dest.writeValue(this.groupID);
        dest.writeValue(this.extension);
        dest.writeValue(this.size);
        dest.writeValue(this.views);
        dest.writeValue(this.downloads);
        dest.writeValue(this.dateModified);
        dest.writeValue(this.access);
        dest.writeValue(this.link);
        dest.writeValue(this.downloadLink);
        dest.writeValue(this.streamingLink);
        dest.writeValue(this.tempStreamingLink);
        dest.writeValue(this.dirUpdateTime);
        dest.writeValue(this.tempLocation);
        dest.writeValue(this.speedLimit);
        dest.writeValue(this.requireCompression);
        dest.writeValue(this.requireHash);
        dest.writeValue(this.requireHashOnly);
    }

    public static final Parcelable.Creator<CreateFileResponse> CREATOR = new Parcelable.Creator<CreateFileResponse>() {
        @Override
        public CreateFileResponse createFromParcel(Parcel source) {
            // Starts from the no-arg constructor and assigns fields directly, in the exact order
            // writeToParcel used. A mismatch would cast a value to the wrong type and throw
            // ClassCastException, or silently swap two strings.
            CreateFileResponse obj = new CreateFileResponse();
            obj.fileId = (String) source.readValue(String.class.getClassLoader());
            obj.name = (String) source.readValue(String.class.getClassLoader());
            obj.groupID = (Integer) source.readValue(Integer.class.getClassLoader());
            obj.extension = (String) source.readValue(String.class.getClassLoader());
            obj.size = (String) source.readValue(String.class.getClassLoader());
            obj.views = (String) source.readValue(String.class.getClassLoader());
            obj.downloads = (String) source.readValue(String.class.getClassLoader());
            obj.dateModified = (String) source.readValue(String.class.getClassLoader());
            obj.access = (String) source.readValue(String.class.getClassLoader());
            obj.link = (String) source.readValue(String.class.getClassLoader());
            obj.downloadLink = (String) source.readValue(String.class.getClassLoader());
            obj.streamingLink = (String) source.readValue(String.class.getClassLoader());
            obj.tempStreamingLink = (String) source.readValue(String.class.getClassLoader());
            // dirUpdateTime is the fourteenth value in both methods, and its Integer cast relies
            // on that position.
            obj.dirUpdateTime = (Integer) source.readValue(Integer.class.getClassLoader());
            obj.tempLocation = (String) source.readValue(String.class.getClassLoader());
            obj.speedLimit = (Integer) source.readValue(Integer.class.getClassLoader());
            obj.requireCompression = (Integer) source.readValue(Integer.class.getClassLoader());
            obj.requireHash = (Integer) source.readValue(Integer.class.getClassLoader());
            obj.requireHashOnly = (Integer) source.readValue(Integer.class.getClassLoader());
            return obj;
        }

        @Override
        public CreateFileResponse[] newArray(int size) {
            // Required by Parcelable.Creator to build typed arrays; the entries start as null.
            return new CreateFileResponse[size];
        }
    };

}
