/*
 * Adds nothing to FrameTimer; HomingEffect builds on it.
 */
package com.velritix.basiccore.effects;

import com.velritix.basiccore.engine.FrameTimer;

public class TimedEffect extends FrameTimer 
{
}
