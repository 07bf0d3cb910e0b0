/*
 * Lays out a string as one PhysicsSprite per character, tiled from a BitmapFont, word-wrapped to
 * maxWidth and aligned left, centred or right around posX with the block centred on posY. It also
 * holds the state of timed effects (two phase timers, spin, rotateTo, colour fade, scale and up to
 * ten FrameTimer modifiers) that EffectManager.render advances each frame. Changing the text or
 * scale rebuilds lines and glyphs; the other appearance setters re-run layoutGlyphs, which
 * rewrites every glyph's tile, scale, tint, position and rotation.
 */
package com.velritix.basiccore.engine;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.DelimitedText;

import java.util.ArrayList;

public final class TextLabel {

    private BitmapFont font;
    public String text;
    private String[] lines;
    private int align;

    public float posX;
    public float posY;
    public float maxWidth;

    public float rotation;
    public float textScale;
    public float lineHeight;
    private float lineCount;

    public float red;
    public float green;
    public float blue;
    public float alpha;

    /**
     * Signed degrees per fps unit set by rotateTo.
     */
    float rotationSpeed;

    private int glyphCount;
    private boolean visible;
    public boolean disposed;

    /**
     * One sprite per character across all lines, in line order; null when the text yields no
     * characters.
     */
    PhysicsSprite[] glyphs;
    public ArrayRef texture;

    FrameTimer[] modifiers;

    /**
     * A nonzero duration marks a phase as running; its end is compared against Engine.getTime.
     */
    public long phaseOneEnd;
    public long phaseOneDuration;

    public long phaseTwoEnd;
    public long phaseTwoDuration;

    public boolean spinning;
    public float spinSpeed;
    public float spinAngle;
    public int spinRepeats;

    boolean rotating;
    float targetRotation;

    public boolean colorFading;
    public float targetRed;
    public float redSpeed;
    public float targetGreen;
    public float greenSpeed;
    public float targetBlue;
    public float blueSpeed;
    public float targetAlpha;
    public float alphaSpeed;

    public boolean scaling;
    public float targetScale;
    public float scaleSpeed;

    /**
     * Scratch values for EffectManager's per-frame updates.
     */
    float frameStep;
    int modIndex;

    public TextLabel(String text, BitmapFont assetFont, float posX, float posY, float maxWidth, int align) {
        this.lines = null;
        this.glyphCount = 0;
        this.texture = null;
        this.modifiers = new FrameTimer[10];
        this.phaseOneEnd = 0;
        this.phaseOneDuration = 0;
        this.phaseTwoEnd = 0;
        this.phaseTwoDuration = 0;
        this.spinning = false;
        this.spinSpeed = 0;
        this.spinAngle = 0;
        this.spinRepeats = 0;
        this.rotating = false;
        this.targetRotation = 0;
        this.colorFading = false;
        this.targetRed = 0;
        this.redSpeed = 0;
        this.targetGreen = 0;
        this.greenSpeed = 0;
        this.targetBlue = 0;
        this.blueSpeed = 0;
        this.targetAlpha = 0;
        this.alphaSpeed = 0;
        this.scaling = false;
        this.targetScale = 0;
        this.text = text;
        this.posX = posX;
        this.posY = posY;
        this.maxWidth = maxWidth;
        this.textScale = 1;
        this.align = align;
        this.visible = true;
        this.font = assetFont;
        // Line height starts at the font's cell width, the same value used for both glyph sprite
        // dimensions.
        this.lineHeight = font.cellWidth;
        this.lineCount = 0;
        this.disposed = false;
        this.red = 1;
        this.green = 1;
        this.blue = 1;
        this.alpha = 1;
        rebuildText();
    }

    public final boolean isActive() {
        return this.visible && !this.disposed;
    }

    public final void setTextScale(float scale) {
        this.textScale = scale;
        this.lineHeight = font.cellWidth * this.textScale;
        rebuildText();
    }

    /**
     * Words are taken one at a time with DelimitedText; when a candidate joined with the next word
     * measures wider than maxWidth, the previous line is committed and wrapping restarts from the
     * last word. For words A B C where A B is too wide but B C fits, the lines are A and B C. A
     * single word that is too wide still becomes its own line.
     */
    private void rebuildText() {
        if (this.text == null) {
            this.lines = null;
        } else {
            // word wrap: words are joined onto a line until it grows wider than maxWidth
            String str = this.text;
            ArrayList<String> arrayList = new ArrayList<>();
            int countFields = DelimitedText.countFields(str, ' ');
            String current = "";
            String candidate = DelimitedText.getField(str, 0, ' ');
            int i = 1;
            String line = candidate;
            while (i < countFields) {
                if (measureWidth(candidate) > maxWidth) {
                    arrayList.add(line);
                } else {
                    current = candidate;
                }
                String word = DelimitedText.getField(str, i, ' ');
                candidate = DelimitedText.joinField(current, word, ' ');
                i++;
                line = current;
                current = word;
            }
            if (measureWidth(candidate) > maxWidth) {
                arrayList.add(line);
            } else {
                current = candidate;
            }
            if (current.length() > 0) {
                arrayList.add(current);
            }
            this.lineCount = arrayList.size();
            this.lines = arrayList.toArray(new String[arrayList.size()]);
        }
        if (this.lines == null) {
            this.glyphCount = 0;
            this.glyphs = null;
        } else if (this.lines.length <= 0) {
            this.glyphCount = 0;
            this.glyphs = null;
            this.lines = null;
        } else {
            int totalChars = 0;
            for (String lineText : this.lines) {
                totalChars += lineText.length();
            }
            if (totalChars <= 0) {
                this.glyphCount = 0;
                this.glyphs = null;
                return;
            }
            // Sprites are reused when the character count is unchanged, so changing cat to dog
            // keeps the same three glyphs.
            if (this.glyphs == null || this.glyphCount != totalChars) {
                this.glyphCount = totalChars;
                this.glyphs = new PhysicsSprite[this.glyphCount];
                for (int glyphIndex = 0; glyphIndex < this.glyphCount; glyphIndex++) {
                    this.glyphs[glyphIndex] = new PhysicsSprite(this.posX, this.posY, font.cellWidth, font.cellWidth, this.font);
                    this.glyphs[glyphIndex].removed = false;
                }
            }
            layoutGlyphs();
        }
    }

    /**
     * Lines start at posY minus half the text height and advance by lineHeight plus 1: three lines
     * of height 16 give a 51-unit block starting at posY minus 25.5. Left alignment starts at
     * posX, centred lines are centred on it, right-aligned lines end at it, and any other align
     * value leaves the glyphs where they were.
     */
    public final void layoutGlyphs() {
        if (this.lines != null && this.lines.length > 0) {
            int i = 0;
            float x = this.posX;
            float textHeight = this.posY - (getTextHeight() / 2.0f);
            for (String line : this.lines) {
                switch (this.align) {
                    case -1:    // left aligned
                        placeLine(line, i, this.glyphs, x, textHeight);
                        break;
                    case 0:     // centered
                        placeLine(line, i, this.glyphs, x - (measureWidth(line) / 2.0f), textHeight);
                        break;
                    case 1: {   // right aligned, laid out from the last character backwards
                        PhysicsSprite[] sprites = this.glyphs;
                        int length = line.length();
                        if (length > 0) {
                            float charX = x;
                            int glyphIndex = i;
                            for (int pos = length - 1; pos >= 0; pos--) {
                                String ch = line.substring(pos, pos + 1);
                                int charIndex = this.font.indexOfChar(ch);
                                // Each character steps left by its width plus a 1-unit gap before
                                // it is placed, so glyphs of a right-aligned line are stored in
                                // reverse character order.
                                charX = (charX - getCharWidth(ch)) - 1.0f;
                                placeGlyph(glyphIndex, sprites, charX, textHeight, charIndex);
                                glyphIndex++;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                i += line.length();
                textHeight += this.lineHeight + 1.0f;
            }
        }
    }

    /**
     * Characters advance by their scaled width plus 1: widths 8 and 6 starting at x 0 place glyphs
     * at 0 and 9.
     */
    private void placeLine(String line, int i, PhysicsSprite[] sprites, float x, float y) {
        int length = line.length();
        if (length > 0) {
            float charX = x;
            int pos = 0;
            int glyphIndex = i;
            while (pos < length) {
                String ch = line.substring(pos, pos + 1);
                placeGlyph(glyphIndex, sprites, charX, y, this.font.indexOfChar(ch));
                charX = charX + getCharWidth(ch) + 1.0f;
                pos++;
                glyphIndex++;
            }
        }
    }

    private void placeGlyph(int index, PhysicsSprite[] sprites, float xPos, float yPos, int charIndex) {
        sprites[index].setTileset(this.font);
        // The tile index is one past the font's character index.
        sprites[index].setTileIndex(charIndex + 1);
        sprites[index].setScale(this.textScale, this.textScale);
        sprites[index].tintR = this.red;
        sprites[index].tintG = this.green;
        sprites[index].tintB = this.blue;
        sprites[index].tintA = this.alpha;
        sprites[index].setPosition(xPos, yPos);
        sprites[index].setOrigin(this.posX, this.posY);
        sprites[index].visible = false;
        sprites[index].setRotation(this.rotation);
        sprites[index].active = this.visible;
    }

    /**
     * Sum of scaled character widths plus the 1-unit gap per character used in layout: three
     * characters of width 5 at scale 2 measure 33.
     */
    public final float measureWidth(String line) {
        BitmapFont mFont = this.font;
        float width = 0;
        int length = line.length();
        for (int i = 0; i < length; i++) {
            width += mFont.measureWidth(line.substring(i, i + 1));
        }
        return (this.textScale * width) + (line.length() * 1.0f);
    }

    private float getCharWidth(String carret) {
        return this.font.measureWidth(carret) * this.textScale;
    }

    /**
     * lineCount changes only in rebuildText, so this follows the last rebuild.
     */
    public final float getTextHeight() {
        return (this.lineHeight + 1.0f) * this.lineCount;
    }

    public final void setRotation(float angle) {
        this.rotation = Engine.wrap(angle, 360.0f);
        layoutGlyphs();
    }

    public final void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        layoutGlyphs();
    }

    /**
     * Alpha is always set to 0.8 here, and each setter re-runs the layout, four passes in all.
     */
    public final void setColor(float red, float green, float blue) {
        setRed(red);
        setGreen(green);
        setBlue(blue);
        setAlpha(0.8f);
    }

    /**
     * Stores the timer in the first free slot of ten; when all are full it is not stored, and its
     * kind and the kinds of all ten held modifiers are logged.
     */
    public final void addModifier(FrameTimer timer) {
        int i = 0;
        int slot = 0;
        while (true) {
            if (slot >= 10) {
                break;
            } else if (this.modifiers[slot] == null) {
                this.modifiers[slot] = timer;
                return;
            } else {
                slot++;
            }
        }
        GameLog.logVerbose("TOO MANY TEXT MODIFIERS - " + timer.getKind());
        while (i < 10) {
            GameLog.logVerbose("TOO MANY TEXT MODIFIERS Dump - " + this.modifiers[i].getKind());
            i++;
        }
    }

    public final void setText(String text) {
        // The text is rebuilt only when it differs from the current text, which may be null.
        if (this.text == null ? text != null : !this.text.equals(text)) {
            this.text = text;
            rebuildText();
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        layoutGlyphs();
    }

    /**
     * Returns the remaining share of the phase, falling toward 0: duration 1000 with 250 left
     * gives 0.25; 0 once elapsed or with no phase.
     */
    public final float getPhaseOneProgress() {
        return (isPhaseOneElapsed() || this.phaseOneDuration == 0) ? 0.0f : (float) ((getPhaseOneRemaining()) / (double) this.phaseOneDuration);
    }

    public final float getPhaseTwoProgress() {
        return (isPhaseTwoElapsed() || this.phaseTwoDuration == 0) ? 0.0f : (float) ((getPhaseTwoRemaining()) / (double) this.phaseTwoDuration);
    }

    public final void setRed(float r) {
        this.red = r;
        layoutGlyphs();
    }

    public final void setGreen(float g) {
        this.green = g;
        layoutGlyphs();
    }

    public final void setBlue(float b) {
        this.blue = b;
        layoutGlyphs();
    }

    public final void setAlpha(float a) {
        this.alpha = a;
        layoutGlyphs();
    }

    public final void rotate(float angle) {
        this.rotation = Engine.wrap(this.rotation + angle, 360.0f);
        layoutGlyphs();
    }

    /**
     * A duration of 0 or less snaps straight to the angle; otherwise the speed is the angle
     * difference over the duration, so 90 degrees over 2 gives 45 per fps unit.
     */
    public final void rotateTo(float angle, float duration) {
        if (duration <= 0.0f) {
            stopRotation();
            setRotation(angle);
            return;
        }
        this.targetRotation = angle;
        this.rotationSpeed = Engine.angleDiff(this.rotation, this.targetRotation) / duration;
        this.rotating = true;
    }

    public final long getPhaseOneRemaining() {
        return (this.phaseOneEnd - Engine.getTime());
    }

    /**
     * Strictly after the end, so with phaseOneEnd 0 any positive time counts as elapsed.
     */
    public final boolean isPhaseOneElapsed() {
        return Engine.getTime() > this.phaseOneEnd;
    }

    public final long getPhaseTwoRemaining() {
        return this.phaseTwoEnd - Engine.getTime();
    }

    public final boolean isPhaseTwoElapsed() {
        return Engine.getTime() > this.phaseTwoEnd;
    }

    public final void clearPhaseOne() {
        this.phaseOneDuration = 0;
        this.phaseOneEnd = 0;
    }

    public final boolean hasPhaseTwo() {
        return this.phaseTwoDuration != 0;
    }

    public final void clearPhaseTwo() {
        this.phaseTwoDuration = 0;
        this.phaseTwoEnd = 0;
    }

    public final void resetSpin() {
        this.spinning = false;
        this.spinSpeed = 0.0f;
        this.spinRepeats = 0;
        this.spinAngle = 0.0f;
    }

    public final void stopRotation() {
        this.targetRotation = 0.0f;
        this.rotationSpeed = 0.0f;
        this.rotating = false;
    }

    public final void resetColorFade() {
        this.colorFading = false;
        this.targetAlpha = 0.0f;
        this.alphaSpeed = 0.0f;
    }

    public final boolean hasPhaseOne() {
        return this.phaseOneDuration != 0;
    }

}
