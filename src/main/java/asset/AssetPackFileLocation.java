/*
 * Immutable value naming a byte range inside a file: the asset starts offset bytes into file and
 * spans size bytes. Equality, hashing and the text form all use the three fields together, so two
 * locations match only when file, offset and size all agree.
 */
package asset;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AssetPackFileLocation {
    public final File file;
    public final long offset;
    public final long size;

    public AssetPackFileLocation(File file, long offset, long size) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.offset = offset;
        this.size = size;
    }

    public final File getFile() {
        return this.file;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final long getSize() {
        return this.size;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssetPackFileLocation)) {
            return false;
        }
        AssetPackFileLocation assetPackFileLocation = (AssetPackFileLocation) obj;
        if (!Intrinsics.areEqual(this.file, assetPackFileLocation.file)) {
            return false;
        }
        if (this.offset != assetPackFileLocation.offset) {
            return false;
        }
        return this.size == assetPackFileLocation.size;
    }

    public int hashCode() {
        // Combines the fields as ((file * 31) + offset) * 31 + size, with each long folded to an
        // int by Long.hashCode.
        return (((this.file.hashCode() * 31) + Long.hashCode(this.offset)) * 31) + Long.hashCode(this.size);
    }

    public String toString() {
        return "AssetPackFileLocation(file=" + this.file + ", offset=" + this.offset + ", size=" + this.size + ")";
    }
}
