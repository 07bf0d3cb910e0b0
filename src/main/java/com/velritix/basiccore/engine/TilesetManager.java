/*
 * Runs texture work for atlases on the GL thread in three queued stages: creating and filling new
 * textures, reapplying filter and environment parameters, and deleting textures. Callers fill
 * fixed-size queues with queueLoad, queueChange and queueRemoval, and each of these raises a
 * pending flag. processPending needs a current GL10 and drains the queues in that order. Uploaded
 * atlases are kept in a live list, so reloadLive can queue them all for upload again and removals
 * can drop them. init must run first because it allocates every array.
 */
package com.velritix.basiccore.engine;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * TilesetManager.java | Global tileset management functions
 * Purpose: coordinates game tileset functions later used by the GPU
 */
public final class TilesetManager {
    /**
     * This sets the size of each queue and of the live list. Only init reads it, so a change takes
     * effect at the next init.
     */
    public static int queueCapacity = 10;
    /**
     * TilesetAtlas reads this value when it sizes its tiles array.
     */
    public static int tilesPerAtlas = 50;
    private static TilesetAtlas[] loadQueue;
    private static TilesetAtlas[] changeQueue;
    private static TilesetAtlas[] removeQueue;
    private static TilesetAtlas[] liveAtlases;
    /**
     * The queue methods raise these flags, and processPending lowers them when it drains or
     * abandons a queue. A stage is skipped while its flag is false.
     */
    private static boolean hasPendingLoads;
    private static boolean hasPendingChanges;
    private static boolean hasPendingRemovals;
    /**
     * This caches the last texture id bound through this manager, so TilesetAtlas.bind can skip a
     * glBindTexture for the texture already bound. Deletions and init do not reset it.
     */
    private static int boundTexture;

    /**
     * Purpose: process the pending texture queues, logging any exceptions when things go wrong.
     * * new atlases are uploaded to the GPU
     * * texture parameters are changed (for example filter types)
     * * atlases no longer needed are deleted
     */
    public static void processPending(GL10 gl) {
        int i;
        loading:
        if (hasPendingLoads) {
            // Empty slots are skipped, so gaps left by earlier drains or by removals are harmless.
            for (i = 0; i < loadQueue.length; i++) {
                if (loadQueue[i] == null) {
                    continue;
                }
                // new texture to create, prep with unique glTextureId
                int[] nameId = new int[1];
                // glTextureId is stored on the atlas only after the copy finishes, so nameId
                // carries the new id until then.
                gl.glGenTextures(1, nameId, 0);
                GameLog.logVerbose((new StringBuilder()).append("Allocating new tileset ").append(nameId[0]).toString());
                gl.glBindTexture(GL10.GL_TEXTURE_2D, nameId[0]);
                // Recording this bind keeps the cache matched to the GL state, so a later
                // TilesetAtlas.bind does not assume some other texture is still bound.
                TilesetManager.setBoundTexture(nameId[0]);
                // Set an empty texture for the atlas
                try {
                    // A blank ARGB_8888 bitmap of the atlas's full size allocates the GL storage
                    // that tile sub-images are then copied into. It is recycled at once, since
                    // texImage2D has already copied it.
                    Bitmap table = Bitmap.createBitmap(loadQueue[i].width, loadQueue[i].height,
                        android.graphics.Bitmap.Config.ARGB_8888);
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, table, 0);
                    table.recycle();
                } catch (Exception e) {
                    GameLog.logVerbose((new StringBuilder()).append("Exception loading tileset - ").append(e.toString())
                        .toString());
                    e.printStackTrace();
                    // A failure stops the whole load stage. This atlas and any later ones stay in
                    // loadQueue with the flag lowered, so they are retried only after the next
                    // queueLoad raises the flag.
                    hasPendingLoads = false;
                    break loading;
                } catch (Error e) {
                    GameLog.logVerbose((new StringBuilder()).append("Error load tileset - ").append(e.toString()).toString());
                    e.printStackTrace();
                    hasPendingLoads = false;
                    Engine.getInstance().dispatchPending();
                    break loading;
                }
                // Set all the texture parameters
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, loadQueue[i].params.minFilter);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, loadQueue[i].params.magFilter);
                // Wrap modes are fixed to clamp-to-edge here and are not part of TextureParams, so
                // applyChanges never alters them.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, loadQueue[i].params.envMode);
                // Now we copy in all the sub-images
                for (int j = 0; j < loadQueue[i].tiles.length; j++) {
                    if (loadQueue[i].tiles[j] == null) {
                        continue;
                    }
                    if (loadQueue[i].tiles[j].source.sourceType == 3) {
                        GameLog.logVerbose("Copying in raw ByteArray tileset");
                        int xOffset = loadQueue[i].tiles[j].atlasX;
                        int yOffset = loadQueue[i].tiles[j].atlasY;
                        int w = loadQueue[i].tiles[j].width;
                        int h = loadQueue[i].tiles[j].height;
                        gl.glTexSubImage2D(
                            3553, 0, xOffset, yOffset, w, h, 6408,
                            5121,
                            loadQueue[i].tiles[j].source.sourceType != 3 ? null
                                : loadQueue[i].tiles[j].source.rawData);
                        continue;
                    }
                    Bitmap table = loadQueue[i].tiles[j].loadBitmap();
                    if (table != null && !table.isRecycled()) {
                        // missing bitmaps are not copied and leave a 'hole' in the atlas
                        GLUtils.texSubImage2D(3553, 0, loadQueue[i].tiles[j].atlasX,
                            loadQueue[i].tiles[j].atlasY, table);
                    }
                }
                GameLog.logVerbose("Tileset Copying Complete");
                // When the live list is full, trackLive only logs. The atlas is still marked
                // uploaded, but reloadLive and applyRemovals will not find it.
                trackLive(loadQueue[i]);
                loadQueue[i].uploaded = true;
                loadQueue[i].glTextureId = nameId[0];
                // Clearing the slot frees it for queueLoad and keeps the atlas from being uploaded
                // again on the next call.
                loadQueue[i] = null;
            }
            GameLog.logVerbose("Tileset Loading Complete");
            hasPendingLoads = false;
            // A collection is requested after the temporary bitmaps are dropped.
            System.gc();
            Engine.getInstance().stopped = false; // loading complete
        }
        // Changes and removals run after loads within the same call, so an atlas queued for both
        // load and change gets its texture first.
        if (hasPendingChanges) {
            applyChanges(gl);
        }
        if (hasPendingRemovals) {
            applyRemovals(gl);
        }
    }

    /**
     * Parameters are applied to whichever texture bind leaves current. bind skips glBindTexture
     * when the cache already holds this atlas's id.
     */
    private static void applyChanges(GL10 gl) {
        for (int i = 0; i < changeQueue.length; i++) {
            if (changeQueue[i] == null) {
                continue;
            }
            changeQueue[i].bind(gl);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, changeQueue[i].params.minFilter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, changeQueue[i].params.magFilter);

            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, changeQueue[i].params.envMode);
            changeQueue[i] = null;
        }
        hasPendingChanges = false;
    }

    /**
     * Deletes each queued texture and drops the atlas from the first live slot that holds it.
     * glTextureId keeps its old value while uploaded becomes false.
     */
    private static void applyRemovals(GL10 gl) {
        for (int i = 0; i < removeQueue.length; i++) {
            if (removeQueue[i] == null) {
                continue;
            }
            gl.glDeleteTextures(1, new int[]{removeQueue[i].glTextureId}, 0);
            removeQueue[i].uploaded = false;
            TilesetAtlas atlas = removeQueue[i];
            for (int j = 0; j < liveAtlases.length; j++) {
                if (liveAtlases[j] == atlas) {
                    liveAtlases[j] = null;
                    break;
                }
            }
            removeQueue[i] = null;
        }
        hasPendingRemovals = false;
    }

    /**
     * Replaces every array, which discards anything queued or tracked without deleting its GL
     * texture.
     */
    public static void init() {
        loadQueue = new TilesetAtlas[queueCapacity];
        changeQueue = new TilesetAtlas[queueCapacity];
        removeQueue = new TilesetAtlas[queueCapacity];
        liveAtlases = new TilesetAtlas[queueCapacity];
        hasPendingLoads = false;
        hasPendingChanges = false;
        hasPendingRemovals = false;
    }

    public static void setBoundTexture(int boundID) {
        boundTexture = boundID;
    }

    /**
     * The flag is raised even when the queue is full and nothing is stored. There is no duplicate
     * check, so queuing the same atlas twice takes two slots and uploads it twice.
     */
    public static void queueLoad(TilesetAtlas atlas) {
        hasPendingLoads = true;
        for (int i = 0; i < loadQueue.length; i++) {
            if (loadQueue[i] == null) {
                loadQueue[i] = atlas;
                return;
            }
        }
        GameLog.logWarning((new StringBuilder()).append("TilesetAtlas load queue is full max=").append(queueCapacity)
            .toString());
    }

    public static int getBoundTexture() {
        return boundTexture;
    }

    /**
     * Uses the same first-free-slot scheme as queueLoad and feeds applyRemovals.
     */
    public static void queueRemoval(TilesetAtlas atlas) {
        hasPendingRemovals = true;
        for (int i = 0; i < removeQueue.length; i++) {
            if (removeQueue[i] == null) {
                removeQueue[i] = atlas;
                return;
            }
        }
        GameLog.logWarning((new StringBuilder()).append("TilesetAtlas remove queue is full max=").append(queueCapacity)
            .toString());
    }

    /**
     * Moves every live atlas back to the load queue and empties its live slot, so each gets a new
     * texture id and is tracked again when uploaded. The load queue has the same capacity, so all
     * of them fit only if it has enough free slots.
     */
    public static void reloadLive() {
        for (int i = 0; i < liveAtlases.length; i++) {
            if (liveAtlases[i] == null) {
                continue;
            }
            queueLoad(liveAtlases[i]);
            liveAtlases[i] = null;
        }
    }

    /**
     * The atlas's params are read when the queue is drained, not when it is queued, so later edits
     * before processPending still apply.
     */
    public static void queueChange(TilesetAtlas atlas) {
        hasPendingChanges = true;
        for (int i = 0; i < changeQueue.length; i++) {
            if (changeQueue[i] == null) {
                changeQueue[i] = atlas;
                return;
            }
        }
        GameLog.logWarning((new StringBuilder()).append("TilesetAtlas change queue is full max=")
            .append(queueCapacity).toString());
    }

    // Manages live atlases
    private static void trackLive(TilesetAtlas atlas) {
        // The first free slot is taken. The live list has queueCapacity slots, 10 by default.
        for (int i = 0; i < liveAtlases.length; i++) {
            if (liveAtlases[i] == null) {
                liveAtlases[i] = atlas;
                return;
            }
        }

        GameLog.logWarning((new StringBuilder()).append("TilesetAtlas limit reached max=").append(queueCapacity)
            .toString());
    }
}
