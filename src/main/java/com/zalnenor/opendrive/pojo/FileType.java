/*
 * Holds an extension, its MIME type and a type string, and FileTypeUtil builds instances from JSON
 * with Gson. Equality and hash use only the extension, so two entries with the same extension but
 * different MIME types compare equal and collapse into one in hash-based collections.
 */
package com.zalnenor.opendrive.pojo;

import com.google.common.base.Objects;

public class FileType {
    private final String extension;
    private final String mimetype;
    private final String type;

    public FileType(String extension, String mimetype, String type) {
        this.extension = extension;
        this.mimetype = mimetype;
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(extension);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        final FileType other = (FileType) o;
        return Objects.equal(this.extension, other.extension);
    }
}
