/*
 * Holds the filter and environment modes an atlas is uploaded with. The defaults are GL_NEAREST
 * filtering and GL_MODULATE.
 */
package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

public final class TextureParams {
    public int minFilter;
    public int magFilter;
    public int envMode;

    public TextureParams() {
        minFilter = GL10.GL_NEAREST;
        magFilter = GL10.GL_NEAREST;
        envMode = GL10.GL_MODULATE;
    }
}
