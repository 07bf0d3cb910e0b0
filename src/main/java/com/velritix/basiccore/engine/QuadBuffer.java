package com.velritix.basiccore.engine;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * QuadBuffer.java | Holds the four corner vertices of a quad
 * Purpose: Convert quad edges into vertices for the GPU.
 */
public final class QuadBuffer {
    public ByteBuffer buffer;

    /**
     * Integer edges are stored as floats in the corner order top-left, top-right, bottom-left,
     * bottom-right.
     */
    public QuadBuffer(int left, int top, int right, int bottom) {
        // On SDK level 3 a heap buffer is allocated. On later levels a direct buffer uses native
        // order so GL can read it.
        if (Build.VERSION.SDK_INT == 3) {
            buffer = ByteBuffer.allocate(32);
        } else {
            buffer = ByteBuffer.allocateDirect(32);
        }
        buffer.order(ByteOrder.nativeOrder());
        buffer.position(0);
        buffer.putFloat(left);
        buffer.putFloat(top);
        buffer.putFloat(right);
        buffer.putFloat(top);

        buffer.putFloat(left);
        buffer.putFloat(bottom);
        buffer.putFloat(right);
        buffer.putFloat(bottom);

        // Rewinds the buffer so GL reads it from the first vertex.
        buffer.position(0);
    }
}
