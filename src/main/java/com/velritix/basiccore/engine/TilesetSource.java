/*
 * Records where a tileset's pixels come from: sourceType 0 is a file path and 1 an in-memory
 * Bitmap. getFilePath returns null for non-file sources.
 */
package com.velritix.basiccore.engine;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class TilesetSource {
    int sourceType;

    Bitmap bitmap;
    ByteBuffer rawData;
    int resId;
    private String filePath;

    public TilesetSource(Bitmap bitmap) {
        sourceType = 1;
        this.bitmap = bitmap;
    }

    public TilesetSource(String path) {
        sourceType = 0;
        filePath = path;
    }

    public final String getFilePath() {
        return sourceType != 0 ? null : filePath;
    }
}
