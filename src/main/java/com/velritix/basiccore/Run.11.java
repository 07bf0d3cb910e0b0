/*
 * Statement and function handlers of a script interpreter that work on sprite, timer, font and
 * text-label objects. Each handler starts on its own keyword token and consumes it and its
 * arguments through expect, parseObjectExpr, parseAdditive and evalString, which all advance the
 * shared static currentToken; only after that does it read or change the object. Errors are
 * recorded with setError and tested with hasError instead of being thrown, so a handler first
 * parses its arguments and then returns 0, null or -2 once an error is pending. Objects travel as
 * ObjectHandle values made of a kind number and a value: kind 15 holds a PhysicsSprite, 16 a
 * BitmapFont, 17 a TextLabel, 9 a property map and 2 a glyph result. The font loaders build their
 * file paths from the static basePath2 and subDir.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.TextLabel;
import com.velritix.basiccore.engine.Tileset;
import java.util.HashMap;

/**
 * Besides being an Activity, the class registers as a sensor, location, text-to-speech init and
 * click listener. The handlers below share interpreter state through the static fields that
 * follow.
 */
public class Run extends Activity implements SensorEventListener,
                                              LocationListener,
                                              TextToSpeech.OnInitListener,
                                              View.OnClickListener {

    // --- runtime state ---
    static DatabaseWrapper[] slots;
    private static int callDepth = 0;
    /**
     * basePath2 and subDir are joined with "/" in front of a font loader's path argument, so
     * basePath2 "data", subDir "fonts" and argument "a.png" make the file data/fonts/a.png.
     */
    static String basePath2 = "";
    static String subDir = "";
    private static int currentToken = 0; // current token code for the parse methods

    int pendingCount2 = 0;

    // Token codes 40, 41 and 44 are '(', ')' and ','.

    /** Sets or clears flag P of a sprite object: token 1022 clears it, token 10012 sets it. */
    private int cmdObjSetEnabled() {
        expect(10326);
        ObjectHandle sh = parseObjectExpr(15);
        expect(',');
        // The word after the comma is matched as a token code and not evaluated, so any expression
        // in that place falls to the default branch and reports ERR_GEN_ONOFF.
        switch (currentToken) {
            case 1022:
                expect(1022);
                // expect runs before the test so the keyword is always consumed; the cast and
                // assignment are skipped once an error is pending, as in every handler here.
                if (!hasError()) ((PhysicsSprite)sh.value).showDamageText = false;
                break;
            case 10012:
                expect(10012);
                if (!hasError()) ((PhysicsSprite)sh.value).showDamageText = true;
                break;
            default:
                setError(R.string.ERR_GEN_ONOFF, null);
                break;
        }
        // -2 is returned on success and on error alike, so callers must use hasError to tell the
        // two apart.
        return -2;
    }

    /** Hands a font object (kind 16) to the engine. */
    private int cmdFreeFont() {
        // This is the statement form: no parentheses, and the object expression follows the
        // keyword directly.
        expect(10327);
        ObjectHandle fh = parseObjectExpr(16);
        // Parsing can raise the only error here, and the font goes to the engine only when that
        // parse succeeded.
        if (!hasError()) {
            BitmapFont rf = (BitmapFont)fh.value;
            Engine.setListener(rf);
        }
        return -2;
    }

    /** (path [, charSize [, charsPerRow [, charset]]]) — loads a font from a file, returns a font object (kind 16). */
    private ObjectHandle loadFont() {
        expect(50031);
        expect('(');
        // evalString runs right after '(' so the path is the first argument, and the directory
        // prefix is added whatever the argument holds.
        String path = basePath2 + "/" + subDir + "/" + evalString();
        // These defaults apply when the trailing arguments are left out: charSize 32, 10
        // characters per row and the default charset.
        int charSize = 32;
        int rows = 10;
        String charset = BitmapFont.defaultCharset();
        // Each optional argument is only looked for after the one before it was given, so a
        // charset cannot be supplied without charSize and rows.
        if (currentToken == ',') {
            expect(',');
            charSize = toIntChecked(parseAdditive());
            if (currentToken == ',') {
                expect(',');
                rows = toIntChecked(parseAdditive());
                if (currentToken == ',') {
                    expect(',');
                    charset = evalString();
                }
            }
        }
        expect(')');
        // The values are checked only after ')' has been consumed, which keeps the token stream in
        // step for the caller even when the values are rejected.
        if (hasError()) return null;
        if (!FileHelper.isFile2(path)) {
            setError(R.string.ERR_GEN_FONTFILENOTFOUND, path);
            return null;
        }
        // Sizes below 4 are rejected, and 4 itself is allowed.
        if (charSize < 4) {
            setError(R.string.ERR_GEN_BADCHARSIZE, null);
            return null;
        }
        // A row, rows * charSize, may reach 2048 but not go past it: 10 * 32 = 320 passes, 64 * 33
        // = 2112 fails.
        if (rows <= 0 || rows * charSize > 2048) {
            setError(R.string.ERR_GEN_BADCHARSPERROW, null);
            return null;
        }
        if (charset.length() <= 0) {
            setError(R.string.ERR_GEN_CHARSETBLANK, null);
            return null;
        }
        // The integer division runs first. With 95 characters, 10 per row and size 32 this gives
        // 95 / 10 = 9, then 9 * 32 = 288, so a partly filled last row is not counted.
        if (charset.length() / rows * charSize > 2048) {
            setError(R.string.ERR_GEN_FONTTOOBIG, null);
            return null;
        }
        // The spacing argument is fixed at 1 here, while createDefaultFont lets the script choose
        // it.
        BitmapFont font = new BitmapFont(path, charSize, 1, rows, charset);
        // A null glyph result from the constructor is reported as a memory error, and no handle is
        // returned.
        if (font.loadBitmap() == null) {
            setError(R.string.ERR_GEN_FONTMEMORY, null);
            return null;
        }
        return new ObjectHandle(16, font);
    }

    // --- AREA OBJECT FUNCTIONS ---

    private double getAreaX() {
        // These are function forms: keyword, '(' sprite ')'. This one returns the mass field, and
        // on any parse error it returns 0, which a caller cannot tell from a real zero.
        expect(20269);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).mass;
    }

    private double getAreaY() {
        // Returns the sprite's energy field.
        expect(20270);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).energy;
    }

    private double getAreaWidth() {
        // Returns the sprite's armor field.
        expect(20271);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).energy;
    }

    private double getAreaHeight() {
        // Returns the sprite's shield field.
        expect(20272);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).shield;
    }

    private double getAreaSize() {
        // Returns the shield field, the same value as the handler for token 20272.
        expect(20273);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).shield;
    }

    private double isAreaVisible() {
        // Returns 1 when the sprite's fixed flag is set, and 0 otherwise.
        expect(20274);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).fixed ? 1 : 0;
    }

    private double isAreaActive() {
        // Reads the same fixed flag as the handler for token 20274.
        expect(20275);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).fixed ? 1 : 0;
    }

    // --- SPRITE TINT, SCALE, CENTER, OFFSET, ANIMATION, QUERY FUNCTIONS ---

    private double getAlphaPercent() {
        // tintA is multiplied by 100, so a tint alpha of 0.5 returns 50.
        expect(20149);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).tintA * 100.0;
    }

    private double getScale() {
        // Returns the sprite's rotation field.
        expect(20150);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).rotation;
    }

    private double getSpriteCenterX() {
        // Returns getScaledOriginX of the sprite.
        expect(20151);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledOriginX();
    }

    private double getSpriteCenterY() {
        expect(20152);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledOriginY();
    }

    private double getSpriteXPos() {
        // Returns the scaleX field.
        expect(20153);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).scaleX;
    }

    private double getSpriteYPos() {
        expect(20154);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).scaleY;
    }

    private double getSpriteVelocityX() {
        // Returns the posX field.
        expect(20155);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).posX;
    }

    private double getSpriteVelocityY() {
        expect(20156);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).posY;
    }

    private double getSpriteWidth() {
        // Returns getScaledWidth of the sprite.
        expect(20157);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledWidth();
    }

    private double getSpriteHeight() {
        expect(20158);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledHeight();
    }

    private double getSpriteFrame() {
        // Returns getPivotX of the sprite.
        expect(20159);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getPivotX();
    }

    private double getSpriteAngle() {
        expect(20160);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getPivotY();
    }

    private double getSpriteScaleX() {
        // Returns getAnchorX of the sprite.
        expect(20161);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledWidth();
    }

    private double getSpriteScaleY() {
        expect(20162);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getScaledHeight();
    }

    private double getSpriteOriginX() {
        // Returns the velocityX field.
        expect(20163);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).velocityX;
    }

    private double getSpriteOriginY() {
        expect(20164);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).velocityY;
    }

    private double getSpriteCollisionCount() {
        // Returns getBoundsRight of the sprite.
        expect(20165);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getBoundsRight();
    }

    private double getSpriteLayer() {
        // Returns the accelerationX field.
        expect(20166);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).accelerationX;
    }

    private double getSpriteGroup() {
        expect(20167);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).accelerationY;
    }

    private double getSpriteDistance() {
        expect(20168);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // The distance is measured from the sprite to its own pivot shifted by offsetX and
        // offsetY, so pivot (10, 20) with offset (3, 4) gives the point (13, 24).
        Sprite2 sp = (PhysicsSprite)h1.value;
        return sp.distanceToPoint(sp.getPivotX() + sp.accelerationX, sp.getPivotY() + sp.accelerationY);
    }

    private double getSpriteTop2() {
        expect(20169);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns the offsetX field.
        return ((PhysicsSprite)h1.value).accelerationX;
    }

    private double getSpriteBottom2() {
        expect(20170);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).accelerationY;
    }

    private double getSpriteRight2() {
        expect(20171);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns offsetY, the same value as the handler for token 20170.
        return ((PhysicsSprite)h1.value).trackSpeed;
    }

    private double getSpriteSpacing() {
        expect(20172);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        ObjectHandle h2 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        Sprite2 sp1 = (PhysicsSprite)h1.value;
        Sprite2 sp2 = (PhysicsSprite)h2.value;
        // This is the angle from the first sprite toward the second sprite's pivot, with the first
        // sprite as the origin.
        return sp1.angleToPoint(sp2.getPivotX(), sp2.getPivotY());
    }

    private double checkSpritePoint() {
        expect(20173);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        // Both coordinates are narrowed from double to float before angleToPoint gets them.
        float px = (float) parseAdditive();
        expect(',');
        float py = (float) parseAdditive();
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).angleToPoint(px, py);
    }

    private double getSpriteSpeed() {
        expect(20174);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns getMotionAngle of the sprite.
        return ((PhysicsSprite)h1.value).getMotionAngle();
    }

    private double getSpriteMass() {
        expect(20186);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns the radius field, the same radius that isSpriteOverlapping adds up.
        return ((PhysicsSprite)h1.value).radius;
    }

    private double isSpriteHidden() {
        expect(20187);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when collidable is set.
        return ((PhysicsSprite)h1.value).collidable ? 1 : 0;
    }

    private double isSpriteOverlapping() {
        expect(20191);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        // A comma after the first sprite selects the two-sprite form; otherwise ')' must follow at
        // once.
        if (currentToken == ',') {
            // Two sprites: distance check
            expect(',');
            ObjectHandle h2 = parseObjectExpr(15);
            expect(')');
            if(hasError()) return 0;
            PhysicsSprite sp1 = (PhysicsSprite)h1.value;
            PhysicsSprite sp2 = (PhysicsSprite)h2.value;
            // The comparison is strict: with radii 5 and 3, a distance of 7.9 gives 1 and exactly
            // 8 gives 0.
            return sp1.distanceTo(sp2) < sp1.radius + sp2.radius ? 1 : 0;
        } else {
            expect(')');
            if(hasError()) return 0;
            // The single-sprite form reports whether linkedSprite is set.
            return ((PhysicsSprite)h1.value).linkedSprite != null ? 1 : 0;
        }
    }

    private double isSpriteFlipped() {
        expect(20188);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when pushable is set.
        return ((PhysicsSprite)h1.value).pushable ? 1 : 0;
    }

    private double isSpriteMirrored() {
        expect(20199);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when linkable is set.
        return ((PhysicsSprite)h1.value).linkable ? 1 : 0;
    }

    private double isSpriteAnimated() {
        expect(20175);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when movable is set.
        return ((PhysicsSprite)h1.value).movable ? 1 : 0;
    }

    private double isSpriteLooping() {
        expect(20176);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when removed is set.
        return ((PhysicsSprite)h1.value).removed ? 1 : 0;
    }

    private double isSpriteMoving() {
        expect(20177);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isAlive holds.
        return ((PhysicsSprite)h1.value).isAlive() ? 1 : 0;
    }

    private double isSpriteBlocked() {
        expect(20178);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isOnScreen holds.
        return ((PhysicsSprite)h1.value).isOnScreen() ? 1 : 0;
    }

    private double isSpriteVisibleFlag() {
        expect(20179);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when stateEnabled is set.
        return ((PhysicsSprite)h1.value).stateEnabled ? 1 : 0;
    }

    private double isSpriteCollidable() {
        expect(20180);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isStationary holds.
        return ((PhysicsSprite)h1.value).isStationary() ? 1 : 0;
    }

    // --- TIMER FUNCTIONS ---

    private int setSpriteTimer() {
        expect(10269);
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        // Token 1022 resets the timer; otherwise a duration follows
        if (currentToken == 1022 && !hasError()) {
            // Token 1022 calls destroy() on the sprite, and no cooldown field is written in this
            // branch.
            expect(1022);
            ((PhysicsSprite)h1.value).destroy();
        } else {
            // cooldownEnd is measured from Engine.getPausedTime: a paused time of 1000 and a
            // duration of 500 give cooldownSpan 500 and cooldownEnd 1500.
            long timeStamp = toLongChecked(parseAdditive());
            // This check comes after the conversion, so a bad duration leaves the sprite
            // unchanged.
            if(hasError()) return -2;
            PhysicsSprite target = (PhysicsSprite)h1.value;
            target.cooldownSpan  = timeStamp;
            target.cooldownEnd  = Engine.getPausedTime() + timeStamp;
        }
        return -2;
    }

    private double getSpriteTimer() {
        expect(20200);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns getCooldownRemaining of the sprite.
        return ((PhysicsSprite)h1.value).getCooldownRemaining();
    }

    private double getSpriteTimeStamp() {
        expect(20201);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns cooldownSpan as last written by the handler for token 10269.
        return ((PhysicsSprite)h1.value).cooldownSpan;
    }

    private double getSpriteProgress() {
        expect(20202);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getCooldownProgress();
    }

    private double getSpriteRemaining() {
        expect(20203);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // This is the complement of the cooldown progress, so a progress of 0.25 returns 0.75.
        return 1.0f - ((PhysicsSprite)h1.value).getCooldownProgress();
    }

    private double isSpriteDone() {
        expect(20204);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isCooldownReady holds.
        return ((PhysicsSprite)h1.value).isCooldownReady() ? 1 : 0;
    }

    private double isSpriteStarted() {
        expect(20205);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isCooldownActive holds.
        return ((PhysicsSprite)h1.value).isCooldownActive() ? 1 : 0;
    }

    private int setSpriteDelay2() {
        expect(10270);
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        // Token 1022 resets the delay; otherwise a duration follows
        if (currentToken == 1022 && !hasError()) {
            expect(1022);
            ((PhysicsSprite)h1.value).clearCooldown();
        } else {
            long timeStamp = toLongChecked(parseAdditive());
            if(hasError()) return -2;
            PhysicsSprite target = (PhysicsSprite)h1.value;
            // stunEnd is measured from the paused clock like cooldownEnd: a paused time of 2000
            // and a duration of 300 give stunSpan 300 and stunEnd 2300.
            target.stunSpan   = timeStamp;
            target.stunEnd  = Engine.getPausedTime() + timeStamp;
        }
        return -2;
    }

    private double getSpriteDelay() {
        expect(20206);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns getStunRemaining of the sprite.
        return ((PhysicsSprite)h1.value).getStunRemaining();
    }

    private double getSpriteDelayStamp() {
        expect(20207);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns stunSpan as last written by the handler for token 10270.
        return ((PhysicsSprite)h1.value).stunSpan;
    }

    private double getSpriteElapsed() {
        expect(20208);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        return ((PhysicsSprite)h1.value).getStunProgress();
    }

    private double getSpriteLeft2() {
        expect(20209);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // This is the complement of the stun progress, so a progress of 0.4 returns 0.6.
        return 1.0f - ((PhysicsSprite)h1.value).getStunProgress();
    }

    private double isSpriteReady() {
        expect(20210);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isStunned holds.
        return ((PhysicsSprite)h1.value).isStunned() ? 1 : 0;
    }

    private double isSpriteFinished() {
        expect(20211);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // Returns 1 when isStunExpired holds.
        return ((PhysicsSprite)h1.value).isStunExpired() ? 1 : 0;
    }

    private double getSpriteCollisionDistance() {
        expect(20195);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        ObjectHandle h2 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        // This uses distanceTo between the two sprites, the same measure that isSpriteOverlapping
        // compares with the sum of the radii.
        return ((PhysicsSprite)h1.value).distanceTo((PhysicsSprite)h2.value);
    }

    private double getSpriteCollisionArea() {
        expect(20196);
        expect('(');
        ObjectHandle h1 = parseObjectExpr(15);
        expect(',');
        ObjectHandle h2 = parseObjectExpr(15);
        expect(')');
        if(hasError()) return 0;
        PhysicsSprite a = (PhysicsSprite)h1.value;
        PhysicsSprite b = (PhysicsSprite)h2.value;
        // The first argument goes to Engine.spriteDistance as a and the second as b.
        return Engine.dot(a, b);
    }

    /** Returns the sprite's property map as a kind-9 object, creating the map if needed. */
    private ObjectHandle getSpriteMap() {
        expect(50025);
        expect('(');
        ObjectHandle jh = parseObjectExpr(15);
        expect(')');
        // mh stays null when parsing failed, so the caller gets null together with the pending
        // error.
        ObjectHandle mh = null;
        if (!hasError()) {
            PhysicsSprite target = (PhysicsSprite) jh.value;
            mh = new ObjectHandle(9);
            // The map is created lazily and stored on the sprite, so every later call wraps the
            // same map and entries written through one handle are seen through the next.
            if (target.properties == null) {
                target.properties = new HashMap<>();
            }
            mh.value = target.properties;
        }
        return mh;
    }

    /** Drops the sprite's property map. */
    private int clearSpriteMap() {
        expect(10271);
        ObjectHandle jh = parseObjectExpr(15);
        if (!hasError()) {
            PhysicsSprite target = (PhysicsSprite) jh.value;
            // After this, the next getSpriteMap call creates a new, empty map, while handles
            // obtained earlier still refer to the old one.
            target.properties = null;
        }
        return -2;
    }

    // --- FONT OBJECT FUNCTIONS ---

    /** (path [, charSize [, charsPerRow [, charset]]]) → font object (kind 16). */
    private ObjectHandle loadFontFromPath() {
        // Parsing and checks match the handler for token 50031; only the keyword token differs.
        expect(50023);
        expect('(');
        String path = basePath2 + "/" + subDir + "/" + evalString();
        int charSize = 32;
        int rows = 10;
        String charset = BitmapFont.defaultCharset();
        if (currentToken == ',') {
            expect(',');
            charSize = toIntChecked(parseAdditive());
            if (currentToken == ',') {
                expect(',');
                rows = toIntChecked(parseAdditive());
                if (currentToken == ',') {
                    expect(',');
                    charset = evalString();
                }
            }
        }
        expect(')');
        if (hasError()) return null;
        if (!FileHelper.isFile2(path)) {
            setError(R.string.ERR_GEN_FONTFILENOTFOUND, path);
            return null;
        }
        if (charSize < 4) {
            setError(R.string.ERR_GEN_BADCHARSIZE, null);
            return null;
        }
        // The limit is inclusive here too: charSize 4 with 512 per row gives exactly 2048 and
        // passes.
        if (rows <= 0 || rows * charSize > 2048) {
            setError(R.string.ERR_GEN_BADCHARSPERROW, null);
            return null;
        }
        if (charset.length() <= 0) {
            setError(R.string.ERR_GEN_CHARSETBLANK, null);
            return null;
        }
        if (charset.length() / rows * charSize > 2048) {
            setError(R.string.ERR_GEN_FONTTOOBIG, null);
            return null;
        }
        BitmapFont font = new BitmapFont(path, charSize, 1, rows, charset);
        if (font.loadBitmap() == null) {
            setError(R.string.ERR_GEN_FONTMEMORY, null);
            return null;
        }
        return new ObjectHandle(16, font);
    }

    /** ([spacing [, charSize [, charsPerRow [, charset]]]]) → built-in font object (kind 16). */
    private ObjectHandle createDefaultFont() {
        expect(50024);
        expect('(');
        int spaceBetween = 1;
        int charSize = 32;
        int rows = 10;
        String charset = BitmapFont.defaultCharset();
        // Any token other than ')' starts the argument list, and the first argument is the
        // spacing, with no leading comma.
        if (currentToken != ')') {
            spaceBetween = toIntChecked(parseAdditive());
            if (currentToken == ',') {
                expect(',');
                charSize = toIntChecked(parseAdditive());
                if (currentToken == ',') {
                    expect(',');
                    rows = toIntChecked(parseAdditive());
                    if (currentToken == ',') {
                        expect(',');
                        charset = evalString();
                    }
                }
            }
        }
        expect(')');
        if (hasError()) return null;
        // A null path is passed, so no file is looked up. charSize, rows and charset go to the
        // constructor without the range checks of the file loaders, and only a null glyph result
        // is reported.
        BitmapFont font = new BitmapFont(null, charSize, spaceBetween, rows, charset);
        if (font.loadBitmap() == null) {
            setError(R.string.ERR_GEN_FONTMEMORY, null);
            return null;
        }
        return new ObjectHandle(16, font);
    }

    /** (tilesetOrFont) → kind-2 object wrapping the object's getGlyphs() result.
     *  Accepts objects of kind 13 or 16 only. */
    private ObjectHandle getFontHandle() {
        expect(50026);
        expect('(');
        // Kind 0 is passed and the kind is tested here instead, which lets either kind 13 or kind
        // 16 through.
        ObjectHandle th = parseObjectExpr(0);
        // On a wrong kind the method returns before ')' is consumed.
        if (th.kind != 13 && th.kind != 16) {
            setError(R.string.ERR_WRONGOBJECT, null);
            return null;
        }
        expect(')');
        if (hasError()) return null;
        Tileset ts = (Tileset) th.value;
        // The getGlyphs result is wrapped as a kind-2 object exactly as returned.
        return new ObjectHandle(2, ts.loadBitmap());
    }

    /** (text, font, x, y, maxWidth, align) → text label object (kind 17).
     *  align must be -1, 0 or 1. */
    private ObjectHandle createTextObject() {
        expect(50027);
        expect('(');
        // All six arguments are required and are parsed in order: text, font, x, y, maxWidth and
        // align.
        String text = evalString();
        expect(',');
        ObjectHandle fh = parseObjectExpr(16);
        expect(',');
        float tx = (float) parseAdditive();
        expect(',');
        float ty = (float) parseAdditive();
        expect(',');
        float maxWidth = (float) parseAdditive();
        expect(',');
        int align = toIntChecked(parseAdditive());
        expect(')');
        if (hasError()) return null;
        BitmapFont rf = (BitmapFont) fh.value;
        // A maxWidth below one font cell is rejected: with cellWidth 32, a maxWidth of 31.5 fails
        // and 32 passes.
        if (maxWidth < rf.cellWidth) {
            setError(R.string.ERR_GEN_TEXTMAXWIDTH, null);
            return null;
        }
        // Any other integer, for example 2 or -2, raises ERR_GEN_TEXTALIGN and no label is
        // created.
        if (align < -1 || align > 1) {
            setError(R.string.ERR_GEN_TEXTALIGN, null);
            return null;
        }
        return new ObjectHandle(17,
                new TextLabel(text, rf, tx, ty, maxWidth, align));
    }

}
