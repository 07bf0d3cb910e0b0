/*
 * Runs the sprite statements of an interpreted script language. Each handler consumes its own
 * keyword token, reads a sprite variable and parses its remaining arguments from the shared token
 * stream. It then writes the results into the PhysicsSprite held by that variable. Every argument
 * is read through expect, parseComparison, parseObjectExpr or bitwiseExpression before the sprite is touched, and
 * a change is applied only when hasError() reports nothing. Optional trailing arguments are found
 * by peeking at the static token field after each value, and many handlers store only targets,
 * rates, flags or start times rather than moving the sprite directly.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.Tileset;

/**
 * Serves as the Android activity and also as the listener for sensor events, location updates,
 * text-to-speech initialisation and view clicks; the private handlers below all share its static
 * parser state.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    /**
     * Current lookahead token, read after each expect or parseComparison call; handlers compare it with
     * 44, 1022 or 10012 to choose a branch or to decide whether another argument follows.
     */
    private static int currentToken = 0;
    /**
     * Receives sprites in addSpriteToScene, which calls it only after hasDisplayScaler() has returned
     * true.
     */
    private Engine engine;

    // Sets the sprite's velocity from a speed and a direction in degrees, with an optional angle.
    private int setSpritePolar() {
        // Every sprite handler opens the same way: it consumes its keyword token, then reads the
        // sprite with parseObjectExpr(15) and later casts that variable's value to PhysicsSprite.
        expect(10225);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        float speed = (float) parseComparison();
        expect(44);
        float direction = (float) parseComparison();
        if (!hasError()) {
            PhysicsSprite body = (PhysicsSprite) variable.value;
            // The direction is reduced with Engine.wrap and converted to radians, so the speed and
            // direction become x and y velocity components; with speed 10 and direction 90 the
            // velocity is about (0, 10).
            float radians = (float) Math.toRadians(Engine.wrap(direction, 360.0F));
            body.setVelocity((float) Math.cos(radians) * speed, speed * (float) Math.sin(radians));
        }
        // The optional angle is parsed only after the velocity has been set, so an error in the
        // angle expression still leaves the new velocity in place.
        if (currentToken == 44) {
            expect(44);
            float angle = (float) parseComparison();
            if (!hasError()) {
                ((PhysicsSprite) variable.value).startTracking(angle);
            }
        }
        return -2;
    }

    /**
     * Gives setMotion the two numbers in the order written, then applies the optional angle the
     * same way setSpritePolar does.
     */
    private int moveSprite() {
        expect(10226);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        float first = (float) parseComparison();
        expect(44);
        float second = (float) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).addAcceleration(first, second);
        }
        if (currentToken == 44) {
            expect(44);
            float angle = (float) parseComparison();
            if (!hasError()) {
                ((PhysicsSprite) variable.value).startTracking(angle);
            }
        }
        return -2;
    }

    // Same as moveSprite with the two values in reverse order.
    private int moveSpriteYX() {
        expect(10227);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        float first = (float) parseComparison();
        expect(44);
        float second = (float) parseComparison();
        // The arguments are swapped here, so values a then b result in setMotion(b, a).
        if (!hasError()) {
            ((PhysicsSprite) variable.value).addAcceleration(second, first);
        }
        if (currentToken == 44) {
            expect(44);
            float angle = (float) parseComparison();
            if (!hasError()) {
                ((PhysicsSprite) variable.value).startTracking(angle);
            }
        }
        return -2;
    }

    private int setSpriteAngle() {
        expect(10228);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        // OFF resets the angle
        if (currentToken == 1022) {
            expect(1022);
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                // hasAngle is cleared after setAngle(0), so this order leaves the flag false
                // whatever setAngle does to it.
                sprite.startTracking(0.0F);
                sprite.tracking = false;
            }
        } else {
            float angle = (float) parseComparison();
            if (!hasError()) {
                ((PhysicsSprite) variable.value).startTracking(angle);
            }
        }
        return -2;
    }

    /**
     * Links one sprite to another object held in a variable, which is read with parseObjectExpr(13)
     * and cast to Tileset before being passed to setTileset.
     */
    private int setSpriteTarget() {
        expect(10229);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        ObjectHandle target = parseObjectExpr(13);
        if (!hasError()) {
            ((PhysicsSprite) variable.value).setTileset((Tileset) target.value);
        }
        return -2;
    }

    private int addSpriteToScene() {
        int result;
        // The engine check comes before any token is consumed, so when it fails the keyword is
        // still unread and -4 is returned; once it passes, -2 is returned even if the variable
        // could not be read.
        if (!hasDisplayScaler()) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            result = -4;
        } else {
            expect(10230);
            ObjectHandle variable = parseObjectExpr(15);
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                engine.removeSprite(sprite);
            }
            result = -2;
        }
        return result;
    }

    private int clearSprite() {
        expect(10232);
        ObjectHandle variable = parseObjectExpr(15);
        // The sprite is cleared only when the variable was read without error.
        if (!hasError()) {
            ((PhysicsSprite) variable.value).restoreInitialBounds();
        }
        return -2;
    }

    private int setSpriteVisible() {
        expect(10233);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        // Token 1022 hides the sprite and 10012 shows it; any other token raises ERR_GEN_ONOFF
        // without being consumed. The collisions, gravity, auto-rotate, wrap, fade-out,
        // auto-remove, trail and trail-fade handlers use the same two-token switch.
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).active = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).active = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    // Start frame, end frame and delay, then optional loop count and final frame.
    private int playSpriteAnimation() {
        expect(10234);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        // Frame numbers and the delay pass through toInt, so the animation fields only ever get
        // whole numbers.
        int startFrame = toIntChecked(parseComparison());
        expect(44);
        int endFrame = toIntChecked(parseComparison());
        expect(44);
        int delay = toIntChecked(parseComparison());
        // A loop count after the delay selects the finite form; without one the animation repeats
        // with animLoops set to -1.
        if (currentToken == 44) {
            expect(44);
            int loops = toIntChecked(parseComparison());
            int finalFrame;
            if (currentToken == 44) {
                expect(44);
                finalFrame = toIntChecked(parseComparison());
            } else {
                // With no final-frame argument the animation stops on its end frame.
                finalFrame = endFrame;
            }
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.animating = true;
                sprite.animStartFrame = startFrame;
                sprite.animEndFrame = endFrame;
                sprite.animDelay = delay;
                // One more than the given count is stored, so a count of 2 becomes animLoops 3.
                sprite.animRepeats = loops + 1;
                sprite.animFinalFrame = finalFrame;
                // The timing of the animation is measured from this Engine.getTime() value, so it is
                // reset each time the statement runs.
                sprite.animTime = Engine.getTime();
                sprite.animRandom = false;
                // The first frame is shown at once instead of waiting one delay.
                sprite.setTileIndex(startFrame);
            }
        } else if (!hasError()) {
            PhysicsSprite sprite = (PhysicsSprite) variable.value;
            sprite.animating = true;
            sprite.animStartFrame = startFrame;
            sprite.animEndFrame = endFrame;
            sprite.animDelay = delay;
            // On this path animFinalFrame keeps whatever value it already had.
            sprite.animRepeats = -1;
            sprite.animTime = Engine.getTime();
            sprite.animRandom = false;
            sprite.setTileIndex(startFrame);
        }
        return -2;
    }

    /**
     * Starts an endlessly repeating animation that sets animRandom, and picks the first frame at
     * random from the range.
     */
    private int playSpriteAnimationRandom() {
        expect(10235);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        int startFrame = toIntChecked(parseComparison());
        expect(44);
        int endFrame = toIntChecked(parseComparison());
        expect(44);
        int delay = toIntChecked(parseComparison());
        if (!hasError()) {
            PhysicsSprite sprite = (PhysicsSprite) variable.value;
            sprite.animating = true;
            sprite.animStartFrame = startFrame;
            sprite.animEndFrame = endFrame;
            sprite.animDelay = delay;
            sprite.animRepeats = -1;
            sprite.animTime = Engine.getTime();
            sprite.animRandom = true;
            // Math.random() is below 1 and the product is truncated, so start 2 and end 6 give a
            // first frame from 2 to 5; if end equals start, the first frame is start.
            sprite.setTileIndex(startFrame + (int) ((endFrame - startFrame) * Math.random()));
        }
        return -2;
    }

    // Plays the frames listed in an array.
    private int playSpriteAnimationFrames() {
        expect(10236);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        BinaryOp array = bitwiseExpression();
        int result;
        // If bitwiseExpression failed, -4 is returned before the delay or any later argument is parsed.
        if (hasError()) {
            result = -4;
        } else {
            // Array values are truncated to int frame numbers, so 3.7 becomes frame 3.
            int[] frames = new int[array.data.length];
            for (int i = 0; i < array.data.length; i++) {
                frames[i] = (int) array.data[i];
            }
            expect(44);
            int delay = toIntChecked(parseComparison());
            if (currentToken == 44) {
                expect(44);
                int loops = toIntChecked(parseComparison());
                // The final frame defaults to the last entry of the array.
                int finalFrame = frames[frames.length - 1];
                if (currentToken == 44) {
                    expect(44);
                    finalFrame = toIntChecked(parseComparison());
                }
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    sprite.animating = true;
                    // With a loop count, the start and end fields hold the first and last frame
                    // numbers themselves and animFrames is not assigned.
                    sprite.animStartFrame = frames[0];
                    sprite.animEndFrame = frames[frames.length - 1];
                    sprite.animDelay = delay;
                    // The loop count is stored unchanged here.
                    sprite.animRepeats = loops;
                    sprite.animFinalFrame = finalFrame;
                    sprite.animTime = Engine.getTime();
                    sprite.setTileIndex(frames[0]);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.animating = true;
                // Without a loop count, the sprite keeps the whole array and start and end become
                // indices into it, so frames {4, 7, 9} give 0 and 2.
                sprite.animStartFrame = 0;
                sprite.animEndFrame = frames.length - 1;
                sprite.frameSequence = frames;
                sprite.animDelay = delay;
                sprite.animRepeats = -1;
                sprite.animTime = Engine.getTime();
                sprite.setTileIndex(frames[0]);
            }
            result = -2;
        }
        return result;
    }

    /**
     * Only the animating flag is cleared; the current frame and the other anim fields keep their
     * values.
     */
    private int stopSpriteAnimation() {
        expect(10237);
        ObjectHandle variable = parseObjectExpr(15);
        if (!hasError()) {
            ((PhysicsSprite) variable.value).animating = false;
        }
        return -2;
    }

    /**
     * Calls flush on the sprite once the variable has been read without error.
     */
    private int flushSprite() {
        expect(10247);
        ObjectHandle variable = parseObjectExpr(15);
        if (!hasError()) {
            ((PhysicsSprite) variable.value).stop();
        }
        return -2;
    }

    /**
     * Switches the sprite's collisions flag on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteCollisions() {
        expect(10248);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).collidable = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).collidable = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    /**
     * Switches the sprite's gravity flag on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteGravity() {
        expect(10255);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).linkable = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).linkable = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    /**
     * Writes the speed field directly, leaving the velocity that setSpritePolar sets untouched.
     */
    private int setSpriteSpeed2() {
        expect(10249);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        float speed = (float) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).radius = speed;
        }
        return -2;
    }

    /**
     * Switches autoRotate on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteAutoRotate() {
        expect(10238);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).movable = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).movable = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    /**
     * Switches wrap on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteWrap() {
        expect(10250);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).pushable = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).pushable = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    // Speed with an optional count, or OFF to stop spinning.
    private int spinSprite() {
        expect(10264);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        int result;
        // If the variable could not be read, -4 is returned before the rest of the statement is
        // looked at.
        if (hasError()) {
            result = -4;
        } else if (currentToken == 1022) {
            // Token 1022 stops the spin through stopSpin instead of reading a speed.
            expect(1022);
            ((PhysicsSprite) variable.value).stopSpin();
            result = -2;
        } else {
            float spinSpeed = (float) parseComparison();
            int count;
            if (currentToken == 44) {
                expect(44);
                count = toIntChecked(parseComparison());
            } else {
                // With no count argument the count is 0.
                count = 0;
            }
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.spinSpeed = spinSpeed;
                sprite.spinRepeats = count;
                // spinAngle is reset to 0, so each new spin starts counting its rotation from
                // zero.
                sprite.spinAngle = 0.0F;
                sprite.spinning = true;
            }
            result = -2;
        }
        return result;
    }

    // Four percentages and a time in milliseconds; a time of zero or less applies them at once.
    private int tweenSpriteTransform() {
        expect(10265);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        // The stop form is taken only when no error has been recorded; otherwise the numeric form
        // is parsed.
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopScale();
        } else {
            float scaleXPercent = (float) parseComparison();
            expect(44);
            float scaleYPercent = (float) parseComparison();
            expect(44);
            float anchorXPercent = (float) parseComparison();
            expect(44);
            float anchorYPercent = (float) parseComparison();
            expect(44);
            float millis = (float) parseComparison();
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                // Percentages become fractions, so 150, 50, 50, 50 with 2000 ms give scale 1.5 by
                // 0.5, anchors 0.5 and 0.5, over 2 seconds.
                float scaleX = scaleXPercent * 0.01F;
                float scaleY = scaleYPercent * 0.01F;
                float anchorX = anchorXPercent * 0.01F;
                float anchorY = anchorYPercent * 0.01F;
                float seconds = millis * 0.001F;
                // A time of zero or less cancels any running tween and writes the four values
                // straight to the sprite.
                if (seconds <= 0.0F) {
                    sprite.stopScale();
                    sprite.tintR = scaleX;
                    sprite.tintG = scaleY;
                    sprite.tintB = anchorX;
                    sprite.tintA = anchorY;
                } else {
                    sprite.tintRTarget = scaleX;
                    // Each rate is the change per second from the current value: scale 1.0 moving
                    // to 1.5 over 2 seconds gives 0.25.
                    sprite.tintRSpeed = (scaleX - sprite.tintR) / seconds;
                    sprite.tintGTarget = scaleY;
                    sprite.tintGSpeed = (scaleY - sprite.tintG) / seconds;
                    sprite.tintBTarget = anchorX;
                    sprite.tintBSpeed = (anchorX - sprite.tintB) / seconds;
                    sprite.tintATarget = anchorY;
                    sprite.tintASpeed = (anchorY - sprite.tintA) / seconds;
                    sprite.scaling = true;
                }
            }
        }
        return -2;
    }

    /**
     * Tweens the sprite's offset toward x and y over a time in milliseconds, or stops that tween
     * when token 1022 follows the variable.
     */
    private int tweenSpritePosition() {
        expect(10266);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMove();
        } else {
            float x = (float) parseComparison();
            expect(44);
            float y = (float) parseComparison();
            expect(44);
            float millis = (float) parseComparison();
            if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                float seconds = millis * 0.001F;
                // As with the transform tween, a time of zero or less stops any running offset
                // tween and sets the offset at once.
                if (seconds <= 0.0F) {
                    sprite.stopMove();
                    sprite.setScale(x, y);
                } else {
                    sprite.moveTargetX = x;
                    sprite.moveTargetY = y;
                    // Rates are per second from the current offset: offsetX 0 moving to 40 over
                    // 500 ms gives 80.
                    sprite.moveSpeedY = (x - sprite.scaleX) / seconds;
                    sprite.moveSpeedZ = (y - sprite.scaleY) / seconds;
                    sprite.moving = true;
                }
            }
        }
        return -2;
    }

    /**
     * Unlike the position handlers below, this one calls glideTo rather than slideTo; token 1022
     * calls stopMoving instead.
     */
    private int moveTo() {
        expect(10219);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float x = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float y = (float) parseComparison();
                if (currentToken == 44) {
                    expect(44);
                    // The time is given in milliseconds and passed in seconds, so 500 becomes 0.5.
                    float millis = (float) parseComparison();
                    if (!hasError()) {
                        ((PhysicsSprite) variable.value).moveInDirection(x, y, millis * 0.001F);
                    }
                } else if (!hasError()) {
                    ((PhysicsSprite) variable.value).moveInDirection(x, y, 0.0F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                // With only x given, y comes from getDestinationY rather than the current
                // position, so a move already under way keeps its target y.
                sprite.moveInDirection(x, sprite.getMotionAngle(), 0.0F);
            }
        }
        return -2;
    }

    /**
     * Moves relative to the current position: the offset is added to getX() when the statement
     * runs.
     */
    private int moveByX() {
        expect(10216);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float dx = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    // A sprite at x 100 with dx 10 and 250 ms gives slideTo(110, y, 0.25).
                    sprite.moveTo(dx + sprite.getPivotX(), sprite.getPivotY(), millis * 0.001F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.moveTo(dx + sprite.getPivotX(), sprite.getPivotY(), 0.0F);
            }
        }
        return -2;
    }

    /**
     * Same as moveByX, but the offset is added to getY() and x stays as it is.
     */
    private int moveByY() {
        expect(10217);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float dy = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    sprite.moveTo(sprite.getPivotX(), dy + sprite.getPivotY(), millis * 0.001F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.moveTo(sprite.getPivotX(), dy + sprite.getPivotY(), 0.0F);
            }
        }
        return -2;
    }

    /**
     * Moves by both offsets: a sprite at (100, 50) with 10, -5 and 250 ms gives slideTo(110, 45,
     * 0.25).
     */
    private int moveBy() {
        expect(10218);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float dx = (float) parseComparison();
            expect(44);
            float dy = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    sprite.moveTo(dx + sprite.getPivotX(), dy + sprite.getPivotY(), millis * 0.001F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                // Without a time the slide is given 0 seconds.
                sprite.moveTo(dx + sprite.getPivotX(), dy + sprite.getPivotY(), 0.0F);
            }
        }
        return -2;
    }

    /**
     * Sets an absolute x while keeping the current y, with an optional time in milliseconds; token
     * 1022 calls stopMoving.
     */
    private int setSpriteX() {
        expect(10312);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float x = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    sprite.moveTo(x, sprite.getPivotY(), millis * 0.001F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.moveTo(x, sprite.getPivotY(), 0.0F);
            }
        }
        return -2;
    }

    /**
     * Sets an absolute y while keeping the current x, with the same optional time and stop form as
     * setSpriteX.
     */
    private int setSpriteY() {
        expect(10313);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float y = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    sprite.moveTo(sprite.getPivotX(), y, millis * 0.001F);
                }
            } else if (!hasError()) {
                PhysicsSprite sprite = (PhysicsSprite) variable.value;
                sprite.moveTo(sprite.getPivotX(), y, 0.0F);
            }
        }
        return -2;
    }

    /**
     * Sets both coordinates as absolute values; the time, when present, comes after y.
     */
    private int setSpritePosition() {
        expect(10314);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite) variable.value).stopMoveToPoint();
        } else {
            float x = (float) parseComparison();
            expect(44);
            float y = (float) parseComparison();
            if (currentToken == 44) {
                expect(44);
                float millis = (float) parseComparison();
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).moveTo(x, y, millis * 0.001F);
                }
            } else if (!hasError()) {
                ((PhysicsSprite) variable.value).moveTo(x, y, 0.0F);
            }
        }
        return -2;
    }

    /**
     * Stores the opacity value exactly as evaluated.
     */
    private int setSpriteOpacity() {
        expect(10315);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        float opacity = (float) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).mass = opacity;
        }
        return -2;
    }

    /**
     * Switches fadeOut on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteFadeOut() {
        expect(10316);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).fixed = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).fixed = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    private int setSpriteDuration() {
        expect(10317);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        // The cast to long truncates toward zero, so 2.9 is passed as 2; the delay, lifetime,
        // count, repeat and step handlers read their value the same way.
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).setMaxEnergy(value);
        }
        return -2;
    }

    /**
     * Passes a truncated long to setDelay once the statement parses without error.
     */
    private int setSpriteDelay() {
        expect(10318);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).setEnergy(value);
        }
        return -2;
    }

    /**
     * Passes a truncated long to setLifetime once the statement parses without error.
     */
    private int setSpriteLifetime() {
        expect(10319);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).changeEnergy(value);
        }
        return -2;
    }

    /**
     * Switches autoRemove on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteAutoRemove() {
        expect(10320);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).hasShieldDrain = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).hasShieldDrain = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    /**
     * Passes a truncated long to setCount once the statement parses without error.
     */
    private int setSpriteCount() {
        expect(10321);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).setMaxShield(value);
        }
        return -2;
    }

    /**
     * Passes a truncated long to setRepeat once the statement parses without error.
     */
    private int setSpriteRepeat() {
        expect(10322);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).setShield(value);
        }
        return -2;
    }

    /**
     * Passes a truncated long to setStep once the statement parses without error.
     */
    private int setSpriteStep() {
        expect(10323);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        long value = (long) parseComparison();
        if (!hasError()) {
            ((PhysicsSprite) variable.value).changeShield(value);
        }
        return -2;
    }

    // ON may be followed by a trail length.
    private int setSpriteTrail() {
        expect(10324);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).hasShadow = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    PhysicsSprite sprite = (PhysicsSprite) variable.value;
                    // The trail is switched on before the optional length is parsed, so if the
                    // length expression fails the trail stays on with its previous trailLength.
                    sprite.hasShadow = true;
                    if (currentToken == 44) {
                        expect(44);
                        float length = (float) parseComparison();
                        if (!hasError()) {
                            sprite.size = length;
                        }
                    }
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }

    /**
     * Switches trailFade on or off with the same tokens as setSpriteVisible.
     */
    private int setSpriteTrailFade() {
        expect(10325);
        ObjectHandle variable = parseObjectExpr(15);
        expect(44);
        switch (currentToken) {
            case 1022:
                expect(1022);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).modifiersActive = false;
                }
                break;
            case 10012:
                expect(10012);
                if (!hasError()) {
                    ((PhysicsSprite) variable.value).modifiersActive = true;
                }
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        return -2;
    }
}
