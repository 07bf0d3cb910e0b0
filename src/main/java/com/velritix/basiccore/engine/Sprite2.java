/*
 * Models a 2D axis-aligned quad with position, size, scale, origin and rotation, plus simple
 * motion. The pivot is the position plus the scaled origin; scale setters keep it fixed, and
 * attachTo makes a sprite follow its parent's pivot, optionally copying its rotation. update
 * integrates acceleration into velocity and velocity into position, or only follows the parent
 * when attached, and position changes rewrite the four-corner vertex buffer through
 * updateVertices. Rotation is kept in a field and is not written into the vertex buffer.
 */
package com.velritix.basiccore.engine;

import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Sprite2 {

    private boolean inheritRotation;
    /**
     * While tracking, update caps speed at trackSpeed; targetReached records that the cap was hit
     * so onTargetReached fires once per crossing.
     */
    public boolean tracking;
    public boolean targetReached;
    boolean visible = true;
    public float velocityX;
    public float velocityY;

    /**
     * Pivot saved by the scale setters before the scale changes, then restored.
     */
    private float savedX;
    private float savedY;
    public float trackSpeed;

    public float accelerationX;
    public float accelerationY;

    public float posX;
    public float posY;

    /**
     * Added to the position when vertices are written; reset sets them to zero.
     */
    private float offsetX;
    private float offsetY;

    public float originX;
    public float originY;

    public float width;
    public float height;

    public float rotation;
    public float scaleX;
    public float scaleY;

    /**
     * Values that reset and restoreInitialBounds return to; setWidth and setHeight also replace
     * the stored size.
     */
    private float initX;
    private float initY;
    private float initWidth;
    private float initHeight;

    private Sprite2 parent;
    /**
     * 32 bytes hold eight floats, an x,y pair for each of the quad's four corners.
     */
    ByteBuffer vertexBuffer;

    /**
     * Moves this sprite at once so its pivot sits on the parent's pivot; a null parent detaches
     * without moving it.
     */
    public final void attachTo(Sprite2 newParent, boolean inheritRotation) {
        this.parent = newParent;
        this.inheritRotation = inheritRotation;
        if (this.parent != null) {
            if (this.inheritRotation) {
                setRotation(this.parent.rotation);
            }
            setPivot(this.parent.getPivotX(), this.parent.getPivotY());
        }
    }

    /**
     * Re-centres originX, so an origin set earlier through setOrigin is lost.
     */
    public final void setWidth(float width) {
        this.width = width;
        this.initWidth = width;
        this.originX = this.width / 2;
    }

    public final void setHeight(float height) {
        this.height = height;
        this.initHeight = this.height;
        this.originY = this.height / 2;
    }

    /**
     * An attached sprite skips motion and returns early, but setPivot has already rewritten its
     * vertices through setPosition.
     */
    public void update(float delta) {
        if (this.parent != null) {
            if (this.inheritRotation) {
                setRotation(this.parent.rotation);
            }
            setPivot(this.parent.getPivotX(), this.parent.getPivotY());
            return;
        }
        if (!isStationary()) {
            // Velocity is updated before position, so this frame's acceleration already moves the
            // sprite: v 0, a 10, delta 0.5 give v 5 and a 2.5 step.
            this.velocityX += this.accelerationX * delta;
            this.velocityY += this.accelerationY * delta;
            this.posX += this.velocityX * delta;
            this.posY += this.velocityY * delta;
            if (this.tracking) {
                // getDistanceAhead is the speed itself, the length of the velocity vector. With
                // trackSpeed 100, a velocity of (120, 0) is cut to (100, 0) and fires the
                // callback; speed must drop below 99 before it can fire again.
                if (getDistanceAhead() > this.trackSpeed) {
                    setVelocityFromAngle(getMotionAngle(), this.trackSpeed);
                    if (!this.targetReached) {
                        this.targetReached = true;
                        onTargetReached();
                    }
                } else if (getDistanceAhead() < this.trackSpeed * 0.99f) {
                    this.targetReached = false;
                }
            }
        }
        updateVertices();
    }

    public final float getDistanceAhead() {
        return distanceToPoint(getPivotX() + this.velocityX, getPivotY() + this.velocityY);
    }

    /**
     * Direction of travel in degrees: the velocity direction, else the acceleration direction,
     * else the current rotation when both are zero.
     */
    public final float getMotionAngle() {
        return (this.velocityX == 0.0f && this.velocityY == 0.0f) ? (this.accelerationX == 0.0f && this.accelerationY == 0.0f) ? this.rotation : angleToPoint(getPivotX() + this.accelerationX, getPivotY() + this.accelerationY) : angleToPoint(getPivotX() + this.velocityX, getPivotY() + this.velocityY);
    }

    public Sprite2(float x, float y, float width, float height) {
        this.inheritRotation = true;
        this.initX = x;
        this.initY = y;
        this.initWidth = width;
        this.initHeight = height;
        reset();
        // API level 3 gets a heap buffer and every other level a direct one; both use native byte
        // order.
        if (Build.VERSION.SDK_INT == 3) {
            this.vertexBuffer = ByteBuffer.allocate(32);
        } else {
            this.vertexBuffer = ByteBuffer.allocateDirect(32);
        }
        this.vertexBuffer.order(ByteOrder.nativeOrder());
    }

    public final float distanceTo(Sprite2 other) {
        return distanceToPoint(other.getPivotX(), other.getPivotY());
    }

    /**
     * Restores the stored bounds, scale 1, a centred origin and no parent; velocity, acceleration
     * and rotation are left unchanged, and vertices are not rewritten here.
     */
    public void reset() {
        this.posX = this.initX;
        this.posY = this.initY;
        this.width = this.initWidth;
        this.height = this.initHeight;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.originX = this.width * 0.5f;
        this.originY = this.height * 0.5f;
        this.parent = null;
        this.inheritRotation = true;
    }

    public final void rotate(float angle) {
        this.rotation = Engine.wrap(this.rotation + angle, 360.0f);
    }

    public final void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Corners go in the order (x, y), (x+w, y), (x, y+h), (x+w, y+h) using the scaled size:
     * position 10,20 with width 8 and scaleX 2 spans x 10 to 26. Any exception is swallowed,
     * leaving the buffer partly written.
     */
    public final synchronized void updateVertices() {
        try {
            // four corners of the quad as a triangle strip
            ((Buffer) this.vertexBuffer).position(0);
            this.vertexBuffer.putFloat(this.posX + this.offsetX);
            this.vertexBuffer.putFloat(this.posY + this.offsetY);
            this.vertexBuffer.putFloat(this.posX + this.offsetX + (this.width * this.scaleX));
            this.vertexBuffer.putFloat(this.posY + this.offsetY);
            this.vertexBuffer.putFloat(this.posX + this.offsetX);
            this.vertexBuffer.putFloat(this.posY + this.offsetY + (this.height * this.scaleY));
            this.vertexBuffer.putFloat(this.posX + this.offsetX + (this.width * this.scaleX));
            this.vertexBuffer.putFloat(this.posY + this.offsetY + (this.height * this.scaleY));
            ((Buffer) this.vertexBuffer).position(0);
        } catch (Exception e) {
        }
    }

    public final void setRotation(float angle) {
        this.rotation = Engine.wrap(angle, 360.0f);
    }

    /**
     * Keeps the pivot in place while scaling: position 0, width 10, origin 5 gives pivot 5; at
     * scale 2 the scaled origin is 10, so posX becomes -5 and the quad spans -5 to 15 around 5. An
     * attached sprite instead snaps back onto its parent's pivot.
     */
    public final void setScale(float scaleX, float scaleY) {
        this.savedX = getPivotX();
        this.savedY = getPivotY();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (this.parent != null) {
            attachTo(this.parent, this.inheritRotation);
        } else {
            updateVertices();
            setPivot(this.savedX, this.savedY);
        }
    }

    public final float getScaledOriginX() {
        return this.originX * this.scaleX;
    }

    public final void setScaleX(float scaleX) {
        this.savedX = getPivotX();
        this.scaleX = scaleX;
        if (this.parent != null) {
            attachTo(this.parent, this.inheritRotation);
        } else {
            updateVertices();
            setPivotX(this.savedX);
        }
    }

    public final void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        updateVertices();
    }

    public final float getScaledOriginY() {
        return this.originY * this.scaleY;
    }

    public final void setScaleY(float scaleY) {
        this.savedY = getPivotY();
        this.scaleY = scaleY;
        if (this.parent != null) {
            attachTo(this.parent, this.inheritRotation);
        } else {
            updateVertices();
            setPivotY(this.savedY);
        }
    }

    /**
     * Uses the geometric centre of the scaled box, not the origin.
     */
    public final void setCenter(float x, float y) {
        setPosition(x - (getScaledWidth() * 0.5f), y - (getScaledHeight() * 0.5f));
    }

    public final float getCenterX() {
        return this.posX + (getScaledWidth() * 0.5f);
    }

    public final void setX(float x) {
        this.posX = x;
        updateVertices();
    }

    /**
     * Places the sprite so that its position plus the scaled origin equals x, y.
     */
    public final void setPivot(float x, float y) {
        setPosition(x - getScaledOriginX(), y - getScaledOriginY());
    }

    public final float getPivotX() {
        return this.posX + getScaledOriginX();
    }

    /**
     * Euclidean distance from this sprite's pivot.
     */
    public final float distanceToPoint(float x, float y) {
        return (float) Math.sqrt(Math.pow(getPivotX() - x, 2.0d) + Math.pow(getPivotY() - y, 2.0d));
    }

    public final void setCenterX(float x) {
        setX(x - (getScaledWidth() * 0.5f));
    }

    public final float getCenterY() {
        return this.posY + (getScaledHeight() * 0.5f);
    }

    public final void setPivotX(float x) {
        setX(x - getScaledOriginX());
    }

    public final void addAcceleration(float dx, float dy) {
        this.accelerationX += dx;
        this.accelerationY += dy;
    }

    public final float getPivotY() {
        return this.posY + getScaledOriginY();
    }

    public final void setY(float y) {
        this.posY = y;
        updateVertices();
    }

    public final void setAcceleration(float ax, float ay) {
        this.accelerationX = ax;
        this.accelerationY = ay;
    }

    public final float getScaledWidth() {
        return this.width * this.scaleX;
    }

    public final void setCenterY(float y) {
        setY(y - (getScaledHeight() * 0.5f));
    }

    public final void setVelocity(float vx, float vy) {
        this.velocityX = vx;
        this.velocityY = vy;
    }

    public final float getScaledHeight() {
        return this.height * this.scaleY;
    }

    public final void setPivotY(float y) {
        setY(y - getScaledOriginY());
    }

    /**
     * Angle in degrees with cos on x and sin on y: angle 90 and scalar 10 give roughly (0, 10).
     */
    public final void setVelocityFromAngle(float angle, float scalar) {
        float normalizedAngle = Engine.wrap(angle, 360.0f);
        float radians = (float) Math.toRadians(normalizedAngle);
        setVelocity((float) Math.cos(radians) * scalar, scalar * ((float) Math.sin(radians)));
    }

    public final float angleToPoint(float x, float y) {
        return Engine.angleDegrees(getPivotX(), getPivotY(), x, y);
    }

    /**
     * Hook called from update when tracking first caps the speed; empty here for subclasses to
     * override.
     */
    public void onTargetReached() {
    }

    /**
     * Also ends tracking, so a later start of motion is not capped.
     */
    public final void stop() {
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.accelerationX = 0.0f;
        this.accelerationY = 0.0f;
        this.trackSpeed = 0.0f;
        this.tracking = false;
    }

    public final boolean isStationary() {
        return this.velocityX == 0.0f && this.velocityY == 0.0f && this.accelerationX == 0.0f && this.accelerationY == 0.0f;
    }

    /**
     * Clears targetReached so the next time the speed is capped the callback fires.
     */
    public final void startTracking(float speed) {
        this.tracking = true;
        this.targetReached = false;
        this.trackSpeed = speed;
    }

    /**
     * Unlike reset, leaves scale, origin and parent as they are and does not rewrite the vertices.
     */
    public void restoreInitialBounds() {
        this.posX = this.initX;
        this.posY = this.initY;
        this.width = this.initWidth;
        this.height = this.initHeight;
    }

    /**
     * Inclusive overlap test of the unrotated scaled box against the surface rectangle from 0,0.
     */
    public boolean isOnScreen() {
        return this.posX + getScaledWidth() >= 0.0f && this.posX <= Engine.getSurfaceWidth() && this.posY + getScaledHeight() >= 0.0f && this.posY <= Engine.getSurfaceHeight();
    }
}
