/*
 * Runs the game-engine statements and functions of a BASIC dialect that act on text labels, their
 * timers and background sprites. Each handler consumes its own keyword with expect, reads object,
 * number and string arguments through parseObjectExpr, parseAdditive and evalString, and touches
 * the target only once hasError reports nothing pending. This way a parse failure is recorded as
 * an error instead of reaching a cast. Statements return -2 or -4, and functions return 0.0, an
 * empty string or null on error. The handlers share the look-ahead currentToken, which selects
 * optional arguments, the engine that holds added text and the active background, and basePath
 * with subDir, which locate tile-map files.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.TextLabel;
import com.velritix.basiccore.engine.Tileset;
import com.velritix.basiccore.session.Sprite;
import com.velritix.basiccore.session.SpriteGroup;
import com.velritix.basiccore.session.StorageUtil;
import com.velritix.basiccore.session.TexturedSprite;
import com.velritix.basiccore.session.TiledBackground;
import com.velritix.basiccore.session.TiledSprite;
import com.velritix.basiccore.session.TmxParser;

/**
 * Android activity that also takes sensor, location, speech and click callbacks. The methods below
 * are its interpreter handlers for engine text labels and background sprites.
 */
public class Run extends Activity implements SensorEventListener,LocationListener,TextToSpeech.OnInitListener,View.OnClickListener
{

    static DatabaseWrapper[] slots;
    /**
     * Joined with subDir and a program-supplied name to build the path of a tile-map file in
     * genBackground.
     */
    static String basePath2 = "";
    static String subDir = "";
    private static int callDepth = 0;
    /**
     * Look-ahead token of the statement being parsed. Handlers compare it with 44 or a keyword
     * before calling expect, to decide whether an optional argument or an alternative form
     * follows.
     */
    private static int currentToken = 0;
    /**
     * Holds the layered text list and the active background renderer. Handlers that guard with
     * hasDisplayScaler reach it only after that check passes.
     */
    private Engine engine;
    int pendingCount2 = 0;

    // Statement handlers return -2 to continue and -4 when an error is pending.
    // Token 40 is '(', 41 is ')' and 44 is ','.
    // Object type 17 is a text object, 18 a background object, 13 a tileset.

    private int genAddText()
    {
        // Adds a text object to one engine layer. The engine must be running. The layer goes
        // through toIntChecked and must satisfy 0 <= layer < Engine.layerCount, so if layerCount
        // were 8, layer 7 would pass and layer 8 would give an invalid-layer error.
        if (!hasDisplayScaler())
        {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        
        expect(10272);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        double layerResult = parseAdditive();
        
        int layer = toIntChecked(layerResult);
        if (layer < 0 || layer >= Engine.layerCount)
        {
            setError(R.string.ERR_GEN_INVALIDLAYER, null);
            return -4;
        }
        
        // A parse error recorded above ends the statement here with -2, before the object value is
        // cast.
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        // addText returns false when it cannot take the label, and that becomes a too-many-text
        // error.
        boolean success = engine.addText(textLabel, layer);
        if (!success)
        {
            setError(R.string.ERR_GEN_TOOMANYTEXT, null);
            return -4;
        }
        
        return -2;
    }

    private int genSetVisible()
    {
        if (!hasDisplayScaler())
        {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        
        // Sets the label's disposed flag to true. func_GetTextVisible reads the same flag, so it
        // returns 1 after this statement runs.
        expect(10273);
        ObjectHandle textResult = parseObjectExpr(17);
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.disposed = true;
        return -2;
    }

    private int genSetText()
    {
        if (!hasDisplayScaler())
        {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        
        expect(10274);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        // The string is evaluated before the error check, so a bad object still consumes the whole
        // argument list.
        String textValue = evalString();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.setText(textValue);
        return -2;
    }

    private int genInverted()
    {
        // The second argument is a fixed token, not an expression. Token 1022 calls
        // setVisible(false), token 10012 calls setVisible(true), and any other token records an
        // on/off error. Every path returns -2, so the caller sees the error only through hasError.
        expect(10275);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (currentToken == 1022)
        {
            expect(1022);
            if (!hasError())
            {
                TextLabel textLabel = (TextLabel) textResult.value;
                textLabel.setVisible(false);
            }
        }
        else if (currentToken == 10012)
        {
            expect(10012);
            if (!hasError())
            {
                TextLabel textLabel = (TextLabel) textResult.value;
                textLabel.setVisible(true);
            }
        }
        else
        {
            setError(R.string.ERR_GEN_ONOFF, null);
        }
        
        return -2;
    }

    private int genSetX()
    {
        // Writes posX directly rather than through a setter, then calls layoutGlyphs to lay the
        // glyphs out again from the new position.
        expect(10276);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float newX = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.posX = newX;
        textLabel.layoutGlyphs();
        
        return -2;
    }

    private int genSetY()
    {
        // Vertical twin of genSetX: posY is written, then layoutGlyphs runs.
        expect(10277);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float newY = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.posY = newY;
        textLabel.layoutGlyphs();
        
        return -2;
    }

    private int genSetPosition()
    {
        // Parses X and Y and passes both to setPosition in one call, instead of writing the fields
        // and calling layoutGlyphs as the single-axis statements do.
        expect(10278);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float newX = (float) parseAdditive();
        expect(44);
        float newY = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.setPosition(newX, newY);
        
        return -2;
    }

    private int genSetColor()
    {
        // Each channel is given in percent and checked against 0..100 as soon as it is parsed, so
        // a bad red stops the statement before green is read. Accepted values are multiplied by
        // 0.01, so 50 becomes 0.5f.
        expect(10279);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        float redPercent = (float) parseAdditive();
        if (redPercent < 0 || redPercent > 100)
        {
            setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }
        
        expect(44);
        float greenPercent = (float) parseAdditive();
        if (greenPercent < 0 || greenPercent > 100)
        {
            setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }
        
        expect(44);
        float bluePercent = (float) parseAdditive();
        if (bluePercent < 0 || bluePercent > 100)
        {
            setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.setRed(redPercent * 0.01f);
        textLabel.setGreen(greenPercent * 0.01f);
        textLabel.setBlue(bluePercent * 0.01f);
        
        // An optional fourth argument sets alpha, scaled the same way. Red, green and blue are
        // already applied at this point, so an out-of-range alpha returns -4 and the new colour
        // stays.
        if (currentToken == 44)
        {
            expect(44);
            float alphaPercent = (float) parseAdditive();
            if (alphaPercent < 0 || alphaPercent > 100)
            {
                setError(R.string.ERR_GEN_INVALIDALPHAVALUE, null);
                return -4;
            }
            
            if (!hasError()) textLabel.setAlpha(alphaPercent * 0.01f);
        }
        
        return -2;
    }

    private int genSetScale()
    {
        // The parsed factor goes straight to setTextScale; this handler checks no range.
        expect(10280);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float scale = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.setTextScale(scale);
        
        return -2;
    }

    private int genSetRotationAbsolute()
    {
        // With a trailing duration in milliseconds, the label animates toward the angle through
        // rotateTo, with the duration in seconds (500 becomes 0.5). Without one, setRotation
        // applies the angle at once.
        expect(10281);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float targetAngle = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        
        if (currentToken == 44)
        {
            expect(44);
            float duration = (float) parseAdditive();
            duration = duration * 0.001f;
            textLabel.rotateTo(targetAngle, duration);
        }
        else
        {
            textLabel.setRotation(targetAngle);
        }
        
        return -2;
    }

    private int genSetRotationRelative()
    {
        // Turns the label by a relative amount. The timed form adds the current rotation to get an
        // absolute target, so a rotation of 45 plus 30 gives rotateTo(75, ...). The untimed form
        // passes the amount alone to rotate.
        expect(10282);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        float angleAmount = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        
        if (currentToken == 44)
        {
            expect(44);
            float duration = (float) parseAdditive();
            duration = duration * 0.001f;
            textLabel.rotateTo(angleAmount + textLabel.rotation, duration);
        }
        else
        {
            textLabel.rotate(angleAmount);
        }
        
        return -2;
    }

    private int genStartAnimation()
    {
        // Sets up continuous spinning. Unlike its sibling statements, it returns -4 when an error
        // is already pending after the object and comma.
        expect(10287);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (hasError()) return -4;
        
        // Token 1022 in place of a speed stops the spin through resetSpin and reads nothing more.
        if (currentToken == 1022)
        {
            expect(1022);
            TextLabel textLabel = (TextLabel) textResult.value;
            textLabel.resetSpin();
            return -2;
        }
        
        float spinSpeed = (float) parseAdditive();
        
        // An optional count stored in spinRepeats; it stays 0 when omitted.
        int spinDuration = 0;
        if (currentToken == 44)
        {
            expect(44);
            spinDuration = toIntChecked(parseAdditive());
        }
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.spinning = true;
        textLabel.spinSpeed = spinSpeed;
        textLabel.spinRepeats = spinDuration;
        // spinAngle is reset to 0 on every start.
        textLabel.spinAngle = 0.0f;
        
        return -2;
    }

    private int genStartSlide()
    {
        // Starts a timed fade of all four channels toward targets given in percent. If token 1022
        // follows the comma, an active fade is cleared instead.
        expect(10285);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (currentToken == 1022 && !hasError())
        {
            expect(1022);
            TextLabel textLabel = (TextLabel) textResult.value;
            textLabel.resetColorFade();
            return -2;
        }
        
        float targetRedPercent = (float) parseAdditive();
        expect(44);
        float targetGreenPercent = (float) parseAdditive();
        expect(44);
        float targetBluePercent = (float) parseAdditive();
        expect(44);
        float targetAlphaPercent = (float) parseAdditive();
        expect(44);
        float durationMs = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        // Targets become 0..1 fractions and the duration becomes seconds. Each speed is the
        // distance left divided by that time. Red at 0.2 with target 100 over 2000 ms gives (1.0 -
        // 0.2) / 2.0 = 0.4 per second. A target below the current value gives a negative speed.
        float targetRed = targetRedPercent * 0.01f;
        float targetGreen = targetGreenPercent * 0.01f;
        float targetBlue = targetBluePercent * 0.01f;
        float targetAlpha = targetAlphaPercent * 0.01f;
        float durationSec = durationMs * 0.001f;
        
        textLabel.colorFading = true;
        textLabel.targetRed = targetRed;
        textLabel.redSpeed = (targetRed - textLabel.red) / durationSec;
        textLabel.targetGreen = targetGreen;
        textLabel.greenSpeed = (targetGreen - textLabel.green) / durationSec;
        textLabel.targetBlue = targetBlue;
        textLabel.blueSpeed = (targetBlue - textLabel.blue) / durationSec;
        textLabel.targetAlpha = targetAlpha;
        textLabel.alphaSpeed = (targetAlpha - textLabel.alpha) / durationSec;
        
        return -2;
    }

    private int genStartTurn()
    {
        // Drives a timed change of textScale toward a target. Token 1022 stops it and zeroes both
        // the target and the speed.
        expect(10286);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (currentToken == 1022 && !hasError())
        {
            expect(1022);
            TextLabel textLabel = (TextLabel) textResult.value;
            textLabel.scaling = false;
            textLabel.targetScale = 0.0f;
            textLabel.scaleSpeed = 0.0f;
            return -2;
        }
        
        float targetScale = (float) parseAdditive();
        expect(44);
        float durationMs = (float) parseAdditive();
        
        if (hasError()) return -2;
        
        // The speed is in scale units per second. Going from textScale 1.0 to a target of 2.0 over
        // 500 ms gives (2.0 - 1.0) / 0.5 = 2.0.
        float durationSec = durationMs * 0.001f;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.scaling = true;
        textLabel.targetScale = targetScale;
        textLabel.scaleSpeed = (targetScale - textLabel.textScale) / durationSec;
        
        return -2;
    }

    private double func_GenGetX()
    {
        // Function form is keyword, '(', object, ')'. Returns posX as stored. On a parse error it
        // returns 0.0, which matches a real zero, so only hasError tells the two apart.
        expect(20212);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.posX;
    }

    private double func_GenGetY()
    {
        // Same shape as func_GenGetX, returning posY.
        expect(20213);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.posY;
    }

    private double func_GenGetWidth()
    {
        // Returns the measured width of the current text, capped at maxWidth. A text measuring 320
        // with maxWidth 200 reports 200.
        expect(20214);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return Math.min(textLabel.measureWidth(textLabel.text), textLabel.maxWidth);
    }

    private double func_GenGetHeight()
    {
        // Height comes from getTextHeight, not from a stored field.
        expect(20215);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.getTextHeight();
    }

    private double func_GetSpacing()
    {
        // Returns the label's lineHeight field.
        expect(20216);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.lineHeight;
    }

    private double func_GenGetTextScale()
    {
        // Returns textScale as stored, so it includes any progress of a running scale change.
        expect(20217);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.textScale;
    }

    private double func_GetTextColorRed()
    {
        // Colour getters turn the stored 0..1 channel back into percent, so a red of 0.5 returns
        // 50.0, the unit genSetColor accepts.
        expect(20218);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.red * 100.0;
    }

    private double func_GetTextColorGreen()
    {
        // Green channel, in percent like the red getter.
        expect(20219);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.green * 100.0;
    }

    private double func_GetTextColorBlue()
    {
        // Blue channel, in percent like the red getter.
        expect(20220);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.blue * 100.0;
    }

    private double func_GetTextColorAlpha()
    {
        // Alpha, in percent like the colour channels.
        expect(20221);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.alpha * 100.0;
    }

    private double func_GetTextVisible()
    {
        // Returns 1 when the disposed flag is set, the same flag genSetVisible sets to true.
        expect(20222);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.disposed ? 1 : 0;
    }

    private double func_GetTextActive()
    {
        // Returns 1 when isActive reports true, otherwise 0.
        expect(20223);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.isActive() ? 1 : 0;
    }

    private String func_GetText()
    {
        // String function: returns the label's text, or an empty string when parsing failed.
        expect(30096);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError())return "";
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.text;
    }

    // First timer of a text object

    private int genSetFormerTime()
    {
        // Arms the first timer. The duration in milliseconds is stored, and the end is
        // Engine.getPausedTime() plus that duration, so a clock of 10000 with 3000 ms gives an end
        // of 13000. Token 1022 clears the timer through clearPhaseOne instead.
        expect(10283);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (currentToken == 1022 && !hasError())
        {
            expect(1022);
            TextLabel textLabel = (TextLabel) textResult.value;
            textLabel.clearPhaseOne();
            return -2;
        }
        
        long durationMs = toLongChecked(parseAdditive());
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.phaseOneDuration = durationMs;
        textLabel.phaseOneEnd = Engine.getPausedTime() + textLabel.phaseOneDuration;
        
        return -2;
    }

    private double func_GetFormerTimeRemaining()
    {
        // Time left on the first timer, as computed by getPhaseOneRemaining.
        expect(20224);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.getPhaseOneRemaining();
    }

    private double func_GetFormerTime()
    {
        // Returns the stored duration in milliseconds, not the time left.
        expect(20225);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.phaseOneDuration;
    }

    private double func_GetFormerTimeProgress()
    {
        // Fraction of the first timer that has passed, from getPhaseOneProgress.
        expect(20226);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.getPhaseOneProgress();
    }

    private double func_GetFormerTimeRemain2()
    {
        // Complement of the progress, so a progress of 0.25 yields 0.75.
        expect(20227);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return 1.0f - textLabel.getPhaseOneProgress();
    }

    private double func_GetFormerTimeIsSet()
    {
        // Returns 1 while hasPhaseOne reports an armed first timer.
        expect(20228);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.hasPhaseOne() ? 1 : 0;
    }

    private double func_GetFormerTimeIsElapsed()
    {
        // Returns 1 once isPhaseOneElapsed reports the first timer done.
        expect(20229);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.isPhaseOneElapsed() ? 1 : 0;
    }

    // Second timer of a text object

    private int genSetKillTime()
    {
        // Same as genSetFormerTime, but writes phaseTwoDuration and phaseTwoEnd. Token 1022 clears
        // through clearPhaseTwo.
        expect(10284);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(44);
        
        if (currentToken == 1022 && !hasError())
        {
            expect(1022);
            TextLabel textLabel = (TextLabel) textResult.value;
            textLabel.clearPhaseTwo();
            return -2;
        }
        
        long durationMs = toLongChecked(parseAdditive());
        
        if (hasError()) return -2;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        textLabel.phaseTwoDuration = durationMs;
        textLabel.phaseTwoEnd = Engine.getPausedTime() + textLabel.phaseTwoDuration;
        
        return -2;
    }

    private double func_GetKillTimeRemaining()
    {
        // Time left on the second timer, from getPhaseTwoRemaining.
        expect(20230);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.getPhaseTwoRemaining();
    }

    private double func_GetKillTime()
    {
        // Returns the second timer's stored duration in milliseconds.
        expect(20231);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.phaseTwoDuration;
    }

    private double func_GetKillTimeProgress()
    {
        // Fraction of the second timer that has passed.
        expect(20232);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.getPhaseTwoProgress();
    }

    private double func_GetKillTimeRemain2()
    {
        // One minus the second timer's progress: 0.4 passed yields 0.6.
        expect(20233);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return 1.0f - textLabel.getPhaseTwoProgress();
    }

    private double func_GetKillTimeIsSet()
    {
        // Returns 1 while hasPhaseTwo reports an armed second timer.
        expect(20234);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.hasPhaseTwo() ? 1 : 0;
    }

    private double func_GetKillTimeIsElapsed()
    {
        // Returns 1 once isPhaseTwoElapsed reports the second timer done.
        expect(20235);
        expect(40);
        ObjectHandle textResult = parseObjectExpr(17);
        expect(41);
        
        if (hasError()) return 0.0;
        
        TextLabel textLabel = (TextLabel) textResult.value;
        return textLabel.isPhaseTwoElapsed() ? 1 : 0;
    }

    private ObjectHandle genBackground()
    {
    	// Builds a new background, wrapped as object type 18. The first argument chooses its kind.
    	// Any failure records an error and returns null.
    	expect(50028);
    	expect(40);
    	int param = toIntChecked(parseAdditive());
    	if (hasError()) return null;

    	switch (param)
    	{
    	// Kind 1 takes no further arguments and yields an empty SpriteGroup, which
    	// genSetParallaxLayer later fills.
    	case 1: // parallax container
    		expect(41);
    		return hasError() ? null : new ObjectHandle(18,new SpriteGroup());
    	case 2:
    	{
    		// Kinds 2 and 3 each take a tileset object and wrap it in a TexturedSprite or a
    		// TiledSprite.
    		expect(44);
    		ObjectHandle createTilesetResult = parseObjectExpr(13);
    		expect(41);
    		if (hasError()) return null;
    		Tileset tileset = (Tileset) createTilesetResult.value;
    		Sprite texSprite = new TexturedSprite(tileset);
    		return new ObjectHandle(18,texSprite);
    	}
    	case 3:
    	{
    		expect(44);
    		ObjectHandle createTilesetResult = parseObjectExpr(13);
    		expect(41);
    		if (hasError()) return null;
    		Tileset tileset = (Tileset) createTilesetResult.value;
    		Sprite tileSprite = new StorageUtil(tileset);
    		return new ObjectHandle(18,tileSprite);
    	}
    	case 4:
    	{
    		expect(44);
    		ObjectHandle createTilesetResult = parseObjectExpr(13);
    		float runSpeed = 0.0f;
    		float jumpHeight = 0.0f;
    		float startRed = 0.0f;
    		float startGreen = 0.0f;
    		// Up to four optional numbers follow the tileset
    		if (currentToken == 44)
    		{
    			expect(44);
    			runSpeed = (float) parseAdditive();
    			if (currentToken == 44)
    			{
    				expect(44);
    				jumpHeight = (float) parseAdditive();
    				if (currentToken == 44)
    				{
    					expect(44);
    					startRed = (float) parseAdditive();
    					if (currentToken == 44)
    					{
    						expect(44);
    						startGreen = (float) parseAdditive();
    					}
    				}
    			}
    		}
    		expect(41);
    		if (hasError()) return null;
    		Tileset tileset = (Tileset) createTilesetResult.value;
    		Sprite tileSprite = new TiledSprite(tileset, runSpeed, jumpHeight, startRed, startGreen);
    		return new ObjectHandle(18,tileSprite);
    	}
    	case 5: // tile map file
    	{

    		expect(44);
    		// The path is basePath2, subDir and the name joined with '/', then passed through
    		// normalizePath. For example, "base", "sub" and "map.tmx" give "base/sub/map.tmx"
    		// before normalising.
    		String filename = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + evalString());
    		expect(41);
    		if (hasError()) return null;

    		// Existence is checked before parsing, so a missing file gets its own error code and
    		// the file name.
    		if (!FileHelper.isFile2(filename))
    		{
    			setError(R.string.ERR_GEN_TILEMAPFILENOTFOUND, filename);
    			return null;
    		}

    		TiledBackground tileBackground = new TiledBackground();
    		try
    		{
    			// A null map from the parser and any exception while parsing both end as a
    			// tile-map error naming the file. The exception is also logged.
    			tileBackground.map = TmxParser.parse(filename);

    			boolean returnMap;
    			if (tileBackground.map == null)
    			{
    				returnMap = false;
    			}
    			else
    			{
    				tileBackground.setScale(1.0f, 1.0f);
    				// The pivot sits at the map centre in pixels: 20 columns of 32-pixel tiles
    				// give cx = 640 * 0.5 = 320.
    				float cx=((tileBackground.map.width*tileBackground.map.tileWidth)*0.5f);
    				float cy=((tileBackground.map.height*tileBackground.map.tileHeight)*0.5f);
    				tileBackground.setPivot(cx,cy);
    				tileBackground.setRotation(0.0f);
    				returnMap = true;
    			}
    			if (!returnMap)
    			{
    				setError(R.string.ERR_GEN_TILEMAPERROR, filename);
    				return null;
    			}
    		}
    		catch (Exception exception)
    		{
    			Log.e("BasicCore","doGenBackground - TiledBackground - "+exception.toString());
    			setError(R.string.ERR_GEN_TILEMAPERROR, filename);
    			return null;
    		}
    		return new ObjectHandle(18, tileBackground);
    	}
    	}

    	// Kinds outside 1..5 reach here with a background-type error, and the closing parenthesis
    	// is left unconsumed.
    	setError(R.string.ERR_GEN_BACKGROUNDTYPE, null);
    	return null;
    }

    private ObjectHandle genGetBackground()
    {
    	// Returns the engine's current background as a type 18 object. Takes an empty argument
    	// list and records an error when no background has been set.
    	if (!hasDisplayScaler())
    	{
    		setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
    		return null;
    	}

    	expect(50029);
    	expect(40);
    	expect(41);
    	if (hasError()) return null;

    	Sprite backgroundRenderer = engine.backgroundRenderer;
    	if (backgroundRenderer == null)
    	{
    		setError(R.string.ERR_GEN_BACKGROUNDNOTSET, null);
    		return null;
    	}

    	return new ObjectHandle(18,backgroundRenderer);
    }

    private int genSetBackground()
    {
    	if (!hasDisplayScaler())
    	{
    		setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
    		return -4;
    	}

    	// Installs any type 18 object as the engine background; genGetBackground hands back the
    	// same object.
    	expect(10289);

    	ObjectHandle bgResult = parseObjectExpr(18);

    	if (hasError()) return -2;
    	engine.backgroundRenderer = (Sprite) bgResult.value;
    	return -2;
    }

    private int genSetParallaxLayer()
    {
    	// Puts a background into one slot of a parallax container. The first object is cast to
    	// SpriteGroup and the second is the sprite for the slot.
    	expect(10291);

    	ObjectHandle parallaxResult = parseObjectExpr(18);
    	expect(44);

    	ObjectHandle layerResult = parseObjectExpr(18);

    	if (hasError()) return -4;
    	Sprite layer = (Sprite) layerResult.value;

    	// A layer of type 1 is refused with its own error, and only types 2 through 5 pass. Both
    	// checks run before the slot index is parsed.
    	if (layer.getType() == 1)
    	{
    		setError(R.string.ERR_GEN_PARALLAXNOTALLOWED, null);
    		return -4;
    	}
    	if (layer.getType() < 2 || layer.getType() > 5)
    	{
    		setError(R.string.ERR_GEN_BACKGROUNDTYPE, null);
    		return -4;
    	}

    	expect(44);

    	// The slot index must satisfy 0 <= layerNum < Engine.layerCount; otherwise a bad-layer
    	// error.
    	int layerNum = toIntChecked(parseAdditive());
    	if (layerNum < 0 || layerNum >= Engine.layerCount)
    	{
    		setError(R.string.ERR_GEN_BACKGROUNDBADLAYER, null);
    		return -4;
    	}

    	// Parallax factors default to 1.0. One extra number sets only X, so a trailing 0.5 gives
    	// paralX 0.5 and paralY 1.0.
    	float paralX = 1.0f;
    	float paralY = 1.0f;

    	if (currentToken == 44)
    	{
    		expect(44);
    		paralX = (float) parseAdditive();
    		if (currentToken == 44)
    		{
    			expect(44);
    			paralY = (float) parseAdditive();
    		}
    	}

    	if (hasError()) return -4;

    	SpriteGroup spriteGroup = (SpriteGroup) parallaxResult.value;
    	// The sprite and its factors are written at the same index in children, offsetsX and
    	// offsetsY, so the three arrays stay in step. A later call with the same index replaces
    	// the slot.
    	if (layerNum >= 0 && layerNum < Engine.layerCount)
    	{
    		if (layer == null)
    		{
    			spriteGroup.children[layerNum] = null;
    			spriteGroup.offsetsX[layerNum] = 0.0f;
    			spriteGroup.offsetsY[layerNum] = 0.0f;
    		}
    		else if (layer.getType() != 1)
    		{
    			spriteGroup.children[layerNum] = layer;
    			spriteGroup.offsetsX[layerNum] = paralX;
    			spriteGroup.offsetsY[layerNum] = paralY;
    		}
    	}

    	return -2;
    }

    private ObjectHandle genGetParallaxLayer()
    {
    	// Reads back the sprite in one container slot. An out-of-range index gives a bad-layer
    	// error, and an empty slot gives a not-parallax-layer error; both return null.
    	expect(50030);

    	expect(40);
    	ObjectHandle parallaxResult = parseObjectExpr(18);

    	expect(44);
    	int layer = toIntChecked(parseAdditive());

    	expect(41);
    	if (hasError()) return null;

    	if (layer < 0 || layer >= Engine.layerCount)
    	{
    		setError(R.string.ERR_GEN_BACKGROUNDBADLAYER, null);
    		return null;
    	}

    	SpriteGroup spriteGroup = (SpriteGroup) parallaxResult.value;
    	Sprite result;

    	if (layer >= 0 && layer < Engine.layerCount)
    	{
    		result = spriteGroup.children[layer];
    	}
    	else
    	{
    		result = null;
    	}

    	if (result == null)
    	{
    		setError(R.string.ERR_GEN_NOTPARALLAXLAYER, null);
    		return null;
    	}

    	// The stored sprite itself is wrapped again as type 18.
    	return new ObjectHandle(18, result);
    }

}
