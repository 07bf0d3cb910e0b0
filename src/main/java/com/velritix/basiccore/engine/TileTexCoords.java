package com.velritix.basiccore.engine;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TileTexCoords.java | Converts Tileset pixel dimensions into texture coordinates
 * Purpose: Tileset contain both pixel-based dimensions (width/height) as well as
 * texture mapping coordinates which must be floats with values between 0 and 1.
 * This class is a companion to Tileset.java and performs the conversion.
 */
public final class TileTexCoords {
    public Tileset tileset;
    public ByteBuffer buffer;
    private int insetLeft;
    private float left;
    private int insetRight;
    private float right;
    private int insetTop;
    private float top;
    private int insetBottom;
    private float bottom;

    /**
     * Each buffer holds 32 bytes, which is four corners with two floats each.
     */
    public TileTexCoords(Tileset tileset) {
        insetLeft = 0;
        insetRight = 0;
        insetTop = 0;
        insetBottom = 0;
        this.tileset = tileset;
        // On SDK level 3 a heap buffer is allocated. On later levels a direct buffer is used.
        if (Build.VERSION.SDK_INT == 3) {
            buffer = ByteBuffer.allocate(32);
        } else {
            buffer = ByteBuffer.allocateDirect(32);
        }
        // GL reads the floats in native byte order.
        buffer.order(ByteOrder.nativeOrder());
        updateBuffer();
    }

    // Update the ByteBuffer with the tile's texture coordinates
    // inside its atlas.
    public final void updateBuffer() {
        if (tileset.atlas != null) {
            // Pixel edges inside the atlas, pulled in by the insets.
            left = tileset.atlasX + insetLeft;
            top = tileset.atlasY + insetTop;
            right = tileset.atlasX + tileset.width - insetRight;
            bottom = tileset.atlasY + tileset.height - insetBottom;

            // Converts pixels to the 0 to 1 range. A 32 px tile at atlasX 64 in a 256 px atlas
            // spans 0.25 to 0.375.
            left /= tileset.atlas.width;
            top /= tileset.atlas.height;
            right /= tileset.atlas.width;
            bottom /= tileset.atlas.height;

            // Corner order is top-left, top-right, bottom-left, bottom-right, matching the
            // triangle strip that StorageUtil draws.
            buffer.position(0);
            buffer.putFloat(left);
            buffer.putFloat(top);
            buffer.putFloat(right);
            buffer.putFloat(top);

            buffer.putFloat(left);
            buffer.putFloat(bottom);
            buffer.putFloat(right);
            buffer.putFloat(bottom);

            // Rewinds the buffer so GL reads it from the first float.
            buffer.position(0);
        }
    }
}
