/*
 * Keeps a drawable's position, pivot, scale, rotation and RGBA color, and advances timers and
 * tweens each time update is called with the frame's deltaTime. Every tween steps its value toward
 * a target by |speed × deltaTime|, clamps it on arrival and then reports a numbered event to
 * Engine's inputListener with the sprite and its target reference. Position and scale changes go
 * through setters that rebuild a 32-byte vertex buffer of four x,y pairs. Subclasses supply the
 * frame size and origin through overridable getters. The draw position is x,y plus the pivot
 * scaled by the current scale, and the scale setters keep that point fixed.
 */
package com.velritix.basiccore.session;

import android.os.Build;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.engine.Engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Sprite.java | Base class for drawable objects
 * Purpose: store position, color, scale and rotation of a graphical object, with
 * timers and tweens that notify the engine's listener when they finish.
 */
public class Sprite {
    /**
     * StorageUtil reads this when drawing. True rotates about x,y plus the scaled pivot, and false
     * rotates about the raw pivot coordinates.
     */
    boolean rotateAroundCenter;
    /**
     * The pivot is in unscaled frame units. getScaledPivotX/Y multiply it by the scale.
     */
    public float pivotX;
    public float pivotY;
    /**
     * This is the absolute engine time at which the timer expires. The timer counts as running
     * only while timerDuration is non-zero, and expiry needs the clock to be strictly past this
     * value.
     */
    public long timerEnd;
    public long timerDuration;
    /**
     * Works the same way as the timer fields, but is reported as event 2 instead of 1.
     */
    public long effectEnd;
    public long effectDuration;
    /**
     * Passed unchanged as the second argument of every inputListener.onHit call from update.
     */
    public ArrayRef target;
    public float rotation;
    /**
     * Scale units per unit of deltaTime. Only the magnitude is used.
     */
    public float scaleSpeedX;
    public float scaleSpeedY;
    /**
     * Each color channel has a target and a speed, and the speed's sign is ignored. A channel
     * whose speed is already 0 counts as finished wherever it stands.
     */
    public float targetColorR;
    public float speedColorR;
    public float targetColorG;
    public float speedColorG;
    public float targetColorB;
    public float speedColorB;
    public float targetColorA;
    public float speedColorA;
    public float targetScaleX;
    public float targetScaleY;
    /**
     * Degrees per unit of deltaTime. The sign sets the direction passed to rotateBy, while
     * spinAngle adds up only the magnitude.
     */
    public float spinSpeed;
    public float spinAngle;
    /**
     * Full turns left before the spin stops. A value of 0 or less spins with no limit.
     */
    public int spinRepeats;
    public float x;
    public float y;
    public float colorR;
    public float colorG;
    public float colorB;
    public float colorA;
    public float scaleX;
    public float scaleY;
    public boolean visible;
    /**
     * Holds the four corner x,y pairs as native-order floats. updateBuffer refills it, and
     * subclasses draw from it.
     */
    ByteBuffer vertexBuffer;
    // Spin tweening
    public boolean spinning;

    /**
     * Starts opaque white at scale 1 with every timer and tween idle. The vertex buffer is
     * allocated but not filled until a position or scale setter calls updateBuffer.
     */
    public Sprite() {
        rotateAroundCenter = true;
        target = null;
        timerEnd = 0L;
        timerDuration = 0L;
        effectEnd = 0L;
        effectDuration = 0L;
        delta = 0.0F;
        colorTweening = false;
        targetColorR = 0.0F;
        speedColorR = 0.0F;
        targetColorG = 0.0F;
        speedColorG = 0.0F;
        targetColorB = 0.0F;
        speedColorB = 0.0F;
        targetColorA = 0.0F;
        speedColorA = 0.0F;
        positionTweening = false;
        targetX = 0.0F;
        targetY = 0.0F;
        scaleTweening = false;
        targetScaleX = 0.0F;
        targetScaleY = 0.0F;
        spinning = false;
        spinSpeed = 0.0F;
        spinAngle = 0.0F;
        spinRepeats = 0;
        rotating = false;
        rotateTarget = 0.0F;
        x = 0.0F;
        y = 0.0F;
        colorR = 1.0F;
        colorG = 1.0F;
        colorB = 1.0F;
        colorA = 1.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        visible = true;
        // API level 3 gets a heap buffer and other levels a direct one. 32 bytes hold eight
        // floats.
        if (Build.VERSION.SDK_INT == 3) {
            vertexBuffer = ByteBuffer.allocate(32);
        } else {
            vertexBuffer = ByteBuffer.allocateDirect(32);
        }
        vertexBuffer.order(ByteOrder.nativeOrder());
    }

    // Advances timers and tweens; listener event codes: 1 timer, 2 effect, 3 color,
    // 4 scale, 5 spin turn, 6 spin finished, 7 rotate-to finished, 8 position
    public void update(GL10 gl, float deltaTime, int pass) {
        // The timer is cleared before the listener runs, so a callback can start a new timer
        // without it being wiped.
        if (isTimerActive() && isTimerExpired()) {
            resetTimer();
            if (Engine.getInstance().inputListener != null) {
                Engine.getInstance().inputListener.onHit(this, target, 1);
            }
        }
        if (isEffectActive() && isEffectExpired()) {
            resetEffect();
            if (Engine.getInstance().inputListener != null) {
                Engine.getInstance().inputListener.onHit(this, target, 2);
            }
        }
        if (colorTweening) {
            // Math.abs drops the speed's sign, so the direction comes only from comparing the
            // channel to its target. Example: colorA 0.1, target 0, speed 2 and deltaTime 0.1 give
            // delta 0.2. Since 0.1 − 0.2 passes the target, colorA snaps to 0 and its speed
            // becomes 0.
            delta = Math.abs(speedColorR * deltaTime);
            if (colorR < targetColorR) {
                if (colorR + delta > targetColorR) {
                    colorR = targetColorR;
                    speedColorR = 0.0F;
                } else {
                    colorR += delta;
                }
            } else if (colorR > targetColorR) {
                if (colorR - delta < targetColorR) {
                    colorR = targetColorR;
                    speedColorR = 0.0F;
                } else {
                    colorR -= delta;
                }
            } else {
                // The channel is already at its target. Zeroing its speed lets this channel pass
                // the completion check below.
                speedColorR = 0.0F;
            }
            delta = Math.abs(speedColorG * deltaTime);
            if (colorG < targetColorG) {
                if (colorG + delta > targetColorG) {
                    colorG = targetColorG;
                    speedColorG = 0.0F;
                } else {
                    colorG += delta;
                }
            } else if (colorG > targetColorG) {
                if (colorG - delta < targetColorG) {
                    colorG = targetColorG;
                    speedColorG = 0.0F;
                } else {
                    colorG -= delta;
                }
            } else {
                speedColorG = 0.0F;
            }
            delta = Math.abs(speedColorB * deltaTime);
            if (colorB < targetColorB) {
                if (colorB + delta > targetColorB) {
                    colorB = targetColorB;
                    speedColorB = 0.0F;
                } else {
                    colorB += delta;
                }
            } else if (colorB > targetColorB) {
                if (colorB - delta < targetColorB) {
                    colorB = targetColorB;
                    speedColorB = 0.0F;
                } else {
                    colorB -= delta;
                }
            } else {
                speedColorB = 0.0F;
            }
            delta = Math.abs(speedColorA * deltaTime);
            if (colorA < targetColorA) {
                if (colorA + delta > targetColorA) {
                    colorA = targetColorA;
                    speedColorA = 0.0F;
                } else {
                    colorA += delta;
                }
            } else if (colorA > targetColorA) {
                if (colorA - delta < targetColorA) {
                    colorA = targetColorA;
                    speedColorA = 0.0F;
                } else {
                    colorA -= delta;
                }
            } else {
                speedColorA = 0.0F;
            }
            // Finishes only when all four speeds are 0. A channel that is already at its
            // target has its speed set to 0.
            if (speedColorR == 0.0F && speedColorG == 0.0F && speedColorB == 0.0F && speedColorA == 0.0F) {
                // The reset also sets every target back to 0, so targets cannot be read after the
                // tween ends.
                resetColorTween();
                if (Engine.getInstance().inputListener != null) {
                    Engine.getInstance().inputListener.onHit(this, target, 3);
                }
            }
        }
        if (positionTweening) {
            // The move goes through setX/setY, so the vertex buffer is rebuilt on every step. The
            // clamp puts x exactly on targetX, which lets the equality test below succeed.
            delta = Math.abs(positionSpeedX * deltaTime);
            if (x < targetX) {
                if (x + delta > targetX) {
                    setX(targetX);
                } else {
                    setX(x + delta);
                }
            } else if (x > targetX) {
                if (x - delta < targetX) {
                    setX(targetX);
                } else {
                    setX(x - delta);
                }
            }
            delta = Math.abs(positionSpeedY * deltaTime);
            if (y < targetY) {
                if (y + delta > targetY) {
                    setY(targetY);
                } else {
                    setY(y + delta);
                }
            } else if (y > targetY) {
                if (y - delta < targetY) {
                    setY(targetY);
                } else {
                    setY(y - delta);
                }
            }
            // This is an exact float comparison. If an axis is not at its target and has a zero
            // speed, delta stays 0 and this never becomes true.
            if (x == targetX && y == targetY) {
                positionTweening = false;
                if (Engine.getInstance().inputListener != null) {
                    Engine.getInstance().inputListener.onHit(this, target, 8);
                }
            }
        }
        if (scaleTweening) {
            // setScaleX/setScaleY keep the draw point (x plus scaled pivot) fixed while the scale
            // changes, and move x and y instead.
            delta = Math.abs(scaleSpeedX * deltaTime);
            if (scaleX < targetScaleX) {
                if (scaleX + delta > targetScaleX) {
                    setScaleX(targetScaleX);
                } else {
                    setScaleX(scaleX + delta);
                }
            } else if (scaleX > targetScaleX) {
                if (scaleX - delta < targetScaleX) {
                    setScaleX(targetScaleX);
                } else {
                    setScaleX(scaleX - delta);
                }
            }
            delta = Math.abs(scaleSpeedY * deltaTime);
            if (scaleY < targetScaleY) {
                if (scaleY + delta > targetScaleY) {
                    setScaleY(targetScaleY);
                } else {
                    setScaleY(scaleY + delta);
                }
            } else if (scaleY > targetScaleY) {
                if (scaleY - delta < targetScaleY) {
                    setScaleY(targetScaleY);
                } else {
                    setScaleY(scaleY - delta);
                }
            }
            if (scaleX == targetScaleX && scaleY == targetScaleY) {
                scaleTweening = false;
                if (Engine.getInstance().inputListener != null) {
                    Engine.getInstance().inputListener.onHit(this, target, 4);
                }
            }
        }
        if (spinning) {
            // spinAngle counts only the turned magnitude, so a negative speed still completes
            // turns. Example: spinSpeed −90 with deltaTime 1 adds 90 per call. After four calls it
            // reaches 360, wraps back to 0 and uses up one repeat.
            delta = spinSpeed * deltaTime;
            spinAngle += Math.abs(delta);
            if (spinAngle >= 360.0F) {
                spinAngle -= 360.0F;
                // Example with spinRepeats 2: the first wrap leaves 1 and fires event 5. The
                // second reaches 0, resets the spin and fires event 6, and event 5 is then skipped
                // because spinning is now false.
                if (spinRepeats > 0 && --spinRepeats <= 0) {
                    resetRotationTween();
                    if (Engine.getInstance().inputListener != null) {
                        Engine.getInstance().inputListener.onHit(this, target, 6);
                    }
                }
                if (spinning && Engine.getInstance().inputListener != null) {
                    Engine.getInstance().inputListener.onHit(this, target, 5);
                }
            }
            // This frame's rotation is still applied on the frame in which the spin ends.
            rotateBy(delta);
        } else if (rotating) {
            delta = rotateToSpeed * deltaTime;
            // The rotation finishes when the remaining difference is no larger than one step, then
            // snaps to the target so it cannot overshoot.
            if (Math.abs(Engine.angleDiff(rotateTarget, rotation)) <= Math.abs(delta)) {
                rotating = false;
                setRotation(rotateTarget);
                if (Engine.getInstance().inputListener != null) {
                    Engine.getInstance().inputListener.onHit(this, target, 7);
                }
            } else {
                rotateBy(delta);
            }
        }
    }

    /**
     * Corners go in the order (left,top), (right,top), (left,bottom), (right,bottom), the same
     * order TileTexCoords uses, so each vertex pairs with the matching texture corner. Left is x
     * plus getOriginX, and width is the frame width times scaleX.
     */
    public void updateBuffer() {
        vertexBuffer.position(0);
        vertexBuffer.putFloat(x + getOriginX());
        vertexBuffer.putFloat(y + getOriginY());
        vertexBuffer.putFloat(x + getOriginX() + getScaledWidth());
        vertexBuffer.putFloat(y + getOriginY());
        vertexBuffer.putFloat(x + getOriginX());
        vertexBuffer.putFloat(y + getOriginY() + getScaledHeight());
        vertexBuffer.putFloat(x + getOriginX() + getScaledWidth());
        vertexBuffer.putFloat(y + getOriginY() + getScaledHeight());
        vertexBuffer.position(0);
    }

    public int getType() {
        return 0;
    }

    /**
     * The base values are 0, so a plain Sprite produces a zero-size quad at x,y.
     */
    public float getOriginX() {
        return 0.0F;
    }

    public float getOriginY() {
        return 0.0F;
    }

    public float getFrameWidth() {
        return 0.0F;
    }

    public float getFrameHeight() {
        return 0.0F;
    }

    public final float getScaledWidth() {
        return getFrameWidth() * scaleX;
    }

    public final float getScaledHeight() {
        return getFrameHeight() * scaleY;
    }

    /**
     * Every position setter rebuilds the vertex buffer at once.
     */
    public final void setX(float newX) {
        x = newX;
        updateBuffer();
    }

    public final void setY(float newY) {
        y = newY;
        updateBuffer();
    }

    public final float getScaledPivotX() {
        return pivotX * scaleX;
    }

    public final float getScaledPivotY() {
        return pivotY * scaleY;
    }

    /**
     * The draw position is the pivot point in space: x plus the pivot scaled by scaleX.
     */
    public float getDrawX() {
        return x + getScaledPivotX();
    }

    public float getDrawY() {
        return y + getScaledPivotY();
    }

    public void setPosition(float newX, float newY) {
        x = newX;
        y = newY;
        updateBuffer();
    }

    /**
     * Does not rebuild the vertex buffer. The pivot matters only through the draw-position getters
     * and setters.
     */
    public final void setPivot(float newX, float newY) {
        pivotX = newX;
        pivotY = newY;
    }

    /**
     * The inverse of getDrawX: it picks the x that puts the scaled pivot on newX.
     */
    public void setDrawX(float newX) {
        setX(newX - getScaledPivotX());
    }

    public void setDrawY(float newY) {
        setY(newY - getScaledPivotY());
    }

    public void setDrawPosition(float newX, float newY) {
        setPosition(newX - getScaledPivotX(), newY - getScaledPivotY());
    }

    /**
     * Gives the fraction of the timer still left, counting down from 1 to 0. Example:
     * timerDuration 2000, timerEnd 5000 and engine time 4000 give 1000/2000 = 0.5. Returns 0 once
     * expired or when no timer is set, which also avoids dividing by zero.
     */
    public final float getTimerProgress() {
        return isTimerExpired() || timerDuration == 0L
            ? 0.0F : (float) ((double) getTimerRemaining() / timerDuration);
    }

    /**
     * Engine.wrap wraps the result into a 360-degree range.
     */
    public final void rotateBy(float angle) {
        rotation = Engine.wrap(rotation + angle, 360F);
    }

    public final float getEffectProgress() {
        return isEffectExpired() || effectDuration == 0L
            ? 0.0F : (float) ((double) getEffectRemaining() / effectDuration);
    }

    public final void setRotation(float newR) {
        rotation = Engine.wrap(newR, 360F);
    }

    /**
     * Keeps the draw point fixed. Example: x 10, pivotX 5 and scale 1 give draw x 15. Setting
     * scale 2 then sets x to 15 − 10 = 5.
     */
    private void setScaleX(float newScale) {
        savedDrawX = getDrawX();
        scaleX = newScale;
        setDrawX(savedDrawX);
    }

    private void setScaleY(float newScale) {
        savedDrawY = getDrawY();
        scaleY = newScale;
        setDrawY(savedDrawY);
    }

    /**
     * Both axes change before one setDrawPosition call, so the buffer is rebuilt once with both
     * new scales.
     */
    public final void setScale(float newXScale, float newYScale) {
        savedDrawX = getDrawX();
        savedDrawY = getDrawY();
        scaleX = newXScale;
        scaleY = newYScale;
        setDrawPosition(savedDrawX, savedDrawY);
    }

    public final long getTimerRemaining() {
        return timerEnd - Engine.getTime();
    }

    /**
     * The comparison is strict, so at exactly timerEnd the timer has not yet expired.
     */
    public final boolean isTimerExpired() {
        return Engine.getTime() > timerEnd;
    }

    /**
     * A zero duration means no timer. update checks expiry only while this holds.
     */
    public final boolean isTimerActive() {
        return timerDuration != 0L;
    }

    public final void resetTimer() {
        timerDuration = 0L;
        timerEnd = 0L;
    }

    public final long getEffectRemaining() {
        return effectEnd - Engine.getTime();
    }

    public final boolean isEffectExpired() {
        return Engine.getTime() > effectEnd;
    }

    public final boolean isEffectActive() {
        return effectDuration != 0L;
    }

    public final void resetEffect() {
        effectDuration = 0L;
        effectEnd = 0L;
    }

    public final void resetColorTween() {
        colorTweening = false;
        targetColorR = 0.0F;
        speedColorR = 0.0F;
        targetColorG = 0.0F;
        speedColorG = 0.0F;
        targetColorB = 0.0F;
        speedColorB = 0.0F;
        targetColorA = 0.0F;
        speedColorA = 0.0F;
    }

    // Color tweening
    private float delta;
    /**
     * resetColorTween sets this false once all four channels have settled.
     */
    public boolean colorTweening;

    // Position tweening
    private boolean positionTweening;
    /**
     * Per-axis position speeds. As with the color and scale speeds, only the magnitude is used.
     */
    private float positionSpeedX;
    private float positionSpeedY;
    private float targetX;
    private float targetY;

    /**
     * Scratch storage that holds the draw point while the scale setters change the scale.
     */
    private float savedDrawX;
    private float savedDrawY;

    // Scale tweening
    public boolean scaleTweening;
    public final void resetScaleTween() {
        scaleTweening = false;
        targetScaleX = 0.0F;
        targetScaleY = 0.0F;
        scaleSpeedX = 0.0F;
        scaleSpeedY = 0.0F;
    }

    /**
     * Clears only the spin. A rotateTo in progress is left as it is.
     */
    public final void resetRotationTween() {
        spinning = false;
        spinSpeed = 0.0F;
        spinRepeats = 0;
        spinAngle = 0.0F;
    }

    private boolean rotating;
    private float rotateTarget;
    private float rotateToSpeed;

    /**
     * speed divides the angle difference instead of multiplying it, so a larger value turns more
     * slowly. Example: if angleDiff gives 90 and speed is 2, the sprite turns 45 degrees per unit
     * of deltaTime. A speed of 0 sets the angle at once and fires no event 7.
     */
    public final void rotateTo(float newAngle, float speed) {
        if (speed == 0.0F) {
            rotating = false;
            rotateTarget = 0.0F;
            rotateToSpeed = 0.0F;
            setRotation(newAngle);
        } else {
            rotating = true;
            rotateTarget = newAngle;
            rotateToSpeed = Engine.angleDiff(rotation, rotateTarget) / speed;
        }
    }

}
