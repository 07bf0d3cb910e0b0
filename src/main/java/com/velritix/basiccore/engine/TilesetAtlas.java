package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

/**
 * TilesetAtlas.java | Graphics atlas storage structure
 * Purpose: Combines individual Tileset bitmaps into a single texture allocation.
 */
public final class TilesetAtlas {
    int glTextureId;
    public int width;              // overall width of the atlas in pixels
    public int height;             // overall height of the atlas in pixels
    public int tileCount;
    public Tileset[] tiles;    // array of tiles in the atlas
    TextureParams params;    // texture resource parameters
    boolean uploaded;

    // constructor
    private TilesetAtlas(int inWidth, int inHeight, TextureParams textureInfo) {
        // Holds -1 until processPending uploads the atlas and assigns a real id.
        glTextureId = -1;
        width = inWidth;
        height = inHeight;
        if (!Engine.isPowerOfTwo(width) || !Engine.isPowerOfTwo(height)) {
            GameLog.logWarning("TilesetAtlas width and height must both be powers of two.");
        }
        if (width > Geometry.getMaxTextureSize() || height > Geometry.getMaxTextureSize()) {
            GameLog.logWarning("TilesetAtlas too big for GPU ram");
        }
        // Slot count is fixed by TilesetManager.tilesPerAtlas when the atlas is constructed.
        tiles = new Tileset[TilesetManager.tilesPerAtlas];
        params = textureInfo;
        uploaded = false;
    }

    public TilesetAtlas(int inWidth, int inHeight) {
        this(inWidth, inHeight, new TextureParams());
    }

    // binds this Atlas using glBindTexture()
    public final boolean bind(GL10 gl) {
        boolean res;
        if (TilesetManager.getBoundTexture() != glTextureId) {
            TilesetManager.setBoundTexture(glTextureId);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, glTextureId);
            res = false;
        } else {
            res = true;
        }
        return res;
    }
}
