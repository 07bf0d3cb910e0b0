package com.velritix.basiccore.engine;

/** Blend factors an emitter passes to glBlendFunc while its particles are drawn. */
public final class ViewParams {
    public int srcFactor;
    public int dstFactor;
}
