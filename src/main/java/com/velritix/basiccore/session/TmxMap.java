/*
 * Holds a parsed map: orientation, size in tiles, tile size, and untyped lists of tilesets,
 * objects and layers, which TmxHandler fills in document order.
 */
package com.velritix.basiccore.session;

import java.util.ArrayList;

public final class TmxMap {

    public String orientation;
    public int height;
    public int width;
    public int tileWidth;
    public int tileHeight;
    public ArrayList tilesets;
    public ArrayList objects;
    public ArrayList layers;

    public TmxMap() {
        tilesets = new ArrayList();
        objects = new ArrayList();
        layers = new ArrayList();
    }
}
