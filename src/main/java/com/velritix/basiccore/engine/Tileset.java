/*
 * Describes one tile image: its pixel size, its place (atlasX, atlasY) inside a TilesetAtlas, and
 * where its pixels come from through a TilesetSource. Each instance owns a TileTexCoords that
 * turns that place into 0–1 texture coordinates once an atlas is set. TilesetManager calls
 * loadBitmap while it uploads an atlas.
 */
package com.velritix.basiccore.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Tileset {
    /**
     * This static lookup is shared by every tileset. getByName returns null for a key that has no
     * entry.
     */
    public static HashMap cache = new HashMap();
    public String assetPath;
    public int atlasX;
    public int atlasY;
    public int width;
    public int height;
    public float offsetX;
    public float offsetY;
    public TileTexCoords vertices;
    public int tilesWide;
    public int tilesHigh;
    public TilesetAtlas atlas;
    public boolean dirty;
    TilesetSource source;

    public Tileset(Bitmap tileData) {
        assetPath = null;
        source = new TilesetSource(tileData);
        width = tileData.getWidth();
        height = tileData.getHeight();
        vertices = new TileTexCoords(this);
        atlas = null;
        tilesWide = 1;
        tilesHigh = 1;
        dirty = false;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header, so width and height are
     * known without allocating pixels.
     */
    public Tileset(String filePath) {
        assetPath = null;
        source = new TilesetSource(filePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {
            GameLog.logWarning((new StringBuilder()).append("Tileset asset not found, ").append(filePath)
                .toString());
        }
        width = opts.outWidth;
        height = opts.outHeight;
        vertices = new TileTexCoords(this);
        atlas = null;
        tilesWide = 1;
        tilesHigh = 1;
        dirty = false;
    }

    /**
     * This constructor leaves source and vertices null, so loadBitmap returns null for such an
     * instance.
     */
    public Tileset() {
        assetPath = null;
    }

    public static Tileset getByName(String key) {
        Tileset res = (Tileset) cache.get(key);
        return res;
    }

    /**
     * Texture coordinates are computed here from atlasX, atlasY, width and height as they stand at
     * this moment. Changing those later needs another updateBuffer call.
     */
    public final void setAtlas(TilesetAtlas atlas) {
        this.atlas = atlas;
        vertices.updateBuffer();
    }

    public final boolean bindAtlas(GL10 gl) {
        return atlas.bind(gl);
    }

    public final Bitmap loadBitmap() {
        Bitmap res = null;
        if (source == null) {
            res = null;
        } else {
            // Type 0 decodes the file path and type 2 decodes an Android resource id. Type 1
            // returns the held Bitmap itself. Any other value logs a warning and yields null.
            switch (source.sourceType) {
                case 0: // '\0'
                    try {
                        res = BitmapFactory.decodeFile(source.getFilePath());
                    } catch (Exception e) {
                        GameLog.logWarning((new StringBuilder()).append("Tileset asset not found, ")
                            .append(source.getFilePath()).toString());
                    }
                    break;

                case 2: // '\002'
                    Resources r = Engine.getInstance().activity.getResources();
                    res = BitmapFactory.decodeResource(r, source.sourceType != 2 ? -1 : source.resId);
                    break;

                case 1: // '\001'
                    if (source.sourceType == 1) {
                        res = source.bitmap;
                    }
                    break;

                default:
                    GameLog.logWarning("Unknown TilesetType, fatal error!");
                    break;
            }
        }
        return res;
    }

    /**
     * Only in-memory sources are freed. The bitmap is recycled and dropped, so a later loadBitmap
     * returns null and a re-upload leaves this tile's area of the atlas empty.
     */
    public final void releaseBitmap() {
        if (source.sourceType == 1) {
            if (source.sourceType == 1 && source.bitmap != null) {
                Bitmap tileData = source.bitmap;
                tileData.recycle();
            }
            Bitmap tileData = null;
            source.bitmap = tileData;
        }
    }
}
