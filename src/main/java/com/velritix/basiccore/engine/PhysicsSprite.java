/*
 * Gives a textured sprite circle-collision physics, gravity, energy and shield, timed tweens,
 * frame animation, bounds handling and an off-screen marker. update is the per-frame driver and
 * runs these stages in a fixed order: gravity, timer expiry, rotation, tint, scale, move-to-point,
 * the base update, limit and bounds checks, animation, modifiers, grid placement with collision
 * checks, and the marker. Collisions only happen after initGrid has built the static grid, because
 * every sprite files itself into one slot of a shared 100-unit cell and collideInCell scans that
 * cell and its neighbours. Results reach game logic through Engine's inputListener callbacks, each
 * carrying one of the sprite's event lists and a numeric code.
 */
package com.velritix.basiccore.engine;

import android.annotation.SuppressLint;
import android.os.Build;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.ObjectHandle;
import com.velritix.basiccore.effects.HomingEffect;
import com.velritix.basiccore.effects.PulseEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Most public fields are read and written directly by callers and by update, which advances every
 * timed effect by dt on each call.
 */
public final class PhysicsSprite extends Sprite2
{
  /**
   * These gravity values and attractor are static scratch fields rewritten inside each sprite's
   * update, so after a frame they hold only the last sprite's numbers.
   */
  private static float gravityDistance;
  private static float gravityForce;
  private static float gravityForceX;
  private static float gravityForceY;
  private static PhysicsSprite attractor;
  /**
   * Indexed [column][row][slot] with ten slots per cell; null until initGrid, and each sprite
   * holds at most one slot, tracked by gridXOld, gridYOld and gridSlot.
   */
  private static PhysicsSprite[][][] tileGrid = null;
  /**
   * Stays zero until initGrid runs; while it is zero update never files a sprite into the grid, so
   * no collision checks happen.
   */
  private static int gridCellSize = 0;
  private static int gridCols = 0;
  private static int gridRows = 0;
  /**
   * Set only by initGrid; until then update skips the world-bounds reactions entirely.
   */
  private static boolean boundsSet = false;
  private static float boundsWidth = 0;
  private static float boundsHeight = 0;
  private static float boundsLeft = 0;
  private static float boundsRight = 0;
  private static float boundsTop = 0;
  private static float boundsBottom = 0;
  /**
   * Selects the world-bounds reaction in update: 0 reports once, 1 removes, 2 wraps, 3 bounces, 4
   * stops; any other value does nothing.
   */
  private static int boundsMode = 0;
  /**
   * Four slots; update considers only the non-null entries when choosing which sprite's mass pulls
   * this one.
   */
  private static final PhysicsSprite[] attractors = new PhysicsSprite[4];

  public boolean collidable;
  public boolean linkable;
  public boolean pushable;
  public boolean hasShadow;
  public boolean modifiersActive;
  public boolean showDamageText;
  /**
   * Holds four (u, v) float pairs, 32 bytes in all, which draw hands straight to
   * glTexCoordPointer.
   */
  private ByteBuffer texCoordBuffer;
  /**
   * One-based column and row of the shown tile; getTileIndex and updateTexCoords both derive their
   * results from these two values.
   */
  private int tileColumn;
  private int tileRow;
  /**
   * Set to scaled width times scaled height in the constructor; it weights the collision response,
   * sets the pull an attractor exerts and scales the damage this sprite deals.
   */
  public float mass;
  public float moveSpeedY;
  public float moveSpeedZ;
  public float radius;
  /**
   * changeEnergy and setEnergy keep energy within 0 to maxEnergy; setMaxEnergy also refills it.
   */
  public long energy;
  public long maxEnergy;
  public long shield;
  public long maxShield;
  /**
   * While set, collision damage drains shield before energy; changeShield clears it the first time
   * the shield reaches zero.
   */
  public boolean hasShieldDrain;
  /**
   * While set, changeEnergy and changeShield ignore every change, but setEnergy and setShield
   * still apply.
   */
  public boolean fixed;
  public float tintR;
  public float tintG;
  public float tintB;
  public float tintA;
  public boolean animating;
  public int animStartFrame;
  public int animEndFrame;
  /**
   * Remaining runs of the frame range: a value of 1 or less ends the animation when the range is
   * passed, and a negative value loops without end.
   */
  public int animRepeats;
  /**
   * Milliseconds between frames, compared in update against Engine.getTime() minus animTime.
   */
  public float animDelay;
  public int animFinalFrame;
  public long animTime;
  public boolean animRandom;
  /**
   * Optional frame list; when it is set, animFrame and sequencePos index into it instead of naming
   * a tile directly.
   */
  public int[] frameSequence;
  public int sequencePos;
  public int animFrame;
  public float rotationSpeed;
  public float rotateTarget;
  public boolean rotating;
  public boolean spinning;
  public float spinAngle;
  public float spinSpeed;
  /**
   * Full turns left before the spin stops; zero means the spin keeps going until stopSpin.
   */
  public int spinRepeats;
  public int type;
  public String name;
  public Tileset tileset;
  public boolean active;
  /**
   * Set by destroy and reset; a removed sprite fails isAlive, and its grid slot is cleared by
   * whichever sprite next scans that cell.
   */
  public boolean removed;
  public boolean followTarget;
  /**
   * Ten fixed slots; addModifier keeps at most one modifier per type.
   */
  private Timer modifiers[];
  public int group;
  int subGroup;
  /**
   * Turns on the per-sprite limit checks against minX, maxXLimit, minYLimit and maxYLimit, with
   * the reaction chosen by stateMode.
   */
  public boolean stateEnabled;
  public float velocityX2;
  public float velocityY2;
  public float minX;
  public float maxXLimit;
  public float minYLimit;
  public float maxYLimit;
  /**
   * Partner of the last collision, set on both sprites at once; collideInCell skips a linked pair
   * so still-overlapping sprites are not bounced again each frame, and update clears the link once
   * they separate.
   */
  public PhysicsSprite linkedSprite;
  /**
   * Reaction to the sprite's own limits, using the same codes as boundsMode: 0 report, 1 remove, 2
   * wrap, 3 bounce, 4 stop.
   */
  public int stateMode;
  public ArrayRef animStepEvents;
  public ArrayRef animEndEvents;
  public ArrayRef collisionEvents;
  public ArrayRef moveEvents;
  public ArrayRef boundsEvents;
  public ArrayRef spareEvents;
  public ArrayRef energyEvents;
  public ArrayRef spriteEvents;
  public HashMap properties;
  public float size;
  public boolean movable;
  /**
   * The end fields are absolute engine times in milliseconds and the span fields hold the length
   * each timer was started with; a span of zero means the timer is off.
   */
  public long cooldownEnd;
  public long cooldownSpan;
  public long stunEnd;
  public long stunSpan;
  /**
   * Drives the tint fade in update: each tint channel moves toward its target at its own speed.
   */
  public boolean scaling;
  public float tintRTarget;
  public float tintRSpeed;
  public float tintGTarget;
  public float tintGSpeed;
  public float tintBTarget;
  public float tintBSpeed;
  public float tintATarget;
  public float tintASpeed;
  /**
   * Drives the scale tween in update: scaleX moves toward moveTargetX at moveSpeedY per second and
   * scaleY toward moveTargetY at moveSpeedZ.
   */
  public boolean moving;
  public float moveTargetX;
  public float moveTargetY;
  /**
   * Set by moveTo; once Engine.getTime() passes moveEndTime, update snaps the pivot to (destX,
   * destY).
   */
  public boolean movingToPoint;
  public float destX;
  public float destY;
  public long moveEndTime;

  private float texLeft;
  private float texRight;
  private float texTop;
  private float texBottom;
  private int drawIndex;
  private int gridScaleX;
  private int gridScaleY;
  private int gridX;
  private int gridY;
  private int cellOffsetX;
  private int cellOffsetY;
  private int slotIndex;
  /**
   * Line and edge values used only to place the off-screen marker in update.
   */
  private float slope;
  private float intercept;
  private float hitX;
  private float hitY;
  private float halfWidth;
  private float maxX;
  private float minY;
  private float maxY;
  /**
   * While set, update skips the gravity step; reset clears it.
   */
  private boolean physicsSkipped;
  /**
   * Scratch coordinates shared by updateTexCoords and the collision response.
   */
  private float workX1;
  private float workY1;
  private float workX2;
  private float workY2;
  private float tileWidth;
  private float tileHeight;
  /**
   * A value of -1 means the sprite holds no grid slot and skips collision checks.
   */
  private int gridXOld;
  private int gridYOld;
  private int gridSlot;
  /**
   * Cleared before each collision pass; collideInCell records here the closest live partner it has
   * scanned.
   */
  private PhysicsSprite nearestA;
  private PhysicsSprite nearestB;
  private boolean attractionDisabled;
  private float frameDelta;
  /**
   * Marker sprite created by update when the sprite is off screen, and destroyed once the sprite
   * is no longer alive.
   */
  private PhysicsSprite shadow;
  private boolean shadowActive;
  private float targetAngle;
  private float angleDiff;
  /**
   * Latches for mode 0: overlapA for own limits and overlapB for world bounds, so an exit is
   * reported once and re-armed only when the sprite is back inside.
   */
  private boolean overlapA;
  private boolean overlapB;
  private PhysicsSprite partner;
  private float partnerDistance;
  /**
   * Per-collision working values for collideInCell, kept as fields instead of locals.
   */
  private float radiusA;
  private float radiusB;
  private float deltaX;
  private float deltaY;
  private float centerDistance;
  private float velAX;
  private float velAY;
  private float velBX;
  private float velBY;
  private float dotA;
  private float dotB;
  private float collideTime;
  private float normalX;
  private float normalY;
  private float projAX;
  private float tangentA;
  private float projBX;
  private float tangentB;
  private float restitution;
  private float newVelA;
  private float newVelB;
  private float impactSpeed;

  /**
   * When tiles is non-null, setTileset resizes the sprite to one tile, so the width and height
   * passed here are overridden; with a null tileset they are kept.
   */
  public PhysicsSprite(float _posX, float _posY, float width, float height, Tileset tiles) {
    super(_posX, _posY, width, height);
    type = 0;
    stateEnabled = false;
    velocityX2 = 0;
    velocityY2 = 0;
    minX = 0;
    maxXLimit = 0;
    minYLimit = 0;
    maxYLimit = 0;
    gridXOld = -1;
    gridYOld = -1;
    gridSlot = -1;
    radius = 0;
    linkedSprite = null;
    nearestA = null;
    nearestB = null;
    stateMode = 0;
    modifiers = new Timer[10];
    animStepEvents = null;
    animEndEvents = null;
    collisionEvents = null;
    moveEvents = null;
    boundsEvents = null;
    spareEvents = null;
    energyEvents = null;
    spriteEvents = null;
    properties = null;
    size = 16;
    movable = true;
    attractionDisabled = false;
    frameDelta = 0;
    shadow = null;
    shadowActive = false;
    cooldownEnd = 0;
    cooldownSpan = 0;
    stunEnd = 0;
    stunSpan = 0;
    spinning = false;
    spinSpeed = 0;
    spinAngle = 0;
    spinRepeats = 0;
    rotating = false;
    rotateTarget = 0;
    followTarget = false;
    targetAngle = 0;
    angleDiff = 0;
    scaling = false;
    tintRTarget = 0;
    tintRSpeed = 0;
    tintGTarget = 0;
    tintGSpeed = 0;
    tintBTarget = 0;
    tintBSpeed = 0;
    tintATarget = 0;
    tintASpeed = 0;
    moving = false;
    moveTargetX = 0;
    moveTargetY = 0;
    movingToPoint = false;
    destX = 0;
    destY = 0;
    moveEndTime = 0;
    overlapA = false;
    overlapB = false;
    partner = null;
    partnerDistance = 0;
    radiusA = 0;
    radiusB = 0;
    deltaX = 0;
    deltaY = 0;
    centerDistance = 0;
    velAX = 0;
    velAY = 0;
    velBX = 0;
    velBY = 0;
    dotA = 0;
    dotB = 0;
    collideTime = 0;
    normalX = 0;
    normalY = 0;
    projAX = 0;
    tangentA = 0;
    projBX = 0;
    tangentB = 0;
    restitution = 0;
    newVelA = 0;
    newVelB = 0;
    impactSpeed = 0;
    fixed = false;
    hasShieldDrain = false;
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    // On the CUPCAKE API level the texture buffer is a heap buffer, on every other level a direct
    // one; both hold the eight texture floats.
    if (sdkVersion == android.os.Build.VERSION_CODES.CUPCAKE) {
      texCoordBuffer = ByteBuffer.allocate(32);
    } else {
      texCoordBuffer = ByteBuffer.allocateDirect(32);
    }
    // Native order, so the floats written with putFloat are read back correctly by OpenGL.
    texCoordBuffer.order(ByteOrder.nativeOrder());
    // The sprite is sized to one tile before mass is taken, so a 32 by 32 tile at scale 1 gives a
    // mass of 1024.
    setTileset(tiles);
    // Note: width and height gets scaled - use getScaledWidth() etc
    mass = getScaledWidth() * getScaledHeight();
    stop();
    updateVertices();
  }

  /**
   * Places a tile-sized sprite at the origin; with a null tileset its size stays zero, and so does
   * its mass.
   */
  public PhysicsSprite(Tileset tiles) {
    this(0, 0, 0, 0, tiles);
  }

  /**
   * Gives the fraction of the cooldown still left, falling from near 1 to 0; with a 2000 ms span
   * and 500 ms remaining it returns 0.25. It returns 0 once the cooldown is ready or when no span
   * is set, which also avoids dividing by zero.
   */
  public float getCooldownProgress() {
    if (isCooldownReady() || cooldownSpan == 0) {
      return 0;
    } else {
      return (float)(getCooldownRemaining() / (double)cooldownSpan);
    }
  }

  /**
   * Same fraction for the stun timer: a 1000 ms span with 250 ms left gives 0.25, and an expired
   * or zero-span stun gives 0.
   */
  public float getStunProgress() {
    if (isStunExpired() || stunSpan == 0) {
      return 0;
    } else {
      return (float)(getStunRemaining() / (double)stunSpan);
    }
  }

  /**
   * With no positive duration the angle is set at once. Otherwise this stores a per-second turn
   * rate, and update applies it until the remaining gap fits within one frame's step; if
   * Engine.angleDiff yields 90 for this pair, two seconds gives 45 degrees per second.
   */
  public void rotateTo(float angle, float seconds) {
    if (seconds <= 0) {
      resetRotation();
      setRotation(angle);
    } else {
      rotateTarget = angle;
      rotationSpeed = Engine.angleDiff(rotation, rotateTarget) / seconds;
      rotating = true;
    }
  }

  /**
   * Tests this sprite against every entry in one cell and stops at the first overlap it handles.
   * Returns false when the sprite is dead or not collidable, when the cell lies outside the grid,
   * or when nothing overlaps; returns true after a hit, including the early returns on a NaN
   * velocity.
   */
  private boolean collideInCell(int cellX, int cellY) {
    if (isAlive() == false || collidable == false) {
      return false;
    } else if (cellX < 0 || cellY < 0 || cellX >= gridCols || cellY >= gridRows) {
      return false;
    } else {
      boolean cellHasSpace = false;
      partner = null;
      for (int slot = 0; slot < 10; slot++) {
        partner = tileGrid[cellX][cellY][slot];
        if (partner != null) {
          if (partner.removed) {
            // Sprites that are no longer alive never clear their own slot, so scans like this one
            // drop removed entries as they find them.
            tileGrid[cellX][cellY][slot] = null;
          } else {
            if (partner == this || partner.isAlive() == false || partner.collidable == false) {
              continue;
            }
            // Every live, collidable partner updates the nearest tracking, even those skipped
            // afterwards by the group or link rules.
            partnerDistance = distanceTo(partner);
            if (nearestA == null) {
              nearestA = partner;
            } else {
              if (partnerDistance < distanceTo(nearestA)) {
                nearestB = nearestA;
                nearestA = partner;
              }
            }
            // A pair of non-linkable sprites only collides when both share a group; if either
            // sprite is linkable, groups are ignored.
            if (linkable == false && partner.linkable == false && group != partner.group)
              continue;
            if (linkedSprite == partner || partner.linkedSprite == this) {
              continue;
            }
            // Circle overlap test: the centres are closer than the sum of the radii, so radii of
            // 10 and 6 collide at any distance below 16.
            if (partnerDistance < radius + partner.radius) {
              // Linking both sides first keeps later scans from handling this same pair again
              // until update unlinks them.
              linkedSprite = partner;
              partner.linkedSprite = this;
              // Computes the response for this sprite and C together, so each pair is resolved
              // once per contact.
              PhysicsSprite C = partner;
              // elastic collision response between the two circles
              workX1 = getCenterX();
              workY1 = getCenterY();
              workX2 = C.getCenterX();
              workY2 = C.getCenterY();
              radiusA = radius;
              radiusB = C.radius;
              deltaX = workX2 - workX1;
              deltaY = workY2 - workY1;
              centerDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
              // Centres that coincide would divide by zero; a tiny distance keeps the direction
              // finite.
              if (centerDistance == 0 || Float.isNaN(centerDistance))
                centerDistance = 0.0001f;
              velAX = velocityX;
              velAY = velocityY;
              velBX = C.velocityX;
              velBY = C.velocityY;
              // Velocity components along the line from this centre to C's centre.
              dotA = (velAX * deltaX + velAY * deltaY) / centerDistance;
              dotB = (velBX * deltaX + velBY * deltaY) / centerDistance;
              // When neither sprite moves along that line, the velocities are left as they are,
              // but the bump is still reported.
              if (dotA != 0 || dotB != 0) {
                // Equal components would divide by zero in the rewind time below.
                if (dotA == dotB)
                  dotA += 0.0001f;
                // Overlap divided by closing speed gives how far to step back so the circles just
                // touch. Radii summing to 20 at distance 16, with dotA 3 and dotB -1, give 4 / 4 =
                // 1 time unit.
                collideTime = (radiusA + radiusB - centerDistance) / (dotA - dotB);
                workX1 = workX1 - velAX * collideTime;
                workY1 = workY1 - velAY * collideTime;
                workX2 = workX2 - velBX * collideTime;
                workY2 = workY2 - velBY * collideTime;
                deltaX = workX2 - workX1;
                deltaY = workY2 - workY1;
                centerDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                if (centerDistance == 0 || Float.isNaN(centerDistance))
                  centerDistance = 0.0001f;
                // Unit normal at the contact point; each velocity splits into a normal part (proj)
                // and a tangent part, and the tangent part is carried through unchanged.
                normalX = deltaX / centerDistance;
                normalY = deltaY / centerDistance;
                projAX = velAX * normalX + velAY * normalY;
                tangentA = -velAX * normalY + velAY * normalX;
                projBX = velBX * normalX + velBY * normalY;
                tangentB = -velBX * normalY + velBY * normalX;
                restitution = 1; // 0 = sticky boundaries, 1 = totally elastic
                // One-dimensional exchange along the normal weighted by mass. For equal masses
                // with projAX 3 and projBX -1, newVelA = 3 + 2 * (-4) / 2 = -1 and newVelB = -1 +
                // 2 * 4 / 2 = 3, so the normal parts swap.
                newVelA = projAX + (restitution + 1) * (projBX - projAX) / (mass / C.mass + 1);
                newVelB = projBX + (restitution + 1) * (projAX - projBX) / (C.mass / mass + 1);
                // Rebuilds x and y velocities from the new normal part and the kept tangent part.
                velAX = newVelA * normalX - tangentA * normalY;
                velAY = newVelA * normalY + tangentA * normalX;
                velBX = newVelB * normalX - tangentB * normalY;
                velBY = newVelB * normalY + tangentB * normalX;
                // Velocities change only when both sprites are pushable; the damage and the bump
                // event below still apply when they are not.
                if (pushable && C.pushable) {
                  if (Float.isNaN(velAX) || Float.isNaN(velAY)) {
                    return true;
                  }
                  // Cancels any timed move-to-point first, so update will not snap the sprite back
                  // to its old destination after the bounce.
                  stopMoveToPoint();
                  setVelocity(velAX, velAY);
                  if (Float.isNaN(velBX) || Float.isNaN(velBY)) {
                    return true;
                  }
                  C.stopMoveToPoint();
                  C.setVelocity(velBX, velBY);
                }
                // Impact speed is the average of the two absolute approach speeds. Each side then
                // takes 1 plus the other's mass times impactSpeed times 0.0001, truncated: a mass
                // of 1024 at impactSpeed 50 gives 1 + 5.12, so 6. Only a movable opponent deals
                // damage.
                impactSpeed = (Math.abs(dotA) + Math.abs(dotB)) * 0.5f;
                if (C.movable)
                  applyToShield((long)(1 + (C.mass * impactSpeed * 0.0001f)));
                if (movable)
                  C.applyToShield((long)(1 + (mass * impactSpeed * 0.0001f)));
              }
              // Reports the bump with this sprite first and its collisionEvents list.
              if (Engine.getInstance().inputListener != null)
                Engine.getInstance().inputListener.onBump(this, C, collisionEvents);
              return true;
            }
          }
        }
      }
      // No overlapping partner was found in this cell.
      return cellHasSpace;
    }
  }

  /**
   * Routes collision damage. With shield drain on, shield 4 and amount 10, the shield drops to 0
   * and energy loses the remaining 6; with drain off, the whole amount comes off energy.
   */
  private void applyToShield(long amount) {
    long previousShield;
    if (hasShieldDrain) {
      if (amount > shield) {
        previousShield = shield;
        changeShield(-amount);
        changeEnergy(-(amount - previousShield));
      } else {
        changeShield(-amount);
      }
    } else {
      changeEnergy(-amount);
    }
  }

  /**
   * Returns the copy from copy(), so cloning gives the same field-by-field duplicate.
   */
  @Override
  public Object clone() {
    PhysicsSprite p = copy();
    return p;
  }

  /**
   * After the base restore this halts motion, ends any animation and shows tile 1, which requires
   * a tileset.
   */
  @Override
  public void restoreInitialBounds() {
    super.restoreInitialBounds();
    stop();
    animating = false;
    setTileIndex(1);
  }

  /**
   * Clamps into 0 to maxEnergy with no text or event, and applies even to fixed sprites.
   */
  public void setEnergy(long value) {
    energy = value;
    if (energy < 0) {
      energy = 0;
    } else if (energy > maxEnergy) {
      energy = maxEnergy;
    }
  }

  /**
   * Applies a signed change with on-screen feedback; fixed sprites and a zero change leave energy
   * untouched.
   */
  public void changeEnergy(long value) {
    if (fixed) {
      // nothing happens
    } else if (value == 0) {
    // no change
    } else if (energy > 0 && energy + value <= 0) {
      // Only a drop from above zero to zero fires energy event code 1, so a depleted sprite
      // reports once. The text shows the full requested change, not the clamped one.
      showEnergyText(value);
      energy = 0;
      if (Engine.getInstance().inputListener != null)
        Engine.getInstance().inputListener.onStay(this, energyEvents, 1);
    } else if (energy + value <= 0) {
      // Energy already at zero stays at zero without text or event.
      energy = 0;
    } else {
      // Gains clamp at maxEnergy, and the text shows only what was actually added: energy 90, max
      // 100 and value 25 show +10.
      if (energy + value > maxEnergy) {
        if (energy < maxEnergy)
          showEnergyText(maxEnergy - energy);
        energy = maxEnergy;
      } else {
        showEnergyText(value);
        energy += value;
      }
    }
  }

  /**
   * Spawns a floating number at the sprite's centre, but only when showDamageText is set, the
   * sprite is on screen and Engine.getListener() returns a font. The label is 20 font cells wide,
   * and it is added in this sprite's group with a HomingEffect on this sprite.
   */
  private void showEnergyText(long value) {
    if (showDamageText && isOnScreen()) {
      BitmapFont font = Engine.getListener();
      if (font != null) {
        TextLabel label = new TextLabel("", font, getCenterX(), getCenterY(), font.cellWidth * 20, 0);
        if (value < 0) {
          label.setText(Long.toString(value));
          label.setColor(1, 0, 0.188f); // crimson
        } else {
          label.setText("+" + Long.toString(value));
          label.setColor(0, 1, 0); // green
        }
        Engine.getInstance().addText(label, group);
        label.addModifier(new HomingEffect(this, 270));
      }
    }
  }

  /**
   * Clamps into 0 to maxShield with no text or event, and applies even to fixed sprites.
   */
  public void setShield(long amount) {
    shield = amount;
    if (shield < 0) {
      shield = 0;
    } else if (shield > maxShield) {
      shield = maxShield;
    }
  }

  /**
   * Reaching zero shows the text, and it fires energy event code 2 only while hasShieldDrain is
   * set. Clearing that flag means the depletion is reported once, and applyToShield sends later
   * damage straight to energy.
   */
  public void changeShield(long value) {
    if (fixed) {
      // nothing happens
    } else {
      if (shield + value <= 0) {
        showShieldText(value);
        shield = 0;
        if (hasShieldDrain) {
          hasShieldDrain = false;
          if (Engine.getInstance().inputListener != null)
            Engine.getInstance().inputListener.onStay(this, energyEvents, 2);
        }
      } else {
        // Gains clamp at maxShield and show only the part added: shield 45, max 50 and value 20
        // show +5.
        if (shield + value > maxShield) {
          if (shield < maxShield)
            showShieldText(maxShield - shield);
          shield = maxShield;
        } else {
          shield += value;
          showShieldText(value);
        }
      }
    }
  }

  /**
   * Same floating label as showEnergyText, with shield colours and a HomingEffect created with
   * 225.
   */
  private void showShieldText(long value) {
    if (showDamageText && isOnScreen()) {
      BitmapFont font = Engine.getListener();
      if (font != null) {
        TextLabel label = new TextLabel("", font, getCenterX(), getCenterY(), font.cellWidth * 20, 0);
        if (value < 0) {
          label.setText(Long.toString(value));
          label.setColor(0, 0.87f, 1); // cyan
        } else {
          label.setText("+" + Long.toString(value));
          label.setColor(0, 1, 0.753f); // spring
        }
        Engine.getInstance().addText(label, group);
        label.addModifier(new HomingEffect(this, 225));
      }
    }
  }

  /**
   * group decides which sprites collide in collideInCell and where text and markers are added;
   * destroy and reset set both values to -1.
   */
  public void setGroup(int _group, int _subgroup) {
    group = _group;
    subGroup = _subgroup;
  }

  /**
   * Builds a new sprite with the same geometry and tileset, then copies the state field by field.
   * Arrays and event lists are assigned directly, so the copy shares them with the original.
   */
  public PhysicsSprite copy() {
    // take a quick snapshot of all the current property values
    PhysicsSprite s = new PhysicsSprite(this.posX, this.posY, this.width, this.height, this.tileset);
    s.setVelocity(this.velocityX, this.velocityY);
    s.setAcceleration(this.accelerationX, this.accelerationY);
    s.setOrigin(this.originX, this.originY);
    s.setScale(this.scaleX, this.scaleY);
    // setScale keeps the pivot and moves the corner; the copy takes the original's corner back.
    s.setPosition(this.posX, this.posY);
    s.type = this.type;
    if (this.tileset != null)
      s.setTileIndex(this.getTileIndex());
    float colorR = this.tintR;
    float colorG = this.tintG;
    float colorB = this.tintB;
    float colorA = this.tintA;
    s.tintR = colorR;
    s.tintG = colorG;
    s.tintB = colorB;
    s.tintA = colorA;
    s.radius = this.radius;
    s.collidable = this.collidable;
    s.movable = this.movable;
    s.pushable = this.pushable;
    s.linkable = this.linkable;
    s.setRotation(this.rotation);
    s.hasShadow = this.hasShadow;
    s.modifiersActive = this.modifiersActive;
    s.size = this.size;
    s.mass = this.mass;
    // Order matters here: setMaxEnergy refills energy to the maximum, so setEnergy must follow it
    // to restore the current value, and the same holds for the shield pair.
    s.setMaxEnergy(this.maxEnergy);
    s.setEnergy(this.energy);
    s.setMaxShield(this.maxShield);
    s.setShield(this.shield);
    s.hasShieldDrain = this.hasShieldDrain;
    s.fixed = this.fixed;
    s.animating = this.animating;
    s.animStartFrame = this.animStartFrame;
    s.animEndFrame = this.animEndFrame;
    s.animRepeats = this.animRepeats;
    s.animDelay = this.animDelay;
    s.animFinalFrame = this.animFinalFrame;
    s.animTime = this.animTime;
    s.animRandom = this.animRandom;
    s.sequencePos = this.sequencePos;
    // The frame sequence array is shared, not duplicated.
    s.frameSequence = this.frameSequence;
    s.animFrame = this.animFrame;
    s.cooldownEnd = this.cooldownEnd;
    s.cooldownSpan = this.cooldownSpan;
    s.stunEnd = this.stunEnd;
    s.stunSpan = this.stunSpan;
    s.spinSpeed = this.spinSpeed;
    s.spinAngle = this.spinAngle;
    s.spinRepeats = this.spinRepeats;
    s.spinning = this.spinning;
    s.rotateTarget = this.rotateTarget;
    s.rotationSpeed = this.rotationSpeed;
    s.rotating = this.rotating;
    s.followTarget = this.followTarget;
    s.tintRTarget = this.tintRTarget;
    s.tintRSpeed = this.tintRSpeed;
    s.tintGTarget = this.tintGTarget;
    s.tintGSpeed = this.tintGSpeed;
    s.tintBTarget = this.tintBTarget;
    s.tintBSpeed = this.tintBSpeed;
    s.tintATarget = this.tintATarget;
    s.tintASpeed = this.tintASpeed;
    s.scaling = this.scaling;
    s.moveTargetX = this.moveTargetX;
    s.moveTargetY = this.moveTargetY;
    s.moveSpeedZ = this.moveSpeedZ;
    s.moveSpeedY = this.moveSpeedY;
    s.moving = this.moving;
    s.destX = this.destX;
    s.destY = this.destY;
    s.moveEndTime = this.moveEndTime;
    s.movingToPoint = this.movingToPoint;
    s.stateMode = this.stateMode;
    s.velocityX2 = this.velocityX2;
    s.velocityY2 = this.velocityY2;
    s.minX = this.minX;
    s.maxXLimit = this.maxXLimit;
    s.minYLimit = this.minYLimit;
    s.maxYLimit = this.maxYLimit;
    s.stateEnabled = this.stateEnabled;
    // The properties map is passed through ObjectHandle.copy, while a null map is left null on the
    // copy.
    if (this.properties != null) {
      // use ObjectHandle to copy deeply using an intermediate container
      ObjectHandle oh = new ObjectHandle(9, this.properties);
      oh = (ObjectHandle) oh.copy();
      s.properties = (HashMap) oh.value;
    }
    // Event lists are shared references, so editing one list affects both sprites.
    s.animStepEvents = this.animStepEvents;
    s.animEndEvents = this.animEndEvents;
    s.collisionEvents = this.collisionEvents;
    s.moveEvents = this.moveEvents;
    s.boundsEvents = this.boundsEvents;
    s.spareEvents = this.spareEvents;
    s.energyEvents = this.energyEvents;
    s.spriteEvents = this.spriteEvents;
    // The copy's active flag follows isAlive, so copying a removed sprite gives an inactive one.
    s.active = this.isAlive();
    return s;
  }

  // puts the modifier into a free slot, replacing one of the same type
  private void addModifier(Timer modifier) {
    // The first pass records the lowest empty slot, but returns early, overwriting in place, as
    // soon as it meets a modifier of the same type.
    int freeSlot = -1;
    for (int slot = 0; slot < 10; slot++) {
      if (modifiers[slot] == null) {
        if (freeSlot < 0) {
          freeSlot = slot;
        }
      } else if (modifiers[slot].getType() == modifier.getType()) {
        GameLog.logVerbose("DUPLICATE SPRITE MODIFIER - " + modifier.getType());
        modifiers[slot] = modifier;
        return;
      }
    }
    // With every slot full the new modifier is dropped, and the type in each of the ten slots is
    // logged; all slots are non-null on this path.
    if (freeSlot < 0) {
      GameLog.logVerbose("TOO MANY SPRITE MODIFIERS - " + type + " - " + modifier.getType());
      for (int slot = 0; slot < 10; slot++) {
        GameLog.logVerbose("TOO MANY SPRITE MODIFIERS Dump - " + modifiers[slot].getType());
      }
    } else {
      modifiers[freeSlot] = modifier;
    }
  }

  /**
   * Clears only modifiers whose getType() is 1 and leaves the rest; update uses it to take the
   * pulse off the marker.
   */
  private void removeSpriteModifiers() {
    for (int i = 0; i < 10; i++) {
      if (modifiers[i] != null && modifiers[i].getType() == 1) {
        modifiers[i] = null;
      }
    }
  }

  /**
   * Also refills energy to the new maximum, which is why copy sets the maximum first.
   */
  public void setMaxEnergy(long amount) {
    maxEnergy = amount;
    energy = maxEnergy;
  }

  /**
   * Also refills shield to the new maximum.
   */
  public void setMaxShield(long amount) {
    maxShield = amount;
    shield = maxShield;
  }

  /**
   * Also zeroes spinSpeed, which followTarget uses as its turn rate.
   */
  private void resetRotation() {
    rotateTarget = 0;
    spinSpeed = 0;
    rotating = false;
  }

  public static float getBoundsLeft() {
    return boundsLeft;
  }

  public static float getBoundsRight() {
    return boundsRight;
  }

  public static float getBoundsTop() {
    return boundsTop;
  }

  public static float getBoundsBottom() {
    return boundsBottom;
  }

  /**
   * Ready strictly after cooldownEnd, so a cleared cooldown (end 0) always reads as ready.
   */
  public boolean isCooldownReady() {
    long time = Engine.getTime();
    return time > cooldownEnd;
  }

  /**
   * A non-zero span means the cooldown is running; update clears it and fires spriteEvents code 1
   * once it is ready.
   */
  public boolean isCooldownActive() {
    return cooldownSpan != 0;
  }

  public void clearCooldown() {
    cooldownSpan = 0;
    cooldownEnd = 0;
  }

  /**
   * Turns negative once the end time has passed.
   */
  public long getCooldownRemaining() {
    return cooldownEnd - Engine.getTime();
  }

  public long getStunRemaining() {
    return stunEnd - Engine.getTime();
  }

  /**
   * Expired strictly after stunEnd; a cleared stun reads as expired.
   */
  public boolean isStunExpired() {
    long time = Engine.getTime();
    return time > stunEnd;
  }

  /**
   * A non-zero span means the stun is running; update clears it and fires spriteEvents code 2 when
   * it expires.
   */
  public boolean isStunned() {
    return stunSpan != 0;
  }

  public void clearStun() {
    stunSpan = 0;
    stunEnd = 0;
  }

  /**
   * Resets the spin state, so spinAngle starts from zero when a new spin begins.
   */
  public void stopSpin() {
    spinning = false;
    spinSpeed = 0;
    spinRepeats = 0;
    spinAngle = 0;
  }

  /**
   * Clears the tint fade state: its targets and speeds return to zero.
   */
  public void stopScale() {
    scaling = false;
    tintRTarget = 0;
    tintRSpeed = 0;
    tintGTarget = 0;
    tintGSpeed = 0;
    tintBTarget = 0;
    tintBSpeed = 0;
    tintATarget = 0;
    tintASpeed = 0;
  }

  /**
   * Clears the scale tween state: its targets and speeds return to zero.
   */
  public void stopMove() {
    moving = false;
    moveTargetX = 0;
    moveTargetY = 0;
    moveSpeedY = 0;
    moveSpeedZ = 0;
  }

  /**
   * Ends a timed point move without snapping to the destination, then calls stop().
   */
  public void stopMoveToPoint() {
    movingToPoint = false;
    destX = 0;
    destY = 0;
    moveEndTime = 0;
    stop();
  }

  /**
   * With no positive duration the pivot jumps to the point. Otherwise a constant velocity is set
   * so the pivot covers the distance in time: from pivot (0, 0) to (100, 50) over 2 seconds gives
   * 50 and 25 per second, and update snaps exactly onto the point when the time is up.
   */
  public void moveTo(float x, float y, float seconds) {
    if (seconds <= 0) {
      stopMoveToPoint();
      setPivot(x, y);
    } else {
      destX = x;
      destY = y;
      // Seconds become engine milliseconds: 1.5 seconds ends at now plus 1500.
      moveEndTime = Engine.getTime() + (long)(1000 * seconds);
      setVelocity((x - getPivotX()) / seconds, (y - getPivotY()) / seconds);
      movingToPoint = true;
    }
  }

  /**
   * speed is used as a distance: the target lies speed units from the pivot at angle degrees,
   * reached over seconds. A speed of 10 at 90 degrees targets roughly the pivot plus (0, 10).
   */
  public void moveInDirection(float speed, float angle, float seconds) {
    // use trig to work out x distance and y distance from angle
    angle = Engine.wrap(angle, 360);
    float angleRad = (float) Math.toRadians(angle);
    float x = getPivotX() + (float) Math.cos(angleRad) * speed;
    float y = getPivotY() + (float) Math.sin(angleRad) * speed;
    moveTo(x, y, seconds);
  }

  public void setTileset(Tileset tiles) {
    // A null tileset leaves size, tile and texture coordinates unchanged. Otherwise the sprite
    // shows tile 1; a 128 by 64 tileset of 4 by 2 tiles gives a 32 by 32 sprite.
    if (tiles != null) {
      // size the sprite to one tile of the tileset
      setWidth(tiles.width / tiles.tilesWide);
      setHeight(tiles.height / tiles.tilesHigh);
      tileset = tiles;
      tileColumn = 1;
      tileRow = 1;
      updateTexCoords();
    }
  }

  /**
   * Takes a one-based index counted across rows first. With tilesWide 4, index 6 becomes 5, column
   * 5 % 4 + 1 = 2 and row (5 - 1) / 4 + 1 = 2.
   */
  public void setTileIndex(int index) {
    if (tileset == null) {
      GameLog.logVerbose("Error - Tried setting tileIndex of null tileset - Type: " + type);
    } else {
      index -= 1;
      int startIndex = 0;
      tileColumn = (((index - startIndex) % tileset.tilesWide) + 1);
      tileRow = (((index - startIndex) - (tileColumn - 1)) / tileset.tilesWide) + 1;
      updateTexCoords();
    }
  }

  /**
   * Inverse of setTileIndex: column 2 and row 2 with tilesWide 4 give 2 + 1 * 4 = 6. It needs a
   * non-null tileset.
   */
  public int getTileIndex() {
    return 0 + (tileColumn) + ((tileRow - 1) * tileset.tilesWide);
  }

  /**
   * Does nothing unless the tileset and its atlas are present.
   */
  private synchronized void updateTexCoords() {
    if (tileset != null && tileset.atlas != null) {
      workX1 = tileset.atlasX;
      workY1 = tileset.atlasY;
      workX2 = tileset.atlasX + tileset.width;
      workY2 = tileset.atlasY + tileset.height;
      // Tile size inside the tileset's region of the atlas: a region 128 wide holding 4 tiles
      // gives 32-pixel tiles.
      tileWidth = (workX2 - workX1) / tileset.tilesWide;
      tileHeight = (workY2 - workY1) / tileset.tilesHigh;
      workX1 = (float) tileset.atlasX + ((tileWidth) * (tileColumn - 1));
      workX2 = (float) tileset.atlasX + ((tileWidth) * (tileColumn - 1)) + tileWidth;
      workY1 = (float) tileset.atlasY + ((tileHeight) * (tileRow - 1));
      workY2 = (float) tileset.atlasY + ((tileHeight) * (tileRow - 1)) + tileHeight;
      // Dividing by the atlas size gives 0 to 1 coordinates; column 2 of those 32-pixel tiles in a
      // 256-wide atlas spans 32 to 64, which becomes 0.125 to 0.25.
      texLeft = (float) workX1 / tileset.atlas.width;
      texRight = (float) workX2 / tileset.atlas.width;
      texTop = (float) workY1 / tileset.atlas.height;
      texBottom = (float) workY2 / tileset.atlas.height;
      try {
        // Writes the corners as top-left, top-right, bottom-left, bottom-right, in triangle-strip
        // order. The dirty branch swaps top and bottom, flipping the tile vertically.
        if (tileset.dirty == false) {
          texCoordBuffer.position(0);
          texCoordBuffer.putFloat(texLeft);
          texCoordBuffer.putFloat(texTop);
          texCoordBuffer.putFloat(texRight);
          texCoordBuffer.putFloat(texTop);
          texCoordBuffer.putFloat(texLeft);
          texCoordBuffer.putFloat(texBottom);
          texCoordBuffer.putFloat(texRight);
          texCoordBuffer.putFloat(texBottom);
          // Rewinds to zero so OpenGL reads the buffer from its first float.
          texCoordBuffer.position(0);
        } else {
          texCoordBuffer.position(0);
          texCoordBuffer.putFloat(texLeft);
          texCoordBuffer.putFloat(texBottom);
          texCoordBuffer.putFloat(texRight);
          texCoordBuffer.putFloat(texBottom);
          texCoordBuffer.putFloat(texLeft);
          texCoordBuffer.putFloat(texTop);
          texCoordBuffer.putFloat(texRight);
          texCoordBuffer.putFloat(texTop);
          texCoordBuffer.position(0);
        }
      } catch(Exception ex) {
      }
    }
  }

  /**
   * Skipped when the sprite is off screen (which includes not alive) unless the engine's forceDraw
   * is set.
   */
  @SuppressLint("WrongCall")
  public void draw(GL10 gl) {
    if (isOnScreen() || Engine.getInstance().forceDraw) {
      if (tileset != null) {
        tileset.bindAtlas(gl);
      } else {
        // Untextured sprites turn texturing off for their own draw and back on at the end, so the
        // next sprite starts with texturing on again.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
      }
      // Starts from identity each time, so one sprite's rotation never carries into the next draw.
      gl.glLoadIdentity();
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
      // counter only; no modifier is applied while drawing
      for (drawIndex = 0; drawIndex < 10; drawIndex++) {
      }
      // Rotates about the origin point around the z axis by moving there, rotating and moving
      // back; visible picks whether that point is offset by the position and scale.
      if (rotation != 0) {
        if (visible == false) {
          gl.glTranslatef(originX, originY, 0);
          gl.glRotatef(rotation, 0, 0, 1);
          gl.glTranslatef(-originX, -originY, 0);
        } else {
          gl.glTranslatef(posX + getScaledOriginX(), posY + getScaledOriginY(), 0);
          gl.glRotatef(rotation, 0, 0, 1);
          gl.glTranslatef(-(posX + getScaledOriginX()), -(posY + getScaledOriginY()), 0);
        }
      }
      // The tint is applied as a flat colour over the whole quad.
      gl.glColor4f(tintR, tintG, tintB, tintA);
      if (tileset != null) {
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
      }
      // Four vertices in a strip make the two triangles of the quad.
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      if (tileset == null) {
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
      }
    }
  }

  /**
   * Empties every modifier slot without updating the modifiers again.
   */
  public void clearModifiers() {
    if (modifiers != null) {
      for (int mod = 0; mod < 10; mod++) {
        modifiers[mod] = null;
      }
    }
  }

  /**
   * Leaves the sprite's grid slot in place; other sprites' scans in collideInCell drop it.
   */
  public void destroy() {
    removed = true;
    group = -1;
    subGroup = -1;
  }

  /**
   * A sprite must be both active and not removed to update, draw, collide or count as on screen.
   */
  public boolean isAlive() {
    if (active && !removed) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isOnScreen() {
    if (isAlive() == false) {
      return false;
    } else {
      return super.isOnScreen();
    }
  }

  /**
   * Reports arrival through onExit with this sprite's moveEvents list.
   */
  @Override
  public void onTargetReached() {
    if (Engine.getInstance().inputListener != null)
      Engine.getInstance().inputListener.onExit(this, moveEvents);
  }

  /**
   * Builds an empty grid of 100-unit cells, centres it on the screen and sets the static world
   * bounds and their reaction mode. It has to run before any sprite can collide.
   */
  public static void initGrid(int screenWidth, int screenHeight, int gridWidth, int gridHeight, int boundsMode) {
    gridCellSize = 100;
    // Integer division drops a partial cell: a width of 1050 gives 10 columns, and update clamps
    // any position beyond the last column into it.
    gridCols = gridWidth / gridCellSize;
    gridRows = gridHeight / gridCellSize;
    int cols = gridCols;
    int rows = gridRows;
    int items = 10;
    tileGrid = new PhysicsSprite[cols][rows][items];
    int i, j, k;
    for (i = 0; i < cols; i++) {
      for (j = 0; j < rows; j++) {
        for (k = 0; k < items; k++) {
          tileGrid[i][j][k] = null;
        }
      }
    }
    // Integer arithmetic happens before the float conversion: a screen 800 wide with a grid 1000
    // wide gives left -100 and right 900.
    float gridTop = (float) (screenHeight / 2 - gridHeight / 2);
    float gridLeft = (float) (screenWidth / 2 - gridWidth / 2);
    float gridBottom = (float) (screenHeight / 2 + gridHeight / 2);
    float gridRight = (float) (screenWidth / 2 + gridWidth / 2);
    boundsSet = true;
    boundsLeft = gridLeft;
    boundsRight = gridRight;
    boundsTop = gridTop;
    boundsBottom = gridBottom;
    boundsWidth = gridRight - gridLeft;
    boundsHeight = gridBottom - gridTop;
    // The class name is needed because the boundsMode parameter hides the static field.
    PhysicsSprite.boundsMode = boundsMode;
  }

  @Override
  public void reset() {
    // Leaves the sprite marked removed with group -1 while active is true, so it fails isAlive
    // until removed is cleared. Collidable and pushable default on, and linkable off.
    super.reset();
    removed = true;
    group = -1;
    subGroup = -1;
    tintR = 1;
    tintG = 1;
    tintB = 1;
    tintA = 1;
    active = true;
    physicsSkipped = false;
    collidable = true;
    linkable = false;
    pushable = true;
    hasShadow = false;
    shadowActive = false;
    modifiersActive = false;
    size = 16;
    showDamageText = false;
    clearModifiers();
    animStepEvents = null;
    animEndEvents = null;
    collisionEvents = null;
    moveEvents = null;
    boundsEvents = null;
    spriteEvents = null;
    followTarget = false;
    spinning = false;
    scaling = false;
    moving = false;
    properties = null;
  }

  @Override
  public void update(float dt) {
    // A dead sprite only tears down its marker, once, and skips every other stage.
    if (isAlive() == false) {
      if (shadow != null) {
        hasShadow = false;
        modifiersActive = false;
        shadowActive = false;
        shadow.active = false;
        shadow.destroy();
        shadow = null;
      }
    } else {
      // Gravity applies only to collidable sprites whose attraction and physics are not switched
      // off.
      if (attractionDisabled == false && collidable && (physicsSkipped == false)) {
        PhysicsSprite strongestEffect = null;
        // Compares the distances of the filled attractor slots to choose a single sprite to pull
        // this one.
        for (int check = 0; check < 4; check++) {
          if (attractors[check] != null) {
            float distance = attractors[check].distanceTo(this);
            if (strongestEffect == null) {
              strongestEffect = attractors[check];
            } else {
              if (strongestEffect.distanceTo(this) < distance) {
                strongestEffect = attractors[check];
              }
            }
          }
        }
        attractor = strongestEffect;
        // A sprite is never pulled by itself or by a dead attractor.
        if (attractor != null && attractor != this && attractor.isAlive()) {
          gravityDistance = distanceTo(attractor);
          // 6.673 is the gravitational constant used by the engine
          gravityForce = (6.673f * attractor.mass) / (gravityDistance * gravityDistance);
          // The pull falls with the square of distance and is scaled by dt. An attractor of mass
          // 1000 at distance 100 gives 6.673 * 1000 / 10000 = 0.6673, and a dt of 0.016 makes that
          // about 0.0107, split along the direction toward the attractor.
          gravityForce *= dt;
          gravityForceX = gravityForce * (attractor.getPivotX() - this.getPivotX()) / gravityDistance;
          gravityForceY = gravityForce * (attractor.getCenterY() - this.getCenterY()) / gravityDistance;
          setVelocity(velocityX + gravityForceX, velocityY + gravityForceY);
        }
      }
      // Each expired timer is cleared before its event fires, so the event fires once: code 1 for
      // the cooldown, code 2 for the stun.
      if (isCooldownActive() && isCooldownReady()) {
        clearCooldown();
        if (Engine.getInstance().inputListener != null)
          Engine.getInstance().inputListener.onFinish(this, spriteEvents, 1);
      }
      if (isStunned() && isStunExpired()) {
        clearStun();
        if (Engine.getInstance().inputListener != null)
          Engine.getInstance().inputListener.onFinish(this, spriteEvents, 2);
      }
      // Spin, rotate-to and follow are exclusive, in that order of priority.
      if (spinning) {
        frameDelta = spinSpeed * dt;
        spinAngle += Math.abs(frameDelta);
        // spinAngle counts absolute turning. With spinRepeats 2, the first full turn leaves 1 and
        // fires code 5; the second leaves 0, stops the spin and fires code 6, and code 5 is
        // skipped because spinning is now false.
        if (spinAngle >= 360) {
          spinAngle -= 360;
          if (spinRepeats > 0) {
            spinRepeats--;
            if (spinRepeats <= 0) {
              stopSpin();
              if (Engine.getInstance().inputListener != null)
                Engine.getInstance().inputListener.onFinish(this, spriteEvents, 6);
            }
          }
          if (spinning == true)
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onFinish(this, spriteEvents, 5);
        }
        rotate(frameDelta);
      } else if (rotating) {
        // Snaps onto the target once the remaining gap fits within this frame's step, so the
        // rotation never overshoots; code 7 fires on arrival.
        frameDelta = rotationSpeed * dt;
        if (Math.abs(Engine.angleDiff(rotateTarget, rotation)) <= Math.abs(frameDelta)) {
          setRotation(rotateTarget);
          resetRotation();
          if (Engine.getInstance().inputListener != null)
            Engine.getInstance().inputListener.onFinish(this, spriteEvents, 7);
        } else {
          rotate(frameDelta);
        }
      } else if (followTarget) {
        // Turns toward the direction of motion at spinSpeed, signed by the shorter way round, and
        // snaps once the gap is smaller than one step.
        if (isStationary() == false) {
          targetAngle = getMotionAngle();
          if (rotation != targetAngle) {
            angleDiff = Engine.angleDiff(targetAngle, rotation);
            frameDelta = (Math.abs(spinSpeed * dt)) * Math.signum(angleDiff);
            if  (Math.abs(angleDiff) < Math.abs(frameDelta)) {
              setRotation(targetAngle);
            } else {
              rotate(frameDelta);
            }
          }
        }
      }
      if (scaling) {
        // Each channel moves toward its target by abs(speed * dt), clamps on arrival and zeroes
        // its speed. An alpha of 1 with target 0 and speed 2 drops 0.2 per 0.1-second frame,
        // reaching 0 after five frames.
        frameDelta = Math.abs(tintRSpeed * dt);
        if (tintR < tintRTarget) {
          if (tintR + frameDelta > tintRTarget) {
            tintR = tintRTarget;
            tintRSpeed = 0;
          } else {
            tintR += frameDelta;
          }
        } else {
          if (tintR > tintRTarget) {
            if (tintR - frameDelta < tintRTarget) {
              tintR = tintRTarget;
              tintRSpeed = 0;
            } else {
              tintR -= frameDelta;
            }
          } else {
            tintRSpeed = 0;
          }
        }
        frameDelta = Math.abs(tintGSpeed * dt);
        if (tintG < tintGTarget) {
          if (tintG + frameDelta > tintGTarget) {
            tintG = tintGTarget;
            tintGSpeed = 0;
          } else {
            tintG += frameDelta;
          }
        } else {
          if (tintG > tintGTarget) {
            if (tintG - frameDelta < tintGTarget) {
              tintG = tintGTarget;
              tintGSpeed = 0;
            } else {
              tintG -= frameDelta;
            }
          } else {
            tintGSpeed = 0;
          }
        }
        frameDelta = Math.abs(tintBSpeed * dt);
        if (tintB < tintBTarget) {
          if (tintB + frameDelta > tintBTarget) {
            tintB = tintBTarget;
            tintBSpeed = 0;
          } else {
            tintB += frameDelta;
          }
        } else {
          if (tintB > tintBTarget) {
            if (tintB - frameDelta < tintBTarget) {
              tintB = tintBTarget;
              tintBSpeed = 0;
            } else {
              tintB -= frameDelta;
            }
          } else {
            tintBSpeed = 0;
          }
        }
        frameDelta = Math.abs(tintASpeed * dt);
        if (tintA < tintATarget) {
          if (tintA + frameDelta > tintATarget) {
            tintA = tintATarget;
            tintASpeed = 0;
          } else {
            tintA += frameDelta;
          }
        } else {
          if (tintA > tintATarget) {
            if (tintA - frameDelta < tintATarget) {
              tintA = tintATarget;
              tintASpeed = 0;
            } else {
              tintA -= frameDelta;
            }
          } else {
            tintASpeed = 0;
          }
        }
        // A channel whose speed was already zero counts as finished. Once all four are finished,
        // stopScale clears the targets and code 3 fires.
        if (tintRSpeed == 0 && tintGSpeed == 0 && tintBSpeed == 0 && tintASpeed == 0) {
          stopScale();
          if (Engine.getInstance().inputListener != null)
            Engine.getInstance().inputListener.onFinish(this, spriteEvents, 3);
        }
      }
      if (moving) {
        // Both axes use the same clamp-to-target steps as the tint fade, here through setScaleX
        // and setScaleY.
        frameDelta = Math.abs((moveSpeedY * dt));
        if (scaleX < moveTargetX) {
          if (scaleX + frameDelta > moveTargetX) {
            setScaleX(moveTargetX);
          } else {
            setScaleX(scaleX + frameDelta);
          }
        } else {
          if (scaleX > moveTargetX) {
            if (scaleX - frameDelta < moveTargetX) {
              setScaleX(moveTargetX);
            } else {
              setScaleX(scaleX - frameDelta);
            }
          }
        }

        frameDelta = Math.abs((moveSpeedZ * dt));

        if (scaleY < moveTargetY) {
          if (scaleY + frameDelta > moveTargetY) {
            setScaleY(moveTargetY);
          } else {
            setScaleY(scaleY + frameDelta);
          }
        } else {
          if (scaleY > moveTargetY) {
            if (scaleY - frameDelta < moveTargetY) {
              setScaleY(moveTargetY);
            } else {
              setScaleY(scaleY - frameDelta);
            }
          }
        }
        // The clamps set each scale exactly to its target, so this equality test detects arrival;
        // code 4 fires.
        if (scaleX == moveTargetX && scaleY == moveTargetY) {
          moving  = false;
          if (Engine.getInstance().inputListener != null)
            Engine.getInstance().inputListener.onFinish(this, spriteEvents, 4);
        }
      }
      if (movingToPoint) {
        // After the deadline the sprite stops and snaps onto the destination, removing any drift
        // from frame timing, then code 8 fires.
        if (Engine.getTime() > moveEndTime) {
          stop();
          setPivot(destX, destY);
          destX = 0;
          destY = 0;
          movingToPoint = false;
          if (Engine.getInstance().inputListener != null)
            Engine.getInstance().inputListener.onFinish(this, spriteEvents, 8);
        }
      }
      // The base update runs after the tweens and before the limit checks, so those checks see the
      // position it leaves.
      super.update(dt);
      // react to leaving the sprite's own limits
      if (stateEnabled) {
        // Own-limit exits send codes 4 for left of minX, 6 for right of maxXLimit, 5 for below
        // minYLimit and 7 for above maxYLimit, all with boundsEvents.
        switch (stateMode) {
        case 0:
          // report once when outside
          if (getCenterX() < minX) {
            if (overlapA == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 4);
            overlapA = true;
          } else if (getCenterX() > maxXLimit) {
            if (overlapA == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 6);
            overlapA = true;
          } else if (getCenterY() < minYLimit) {
            if (overlapA == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 5);
            overlapA = true;
          } else if (getCenterY() > maxYLimit) {
            if (overlapA == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 7);
            overlapA = true;
          } else {
            overlapA = false;
          }
          break;
        // The sprite is handed to the engine for removal before the event fires; the event still
        // receives this sprite.
        case 1:
          // remove the sprite
          if (getCenterX() < minX) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 4);
          } else if (getCenterX() > maxXLimit) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 6);
          } else if (getCenterY() < minYLimit) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 5);
          } else if (getCenterY() > maxYLimit) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 7);
          }
          break;
        // Separate checks, so crossing a corner wraps both axes in the same frame.
        case 2:
          // wrap around
          if (getCenterX() < minX) {
            setCenterX(maxXLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 4);
          }
          if (getCenterX() > maxXLimit) {
            setCenterX(minX);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 6);
          }
          if (getCenterY() < minYLimit) {
            setCenterY(maxYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 5);
          }
          if (getCenterY() > maxYLimit) {
            setCenterY(minYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 7);
          }
          break;
        // Reverses velocity and acceleration on the crossed axis and clamps the centre to the
        // limit; the else-if chain handles one axis per frame.
        case 3:
          // bounce back
          if (getCenterX() < minX) {
            velocityX = -velocityX;
            setAcceleration(-accelerationX, accelerationY);
            setCenterX(minX);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 4);
          } else if (getCenterX() > maxXLimit) {
            velocityX = -velocityX;
            setAcceleration(-accelerationX, accelerationY);
            setCenterX(maxXLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 6);
          } else if (getCenterY() < minYLimit) {
            velocityY = -velocityY;
            setAcceleration(accelerationX, -accelerationY);
            setCenterY(minYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 5);
          } else if (getCenterY() > maxYLimit) {
            velocityY = -velocityY;
            setAcceleration(accelerationX, -accelerationY);
            setCenterY(maxYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 7);
          }
          break;
        // Calls stop() and clamps the centre to the limit that was crossed.
        case 4:
          // stop at the limit
          if (getCenterX() < minX) {
            stop();
            setCenterX(minX);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 4);
          } else if (getCenterX() > maxXLimit) {
            stop();
            setCenterX(maxXLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 6);
          } else if (getCenterY() < minYLimit) {
            stop();
            setCenterY(minYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 5);
          } else if (getCenterY() > maxYLimit) {
            stop();
            setCenterY(maxYLimit);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 7);
          }
          break;
        default:
          break;
        }
      }
      // World bounds from initGrid use the same five reactions, with codes 0 for left, 2 for
      // right, 1 for top and 3 for bottom.
      if (boundsSet) {
        // update scope states
        switch (boundsMode) {
        case 0:
          // report once when outside
          if (getCenterX() < boundsLeft) {
            if (overlapB == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 0);
            overlapB = true;
          } else if (getCenterX() > boundsRight) {
            if (overlapB == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 2);
            overlapB = true;
          } else if (getCenterY() < boundsTop) {
            if (overlapB == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 1);
            overlapB = true;
          } else if (getCenterY() > boundsBottom) {
            if (overlapB == false && Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 3);
            overlapB = true;
          } else {
            overlapB = false;
          }
          break;
        case 1:
          // remove the sprite
          if (getCenterX() < boundsLeft) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 0);
          } else if (getCenterX() > boundsRight) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 2);
          } else if (getCenterY() < boundsTop) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 1);
          } else if (getCenterY() > boundsBottom) {
            Engine.getInstance().removeSprite(this);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 3);
          }
          break;
        case 2:
          // wrap around
          if (getCenterX() < boundsLeft) {
            setCenterX(boundsRight);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 0);
          }
          if (getCenterX() > boundsRight) {
            setCenterX(boundsLeft);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 2);
          }
          if (getCenterY() < boundsTop) {
            setCenterY(boundsBottom);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 1);
          }
          if (getCenterY() > boundsBottom) {
            setCenterY(boundsTop);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 3);
          }
          break;
        case 3:
          // bounce back
          if (getCenterX() < boundsLeft) {
            velocityX = -velocityX;
            setAcceleration(-accelerationX, accelerationY);
            setCenterX(boundsLeft);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 0);
          } else if (getCenterX() > boundsRight) {
            velocityX = -velocityX;
            setAcceleration(-accelerationX, accelerationY);
            setCenterX(boundsRight);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 2);
          } else if (getCenterY() < boundsTop) {
            velocityY = -velocityY;
            setAcceleration(accelerationX, -accelerationY);
            setCenterY(boundsTop);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 1);
          } else if (getCenterY() > boundsBottom) {
            velocityY = -velocityY;
            setAcceleration(accelerationX, -accelerationY);
            setCenterY(boundsBottom);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 3);
          }
          break;
        case 4:
          // stop at the limit
          if (getCenterX() < boundsLeft) {
            stop();
            setCenterX(boundsLeft);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 0);
          } else if (getCenterX() > boundsRight) {
            stop();
            setCenterX(boundsRight);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 2);
          } else if (getCenterY() < boundsTop) {
            stop();
            setCenterY(boundsTop);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 1);
          } else if (getCenterY() > boundsBottom) {
            stop();
            setCenterY(boundsBottom);
            if (Engine.getInstance().inputListener != null)
              Engine.getInstance().inputListener.onLeave(this, boundsEvents, 3);
          }
          break;
        default:
          break;
        }
      }
      // A frame advances once animDelay milliseconds have passed since animTime.
      if (animating) {
        // The next frame counts from the tile shown now, or from sequencePos when a frame sequence
        // is set.
        if (Engine.getTime() - animTime >= animDelay) {
          if (frameSequence == null) {
            animFrame = getTileIndex();
            animFrame++;
          } else {
            animFrame = sequencePos;
            animFrame++;
          }
          // Past animEndFrame: with 1 or fewer runs left the animation ends on animFinalFrame and
          // onEnter fires; with more runs it restarts at animStartFrame, counts one down and fires
          // onStep; negative counts restart without counting.
          if (animFrame > animEndFrame) {
            if (animRepeats >= 0) {
              if (animRepeats <= 1) {
                // last run
                animating = false;
                // place sprite frame on final frame
                animFrame = animFinalFrame;
                if (Engine.getInstance().inputListener != null)
                  Engine.getInstance().inputListener.onEnter(this, animEndEvents);
              } else {
                animFrame = animStartFrame;
                animRepeats--;
                if (Engine.getInstance().inputListener != null)
                  Engine.getInstance().inputListener.onStep(this, animStepEvents, animRepeats);
              }
            } else {
              animFrame = animStartFrame;
              if (Engine.getInstance().inputListener != null)
                Engine.getInstance().inputListener.onStep(this, animStepEvents, animRepeats);
            }
          }
          if (frameSequence == null) {
            if (animating) {
              if (animRandom) {
                // The random pick covers animStartFrame up to but not including animEndFrame:
                // start 1 and end 5 give tiles 1 to 4.
                setTileIndex((int) (Math.random() * (animEndFrame - animStartFrame)) + animStartFrame);
              } else {
                setTileIndex(animFrame);
              }
            }
          } else {
            sequencePos = animFrame;
            // With a sequence, a tile is set only while more than one run remains or the count is
            // -1.
            if (animRepeats > 1 || animRepeats == -1) {
              if (animRandom) {
                setTileIndex(frameSequence[(int) (Math.random() * (animEndFrame - animStartFrame)) + animStartFrame]);
              } else {
                setTileIndex(frameSequence[animFrame]);
              }
            }
          }
          // animTime resets to now, so time spent beyond animDelay is not carried into the next
          // frame.
          animTime = Engine.getTime();
        }
      }
      // Each modifier is updated with this sprite and dt, and a slot is freed as soon as its
      // modifier reports expired.
      for (slotIndex = 0; slotIndex < 10; slotIndex++) {
        if (modifiers[slotIndex] != null) {
          modifiers[slotIndex].update(this, dt);
          if (modifiers[slotIndex].expired) {
            modifiers[slotIndex] = null;
          }
        }
      }
      // The labelled block lets a sprite that just took a slot in a new cell leave early and skip
      // collision checks for this frame.
      gridUpdate:
      {
        if (isAlive() && collidable) {
          if (linkedSprite != null) {
            // The link drops once the partner dies or the centres are farther apart than the sum
            // of the radii, so the pair can collide again.
            if (linkedSprite.isAlive() == false || distanceTo(linkedSprite) > (radius + linkedSprite.radius)) {
              linkedSprite = null;
            }
          }
          if (gridCellSize > 0) {
            // Centre offset from the grid's top-left corner, truncated to whole units: with
            // boundsLeft -100, a centre x of 250 gives 350 and column 3.
            gridScaleX = (int) (getCenterX() - boundsLeft);
            gridScaleY = (int) (getCenterY() - boundsTop);
            gridX = gridScaleX / gridCellSize;
            gridY = gridScaleY / gridCellSize;
            // Positions outside the grid clamp to the edge cells, so every sprite maps to some
            // cell.
            if (gridX < 0) {
              gridX = 0;
            } else if (gridX >= gridCols) {
              gridX = gridCols - 1;
            }
            if (gridY < 0) {
              gridY = 0;
            } else if (gridY >= gridRows) {
              gridY = gridRows - 1;
            }
            // On a cell change the old slot is freed first, then the first empty slot in the new
            // cell is taken.
            if (gridX != gridXOld || gridY != gridYOld) {
              if (gridXOld >= 0 && gridSlot >= 0)
                tileGrid[gridXOld][gridYOld][gridSlot] = null;
              // moved to a new cell
              gridXOld = gridX;
              gridYOld = gridY;
              gridSlot = -1;
              // If the new cell is full, gridSlot stays -1 and the sprite has no slot; because
              // gridXOld already names this cell, it tries again only after moving into another
              // cell.
              for (slotIndex = 0; slotIndex < 10; slotIndex++) {
                if (tileGrid[gridXOld][gridYOld][slotIndex] == null) {
                  // empty space found; collisions are checked on a later update
                  gridSlot = slotIndex;
                  tileGrid[gridXOld][gridYOld][gridSlot] = this;
                  break gridUpdate;
                }
              }
            }
          }
          if (collidable) {
            nearestA = null;
            nearestB = null;
            // Only sprites holding a slot check for collisions, and the own cell is tried first.
            if (gridXOld >= 0 && gridSlot >= 0) {
              if (collideInCell(gridXOld, gridYOld) == false) {
                // Position inside the cell decides which neighbours the circle reaches: an offset
                // of 10 with radius 16 gives 10 - 16 < 0, so the cells to the left are checked.
                cellOffsetX = gridScaleX % gridCellSize;
                cellOffsetY = gridScaleY % gridCellSize;
                boolean sideHit;
                // Side cells are checked first, with diagonals only when the circle also crosses
                // the top or bottom edge, and each chain stops at the first hit.
                if (cellOffsetX - radius < 0) {
                  // check cells to the left
                  sideHit = collideInCell(gridXOld - 1, gridYOld)
                      || (cellOffsetY - radius < 0 && (collideInCell(gridXOld - 1, gridYOld - 1)
                      || (cellOffsetY + radius > gridCellSize && collideInCell(gridXOld - 1, gridYOld + 1))));
                } else {
                  // check cells to the right
                  sideHit = cellOffsetX + radius > gridCellSize && (collideInCell(gridXOld + 1, gridYOld)
                      || (cellOffsetY - radius < 0 && (collideInCell(gridXOld + 1, gridYOld - 1)
                      || (cellOffsetY + radius > gridCellSize && collideInCell(gridXOld + 1, gridYOld + 1)))));
                }
                // With no side hit, the cell above (or below) is tried, then one diagonal.
                if (sideHit == false) {
                  if (cellOffsetY - radius < 0) {
                    // check cell above, then above and to the right
                    if (collideInCell(gridXOld, gridYOld - 1) == false && cellOffsetX + radius > gridCellSize) {
                      collideInCell(gridXOld + 1, gridYOld - 1);
                    }
                  } else if (cellOffsetY + radius > gridCellSize && collideInCell(gridXOld, gridYOld + 1) == false
                      && cellOffsetX - radius < 0) {
                    // cell below had nothing, check below and to the left
                    collideInCell(gridXOld - 1, gridYOld + 1);
                  }
                }
              }
            }
          }
        } else {
          // A sprite that is not collidable leaves the grid and drops its link.
          if (gridXOld >= 0 && gridSlot >= 0)
            tileGrid[gridXOld][gridYOld][gridSlot] = null;
          gridXOld = -1;
          gridYOld = -1;
          gridSlot = -1;
          linkedSprite = null;
        }
      }
      // The marker shows only while the sprite is off screen, pointing to it from the screen edge.
      if (hasShadow) {
        if (isOnScreen() == false) {
          if (shadow == null) {
            if (tileset == null) {
              // Without a tileset no marker can be built; this is the last stage of update, so
              // returning skips nothing else.
              return;
            }
            // setTileset in the constructor resizes the marker to one tile, so the size passed
            // here is overridden whenever the tileset is non-null.
            shadow = new PhysicsSprite(0, 0, tileset.offsetX, tileset.offsetY, tileset);
            shadow.setTileIndex(getTileIndex());
            // Scales the marker so it spans size units each way; the default size of 16 on a
            // 32-pixel tile gives 0.5.
            shadow.setScale(this.size / shadow.width, this.size / shadow.height);
            Engine.getInstance().addSprite(shadow, group);
          }
          // The pulse is added or removed only when modifiersActive changes, with shadowActive
          // remembering the current state.
          if (modifiersActive == true && shadowActive == false) {
            shadow.addModifier(new PulseEffect(shadow.scaleX));
            shadowActive = true;
          } else if (modifiersActive == false && shadowActive == true) {
            shadow.removeSpriteModifiers();
            shadowActive = false;
          }
          // working out a line formula to find point where line crosses screen
          slope = ((Engine.getSurfaceHeight() / 2) - getCenterY()) / ((Engine.getSurfaceWidth() / 2) - getCenterX());
          // The line runs from the sprite's centre through the screen centre. A sprite at (-200,
          // 240) on an 800 by 480 surface gives slope 0 and intercept 240, so the marker sits at
          // the left edge at mid-height.
          intercept = getCenterY() - (slope * getCenterX());
          halfWidth = shadow.getScaledWidth() / 2;
          maxX = Engine.getSurfaceWidth() - halfWidth;
          minY = shadow.getScaledHeight() / 2;
          maxY = Engine.getSurfaceHeight() - halfWidth;
          // The marker x is pinned inside the left or right edge and y is taken from the line,
          // then y is clamped and x recomputed if it falls out; otherwise the top or bottom edge
          // sets y.
          if (getCenterX() < halfWidth) {
            hitX = halfWidth;
            hitY = (slope * hitX) + intercept;
            if (hitY < minY) {
              hitY = minY;
              hitX = (hitY - intercept) / slope;
            } else if (hitY > maxY) {
              hitY = maxY;
              hitX = (hitY - intercept) / slope;
            }
          } else if (getCenterX() > maxX) {
            hitX = maxX;
            hitY = (slope * hitX) + intercept;
            if (hitY < minY) {
              hitY = minY;
              hitX = (hitY - intercept) / slope;
            } else if (hitY > maxY) {
              hitY = maxY;
              hitX = (hitY - intercept) / slope;
            }
          } else if (getCenterY() < minY) {
            hitY = minY;
            hitX = (hitY - intercept) / slope;
          } else {
            hitY = maxY;
            hitX = (hitY - intercept) / slope;
          }
          // The marker copies this sprite's rotation, tile and alpha on every frame it is shown.
          shadow.setCenter(hitX, hitY);
          shadow.setRotation(rotation);
          shadow.setTileIndex(getTileIndex());
          shadow.tintA = tintA;
          shadow.active = true;
        } else {
          // Back on screen, the marker is deactivated but kept, so it can be reused when the
          // sprite leaves the screen again.
          if (shadow != null)
            shadow.active = false;
        }
      }
    }
  }
}
