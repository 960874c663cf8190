// Stand-in for Play Asset Delivery's AssetLocation: a file and the byte range of the asset in it.
package com.google.android.play.core.assetpacks;

public final class AssetLocation {
    private final String path;
    private final long offset;
    private final long size;

    AssetLocation(String path, long offset, long size) {
        this.path = path;
        this.offset = offset;
        this.size = size;
    }

    public String path() {
        return path;
    }

    public long offset() {
        return offset;
    }

    public long size() {
        return size;
    }
}
