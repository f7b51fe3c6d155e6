/*
 * Holds everything one chunk upload needs: the session and file ids, the server's temporary
 * location, where the chunk starts in the file and how long it is, the local file, and a ready
 * OkHttp multipart part. Instances come only from Builder, whose setters can be called in any
 * order before build. The built object does not change afterwards, since every field is final and
 * the constructor just copies the builder's values.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import java.io.File;

import okhttp3.MultipartBody;

public class UploadFileChunkRequest {

    private final String sessionId;
    private final String fileId;
    private final String tempLocation;
    /**
     * The offset is a long, so chunks of a file over 2,147,483,647 bytes can be placed; a chunk's
     * size is an int.
     */
    private final long chunkOffset;
    private final int chunkSize;
    private final File file;
    /**
     * transient keeps the multipart part out of Java serialization and out of Gson's default
     * output, so only the plain fields travel that way.
     */
    private final transient MultipartBody.Part part;

    /**
     * Copies the builder's current values, so changing or reusing the builder after build leaves
     * this request untouched.
     */
    private UploadFileChunkRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        tempLocation = builder.tempLocation;
        chunkOffset = builder.chunkOffset;
        chunkSize = builder.chunkSize;
        file = builder.file;
        part = builder.part;
    }

    public MultipartBody.Part getPart() {
        return part;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTempLocation() {
        return tempLocation;
    }

    public long getChunkOffset() {
        return chunkOffset;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public File getFile() {
        return file;
    }


    /**
     * Fields not set stay null, or 0 for the numbers. build does no checks, so a missing session id,
     * file id or part reaches the request as null.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String tempLocation;
        private long chunkOffset;
        private int chunkSize;
        private File file;
        private MultipartBody.Part part;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder withTempLocation(String tempLocation) {
            this.tempLocation = tempLocation;
            return this;
        }

        public Builder withChunkOffset(long chunkOffset) {
            this.chunkOffset = chunkOffset;
            return this;
        }

        public Builder withChunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder withFile(File file) {
            this.file = file;
            return this;
        }

        public Builder withPart(MultipartBody.Part part) {
            this.part = part;
            return this;
        }

        /**
         * Each call returns a new request built from the builder's values at that moment.
         */
        public UploadFileChunkRequest build() {
            return new UploadFileChunkRequest(this);
        }
    }
}
