/*
 * Holds fixed-size slots for sprites, particle emitters and text labels, and advances and draws
 * them each frame through OpenGL ES 1.x calls. updateSprites moves the sprites; render then runs
 * three passes in order: sprites are drawn or freed, each emitter spawns, updates, culls and draws
 * its particles, and each label advances its timed effects, reports finished ones to the engine's
 * inputListener and draws its glyph sprites. Both methods are synchronized on the manager and
 * share the index field as their loop counter. Each pass has its own try block, so an exception
 * ends only that pass for the frame.
 */
package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

public final class EffectManager {

    /**
     * The loops below hard-code 500, 10 and 100, so these array lengths and the loop bounds must
     * be changed together.
     */
    public PhysicsSprite[] renderables = new PhysicsSprite[500];
    public Sprite[] emitters = new Sprite[10];
    public TextLabel[] labels = new TextLabel[100];

    public int renderableCount;
    int emitterCount;
    public int labelCount;

    /**
     * Shared loop counter for both methods; synchronized keeps updateSprites and render from
     * running at the same time on one manager and overwriting it.
     */
    private int index;

    /**
     * Advances every sprite in the layer by dt seconds (movement, animation, collisions, timers);
     * Engine.draw calls it before render on unpaused frames.
     */
    public final synchronized void updateSprites(float dt) {
        // Sprites flagged removed are still updated here; only render destroys them and frees
        // their slot.
        for (index = 0; index < 500; index++) {
            if (renderables[index] != null) {
                renderables[index].update(dt);
            }
        }
    }

    /**
     * fps serves as the frame's time step: it sets the emitter spawn count, is passed to particle
     * and modifier updates, and multiplies every label speed.
     */
    public final synchronized void render(GL10 aGL, float fps) {

        // / Direct Sprite Render
        try {
            for (index = 0; index < 500; index++) {
                if (renderables[index] != null) {
                    // A removed sprite is destroyed and its slot set to null without being drawn,
                    // so the slot can be filled again on a later frame.
                    if (renderables[index].removed) {
                        renderables[index].destroy();
                        renderables[index] = null;
                    } else {
                        renderables[index].draw(aGL);
                    }
                }
            }
        } catch (Exception ex) {
        }

        // / Particle Systems
        try {
            for (index = 0; index < 10; index++) {
                if (emitters[index] != null) {
                    // An emitter with visible2 set loses its slot at once, and its particles are
                    // neither updated nor drawn again.
                    if (emitters[index].visible2) {
                        emitters[index] = null;
                    } else {
                        Sprite emitter = emitters[index];
                        if (emitter.enabled) {
                            // flags holds this frame's spawn count, fps divided by the emitter's
                            // alpha and rounded: fps 0.05 and alpha 0.02 give round(2.5) = 3
                            // particles, while a count of 0 spawns nothing and leaves alpha as it
                            // is.
                            emitter.flags = Math.round(fps / emitter.alpha);
                            if (emitter.flags > 0) {
                                // Once particles will spawn, alpha is redrawn uniformly from
                                // width2 up to height2, so the divisor changes after each spawning
                                // frame.
                                emitter.alpha = (float)(Math.random() * (emitter.height2 - emitter.width2)) + emitter.width2;
                                // A local spawn counter is used because emitter.x is overwritten
                                // by the slot search just below.
                                for (int spawn = 0; spawn < emitter.flags; spawn++) {
                                    // Each particle starts at a random point inside the emitter's
                                    // scaled bounds, with Particle's opaque white colour.
                                    Particle particle = new Particle(emitter,
                                            emitter.posX + (float) Math.random() * emitter.getScaledWidth(),
                                            emitter.posY + (float) Math.random() * emitter.getScaledHeight());
                                    // find a free particle slot
                                    emitter.y = -1;
                                    // Linear search for the first null child among
                                    // Sprite.defaultWidth slots; y ends as that slot or stays -1.
                                    for (emitter.x = 0; emitter.x < Sprite.defaultWidth; emitter.x++) {
                                        if (emitter.children[emitter.x] == null) {
                                            emitter.y = emitter.x;
                                            break;
                                        }
                                    }
                                    // With every slot taken the particle is dropped after logging,
                                    // and each remaining spawn this frame is dropped the same way,
                                    // since nothing frees a slot in between.
                                    if (emitter.y == -1) {
                                        GameLog.logVerbose("TOO MANY PARTICLES");
                                    } else {
                                        emitter.children[emitter.y] = particle;
                                        for (emitter.depth = 0; emitter.depth < emitter.frames.length; emitter.depth++) {
                                        }
                                    }
                                }
                            }
                        }
                        // A tint overrides the blend factors only while this emitter's particles
                        // are drawn.
                        if (emitter.tint != null) {    // per emitter blend mode
                            aGL.glBlendFunc(emitter.tint.srcFactor, emitter.tint.dstFactor);
                        }
                        // Texture coordinates come from the emitter's listener buffer and vertices
                        // from the shared Geometry.uvBuffer; all particles of the emitter reuse
                        // these arrays and the bound atlas, differing only in transform and
                        // colour.
                        aGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, emitter.listener.buffer);
                        aGL.glVertexPointer(2, GL10.GL_FLOAT, 0, Geometry.uvBuffer);
                        emitter.animation.bindAtlas(aGL);
                        for (emitter.x = 0; emitter.x < Sprite.defaultWidth; emitter.x++) {
                            if (emitter.children[emitter.x] != null) {
                                Particle particle = emitter.children[emitter.x];
                                // An expiryTime of 0 means the particle never times out; a
                                // positive one marks it dead once Engine.getTime reaches it.
                                if (particle.expiryTime > 0 && particle.expiryTime <= Engine.getTime()) {
                                    particle.dead = true;
                                } else {
                                    for (emitter.depth = 0; emitter.depth < emitter.frames.length; emitter.depth++) {
                                    }
                                }
                                // update runs even for a particle just marked dead, and the dead
                                // check below then frees its slot in this same frame.
                                emitter.children[emitter.x].update(fps);
                                if (!emitter.children[emitter.x].dead) {
                                    // Culling uses the unrotated scaled box: a particle is drawn
                                    // if any part overlaps the rectangle from 0,0 to the surface
                                    // width and height, or whenever forceDraw is set.
                                    if (!(emitter.children[emitter.x].posX + emitter.children[emitter.x].getScaledWidth() < 0
                                            || emitter.children[emitter.x].posX > Engine.getSurfaceWidth()
                                            || emitter.children[emitter.x].posY + emitter.children[emitter.x].getScaledHeight() < 0
                                            || emitter.children[emitter.x].posY > Engine.getSurfaceHeight()) || Engine.getInstance().forceDraw) {
                                        // The matrix is rebuilt per particle: translate to its
                                        // position, then scale the shared quad by its scaled width
                                        // and height.
                                        aGL.glLoadIdentity();
                                        aGL.glTranslatef(emitter.children[emitter.x].posX,
                                                emitter.children[emitter.x].posY, 0);
                                        aGL.glScalef(
                                                emitter.children[emitter.x].getScaledWidth(),
                                                emitter.children[emitter.x].getScaledHeight(), 0);
                                        // Colour is set per particle just before its four-vertex
                                        // strip is drawn.
                                        aGL.glColor4f(emitter.children[emitter.x].red,
                                                emitter.children[emitter.x].green,
                                                emitter.children[emitter.x].blue,
                                                emitter.children[emitter.x].alpha);
                                        aGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                    }
                                } else {
                                    emitter.children[emitter.x] = null;
                                }
                            }
                        }
                        // Only emitters that changed the blend function put the fixed pair back
                        // here.
                        if (emitter.tint != null) {    // reset emitter blend mode
                            aGL.glBlendFunc(770, 771);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // / Text Label Renderer

        try {
            // Per label the order is phase timers, spin or rotation, colour fade, scale,
            // modifiers, and last the glyph drawing.
            for (index = 0; index < 100; index++) {
                if (labels[index] != null) {
                    // A disposed label is dropped from its slot without drawing.
                    if (labels[index].disposed) {
                        labels[index] = null;
                    } else {
                        TextLabel label = labels[index];
                        // Labels whose text produced no glyphs skip every effect, so their timers
                        // neither advance nor fire events until they have text.
                        if (label.glyphs != null) {
                            // Event codes sent to inputListener.onEvent: 1 and 2 when a phase
                            // passes its end, 3 fade done, 4 scale done, 5 a completed turn of an
                            // ongoing spin, 6 spin repeats used up, 7 rotateTo arrived.
                            if (label.hasPhaseOne()) {
                                // The phase is cleared before notifying, so each phase fires its
                                // event once.
                                if (label.isPhaseOneElapsed()) {
                                    label.clearPhaseOne();
                                    if (Engine.getInstance().inputListener != null) {
                                        Engine.getInstance().inputListener.onEvent(label, label.texture, 1);
                                    }
                                }
                            }
                            if (label.hasPhaseTwo()) {
                                if (label.isPhaseTwoElapsed()) {
                                    label.clearPhaseTwo();
                                    if (Engine.getInstance().inputListener != null) {
                                        Engine.getInstance().inputListener.onEvent(label, label.texture, 2);
                                    }
                                }
                            }
                            // Spin takes precedence: while spinning, any pending rotateTo target
                            // is not advanced.
                            if (label.spinning) {
                                // Example: spinSpeed 90 and fps 0.5 give a 45-degree step, so
                                // spinAngle reaches 360 on the eighth frame and one turn is
                                // counted.
                                label.frameStep = label.spinSpeed * fps;
                                label.spinAngle += Math.abs(label.frameStep);
                                if (label.spinAngle >= 360) {
                                    label.spinAngle -= 360;
                                    // A spinRepeats of 0 or less spins without end: only positive
                                    // counts are decremented, and the spin stops when one reaches
                                    // 0.
                                    if (label.spinRepeats > 0) {
                                        label.spinRepeats--;
                                        if (label.spinRepeats <= 0) {
                                            label.resetSpin();
                                            if (Engine.getInstance().inputListener != null) {
                                                Engine.getInstance().inputListener.onEvent(label, label.texture, 6);
                                            }
                                        }
                                    }
                                    // After resetSpin, spinning is false, so the last turn reports
                                    // 6 and not 5.
                                    if (label.spinning && Engine.getInstance().inputListener != null) {
                                        Engine.getInstance().inputListener.onEvent(label, label.texture, 5);
                                    }
                                }
                                // The step is still applied on the frame the spin ends.
                                label.rotate(label.frameStep);
                            } else {
                                if (label.rotating) {
                                    label.frameStep = label.rotationSpeed * fps;
                                    // Snaps when the remaining angle is no more than one step, so
                                    // the label lands exactly on the target: target 90, rotation
                                    // 85 and a step of 10 set 90.
                                    if (Math.abs(Engine.angleDiff(label.targetRotation, label.rotation)) <= Math.abs(label.frameStep)) {
                                        label.setRotation(label.targetRotation);
                                        // The step keeps the sign rotateTo gave rotationSpeed, so
                                        // rotate turns in that direction.
                                        label.stopRotation();
                                        if (Engine.getInstance().inputListener != null) {
                                            Engine.getInstance().inputListener.onEvent(label, label.texture, 7);
                                        }
                                    } else {
                                        label.rotate(label.frameStep);
                                    }
                                }
                            }
                            if (label.colorFading) {
                                // Each channel moves toward its target by the absolute value of
                                // speed times fps, clamps on arrival and zeroes its speed: red 0.2
                                // toward 1.0 at redSpeed 0.5 with fps 1 becomes 0.7, then clamps
                                // to 1.0.
                                label.frameStep = Math.abs(label.redSpeed * fps);
                                if (label.red < label.targetRed) {
                                    if (label.red + label.frameStep > label.targetRed) {
                                        label.red = label.targetRed;
                                        label.redSpeed = 0;
                                    } else {
                                        label.red += label.frameStep;
                                    }
                                } else {
                                    if (label.red > label.targetRed) {
                                        if (label.red - label.frameStep < label.targetRed) {
                                            label.red = label.targetRed;
                                            label.redSpeed = 0;
                                        } else {
                                            label.red -= label.frameStep;
                                        }
                                    } else {
                                        // Already on target, so the speed is zeroed and this
                                        // channel counts as done.
                                        label.redSpeed = 0;
                                    }
                                }
                                // Green, blue and alpha repeat the red steps with their own
                                // targets and speeds.
                                label.frameStep = Math.abs(label.greenSpeed * fps);
                                if (label.green < label.targetGreen) {
                                    if (label.green + label.frameStep > label.targetGreen) {
                                        label.green = label.targetGreen;
                                        label.greenSpeed = 0;
                                    } else {
                                        label.green += label.frameStep;
                                    }
                                } else {
                                    if (label.green > label.targetGreen) {
                                        if (label.green - label.frameStep < label.targetGreen) {
                                            label.green = label.targetGreen;
                                            label.greenSpeed = 0;
                                        } else {
                                            label.green -= label.frameStep;
                                        }
                                    } else {
                                        label.greenSpeed = 0;
                                    }
                                }
                                label.frameStep = Math.abs(label.blueSpeed * fps);
                                if (label.blue < label.targetBlue) {
                                    if (label.blue + label.frameStep > label.targetBlue) {
                                        label.blue = label.targetBlue;
                                        label.blueSpeed = 0;
                                    } else {
                                        label.blue += label.frameStep;
                                    }
                                } else {
                                    if (label.blue > label.targetBlue) {
                                        if (label.blue - label.frameStep < label.targetBlue) {
                                            label.blue = label.targetBlue;
                                            label.blueSpeed = 0;
                                        } else {
                                            label.blue -= label.frameStep;
                                        }
                                    } else {
                                        label.blueSpeed = 0;
                                    }
                                }
                                label.frameStep = Math.abs(label.alphaSpeed * fps);
                                if (label.alpha < label.targetAlpha) {
                                    if (label.alpha + label.frameStep > label.targetAlpha) {
                                        label.alpha = label.targetAlpha;
                                        label.alphaSpeed = 0;
                                    } else {
                                        label.alpha += label.frameStep;
                                    }
                                } else {
                                    if (label.alpha > label.targetAlpha) {
                                        if (label.alpha - label.frameStep < label.targetAlpha) {
                                            label.alpha = label.targetAlpha;
                                            label.alphaSpeed = 0;
                                        } else {
                                            label.alpha -= label.frameStep;
                                        }
                                    } else {
                                        label.alphaSpeed = 0;
                                    }
                                }
                                // The fade ends only when all four speeds are zero. A channel that
                                // is already on its target has its speed set to zero.
                                if (label.redSpeed == 0 && label.greenSpeed == 0 && label.blueSpeed == 0 && label.alphaSpeed == 0) {
                                    // resetColorFade turns fading off and clears the alpha target;
                                    // the red, green and blue targets are left as they are.
                                    label.resetColorFade();
                                    if (Engine.getInstance().inputListener != null) {
                                        Engine.getInstance().inputListener.onEvent(label, label.texture, 3);
                                    }
                                }
                            }
                            if (label.scaling) {
                                // Scale steps toward targetScale through setTextScale, which
                                // rebuilds the text on every frame of the animation.
                                label.frameStep = Math.abs(label.scaleSpeed * fps);
                                if (label.textScale < label.targetScale) {
                                    if (label.textScale + label.frameStep > label.targetScale) {
                                        label.setTextScale(label.targetScale);
                                    } else {
                                        label.setTextScale(label.textScale + label.frameStep);
                                    }
                                } else {
                                    if (label.textScale > label.targetScale) {
                                        if (label.textScale - label.frameStep < label.targetScale) {
                                            label.setTextScale(label.targetScale);
                                        } else {
                                            label.setTextScale(label.textScale - label.frameStep);
                                        }
                                    }
                                }
                                // The exact comparison holds because both branches set textScale
                                // to targetScale on the final step.
                                if (label.textScale == label.targetScale) {
                                    label.scaling = false;
                                    if (Engine.getInstance().inputListener != null) {
                                        Engine.getInstance().inputListener.onEvent(label, label.texture, 4);
                                    }
                                }
                            }
                            // modIndex is a label field used as the loop counter; a modifier whose
                            // active flag is set after its update is removed from its slot.
                            for (label.modIndex = 0; label.modIndex < 10; label.modIndex++) {
                                if (label.modifiers[label.modIndex] != null) {
                                    label.modifiers[label.modIndex].update(label, fps);
                                    if (label.modifiers[label.modIndex].active) {
                                        label.modifiers[label.modIndex] = null;
                                    }
                                }
                            }
                            // Null glyph entries are skipped.
                            for (PhysicsSprite glyph : label.glyphs) {
                                if (glyph != null) {
                                    glyph.draw(aGL);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
