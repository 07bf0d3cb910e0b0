/*
 * Parses and runs the sprite and colour commands and functions of an interpreted language, reading
 * arguments from the shared token stream with expect, parseAdditive and parseObjectExpr. Statement
 * handlers return -2 when they finish and -4 straight after reporting an error. Function handlers
 * return a double, which is 0 when an error is pending. Colour values are given as percentages
 * from 0 to 100 and stored as fractions, so setters multiply by 0.01 and getters by 100.0. The
 * three handler setters store a subroutine reference in a static field after checking its
 * parameter chain.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.session.Sprite;

/**
 * Each handler first passes its own keyword token to expect, so it must be entered while that
 * keyword is still the current token.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener
{
	
	static DatabaseWrapper[] slots;	
	static ArrayRef editAction = null;  // subroutine to call when set, or null
	static ArrayRef exitAction = null;  // subroutine to call when set, or null
	static ArrayRef listenerSlot3 = null;  // subroutine to call when set, or null
	
    /**
     * Receives the colour when a colour command is given no sprite argument.
     */
    private Engine engine;
    
	private static int callDepth = 0;
	/**
	 * Look-ahead token; handlers test it before calling expect to tell whether an optional
	 * argument follows.
	 */
	private static int currentToken = 0;
	 
	 PendingIntent pendingIntent;
	 int pendingCount = 0;
	
	 // Sets the engine colour, or a sprite's colour when a sprite follows the alpha value.
	 private int setColor2() {
			expect(10188);
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
			// Each component is range-checked before the next separator is read, so the first bad
			// value stops parsing.
			float red = (float)parseAdditive();
			if (red < 0 || red > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			expect(44);
			float green = (float)parseAdditive();
			if (green < 0 || green > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			expect(44);
			float blue = (float)parseAdditive();
			if (blue < 0 || blue > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			// An omitted alpha means fully opaque; for example, 50, 25, 0 reaches setColour as
			// 0.5, 0.25, 0.0, 1.0.
			float alpha = 100;
			if (currentToken == 44) {
				expect(44);
				alpha = (float)parseAdditive();
				if (alpha < 0 || alpha > 100) { setError(R.string.ERR_GEN_INVALIDALPHAVALUE, null); return -4; }
				// A sprite is only accepted after an explicit alpha; with three values, the token
				// after blue is read as alpha by parseAdditive.
				if (currentToken == 44) {
					expect(44);
					ObjectHandle sprite2 = parseObjectExpr(18);
					if (hasError()) return -4;
					// The cast depends on parseObjectExpr(18) having produced a Sprite whenever
					// hasError is false.
					Sprite sprite3 = (Sprite)sprite2.value;
					sprite3.colorR = red * 0.01f;
					sprite3.colorG = green * 0.01f;
					sprite3.colorB = blue * 0.01f;
					sprite3.colorA = alpha * 0.01f;
					return -2;					
				}
			}
			// parseAdditive can fail and still return an in-range number, so the pending error is
			// checked before the engine is changed.
			if (hasError())	return -4;
			
			engine.setClearColor(red * 0.01f, green * 0.01f, blue * 0.01f, alpha * 0.01f);
			return -2;
		}
	
	
		private int setRed() {
			expect(10297);
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
			float red = (float)parseAdditive();
			if (red < 0 || red > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			
			// A trailing sprite sends the value to that sprite instead of to the engine.
			if (currentToken == 44) {
				expect(44);
				ObjectHandle sprite2 = parseObjectExpr(18);
				if (hasError()) return -4;
				((Sprite)sprite2.value).colorR = red * 0.01f;
				return -2;					
			}
			
			if (hasError()) return -4;
			
			// Stored as a fraction; for example, 40 becomes 0.4.
			engine.clearRed = red * 0.01f;
			return -2;
		}
		
		private int setGreen() {
			expect(10298);
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
			float green = (float)parseAdditive();
			if (green < 0 || green > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			
			// Same optional sprite form as setRed, writing the green component.
			if (currentToken == 44) {
				expect(44);
				ObjectHandle sprite2 = parseObjectExpr(18);
				if (hasError()) return -4;
				((Sprite)sprite2.value).colorG = green * 0.01f;
				return -2;					
			}
			
			if (hasError()) return -4;
			
			engine.clearGreen = green * 0.01f;
			return -2;
		}
		
		private int setBlue() {
			expect(10299);
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
			float blue = (float)parseAdditive();
			if (blue < 0 || blue > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			
			// Same optional sprite form as setRed, writing the blue component.
			if (currentToken == 44) {
				expect(44);
				ObjectHandle sprite2 = parseObjectExpr(18);
				if (hasError()) return -4;
				((Sprite)sprite2.value).colorB = blue * 0.01f;
				return -2;					
			}
			
			if (hasError()) return -4;
			
			engine.clearBlue = blue * 0.01f;
			return -2;
		}
		
		private int setAlpha() {
			expect(10300);
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
			float alpha = (float)parseAdditive();
			// Range-checked from 0 to 100 like the colour components, then stored as a fraction.
			if (alpha < 0 || alpha > 100) { setError(R.string.ERR_GEN_INVALIDCOLORVALUE, null); return -4; }
			
			if (currentToken == 44) {
				expect(44);
				ObjectHandle sprite2 = parseObjectExpr(18);
				if (hasError()) return -4;
				((Sprite)sprite2.value).colorA = alpha * 0.01f;
				return -2;					
			}
			
			if (hasError()) return -4;
			
			engine.clearAlpha = alpha * 0.01f;
			return -2;
		}

		// Engine value when no sprite is given, else the sprite's value.
		private double getRed() {
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return 0; }
			expect(20238);
			expect(40);
			ObjectHandle sprite3 = null;
			// Empty parentheses select the engine's colour; for example, an engine red of 0.4
			// returns 40.0.
			if (currentToken != 41) {
				sprite3 = parseObjectExpr(18);
			}
			expect(41);
			if (hasError()) return 0;
			if (sprite3 == null)
				return engine.clearRed * 100.0;		
			else
				return ((Sprite)sprite3.value).colorR * 100.0;		
		}

		private double getGreen() {
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return 0; }
			expect(20239);
			expect(40);
			ObjectHandle sprite3 = null;
			// A sprite between the parentheses is optional, just as in getRed.
			if (currentToken != 41) {
				sprite3 = parseObjectExpr(18);
			}
			expect(41);
			if (hasError()) return 0;
			if (sprite3 == null)
				return engine.clearGreen * 100.0;		
			else
				return ((Sprite)sprite3.value).colorG * 100.0;		
		}

		private double getBlue() {
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return 0; }
			expect(20240);
			expect(40);
			ObjectHandle sprite3 = null;
			// A sprite between the parentheses is optional, just as in getRed.
			if (currentToken != 41) {
				sprite3 = parseObjectExpr(18);
			}
			expect(41);
			if (hasError()) return 0;
			if (sprite3 == null)
				return engine.clearBlue * 100.0;		
			else
				return ((Sprite)sprite3.value).colorB * 100.0;		
		}

		private double getAlpha() {
			if (!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return 0; }
			expect(20241);
			expect(40);
			// Unlike the other component getters, this one always parses a sprite argument.
			ObjectHandle sprite3 = parseObjectExpr(18);
			expect(41);
			if (hasError()) return 0;
			return ((Sprite)sprite3.value).colorA * 100.0;		
		}

		/**
		 * Takes a sprite, then x and y, and calls newpos only if neither coordinate failed to
		 * parse.
		 */
		private int setPosition2() {
			expect(10290);
			ObjectHandle sprite2 = parseObjectExpr(18);
			if (hasError()) return -4;
			expect(44);
			float x = (float)parseAdditive();
			expect(44);
			float y = (float)parseAdditive();	
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				sprite3.setPosition(x, y);
			}
			return -2;
		}

		private double getX2() {
			expect(20236);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns the sprite's x field unscaled, in the same units newpos was given.
			return ((Sprite)sprite2.value).x;
		}

		private double getY2() {
			expect(20237);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).y;
		}

		/**
		 * Takes a sprite, then width and height, and passes them unchanged to Sprite.setSize.
		 */
		private int setSize() {
			expect(10301);
			ObjectHandle sprite2 = parseObjectExpr(18);
			if (hasError()) return -4;
			expect(44);
			float x = (float)parseAdditive();
			expect(44);
			float y = (float)parseAdditive();	
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				sprite3.setScale(x, y);
			}
			return -2;
		}

		private double getWidth2() {
			expect(20244);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns the stored width as it is, with no percentage scaling.
			return ((Sprite)sprite2.value).scaleX;
		}

		private double getHeight2() {
			expect(20245);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).scaleY;
		}

	    /**
	     * Takes a sprite, then x and y, and passes them to Sprite.setOrigin only if parsing
	     * succeeded.
	     */
	    private int setOrigin() {
	        expect(10302);
	        ObjectHandle sprite2 = parseObjectExpr(18);
			if (hasError()) return -4;
			expect(44);
			float x = (float)parseAdditive();
			expect(44);
			float y = (float)parseAdditive();	
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				sprite3.setPivot(x, y);
			}
			return -2;
	    }
	    
	    
		private double getOriginX() {
			expect(20249);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Gets the value from Sprite.getOriginX instead of reading a field.
			return ((Sprite)sprite2.value).getOriginX();
		}

		private double getOriginY() {
			expect(20250);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getOriginY();
		}
    
		private double getRotation() {
			expect(20246);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// The rotation and scale getters below follow the same sprite-in-parentheses pattern,
			// each asking the Sprite for its value.
			return ((Sprite)sprite2.value).getType();
		}

		private double getScaleX3() {
			expect(20247);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getScaledWidth();
		}

		private double getScaleY2() {
			expect(20248);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getScaledHeight();
		}
    
	    private int setVisible2() {
			expect(10305);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(44);
			// After the separator, the next token must be 10012 or 1022; any other token reports
			// ERR_GEN_ONOFF.
			switch(currentToken) {
				case 10012:
					expect(10012);
					if (!hasError()) { ((Sprite)sprite2.value).visible = true; }
					break;
				case 1022:
					expect(1022);
					if (!hasError()) { ((Sprite)sprite2.value).visible = false; }
					break;
				default:
					setError(R.string.ERR_GEN_ONOFF, null);
					break;
			}
			return -2;
		}
	    
	    private double isVisible2() {
			expect(20252);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// The boolean flag is returned as 1 or 0 so the language can use it as a number.
			return ((Sprite)sprite2.value).visible ? 1 : 0;
		}

		private double getOpacity() {
			expect(20251);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).rotation;
		}
	    
		// An optional trailing value gives the time in milliseconds to reach the new value.
		private int setWidthScaled() {
			expect(10303);
			ObjectHandle sprite2 = parseObjectExpr(18);
			if (hasError()) return -4;
			expect(44);
			// The new value is read before the optional time, and nothing changes on the sprite if
			// it fails to parse.
			float s = (float)parseAdditive();
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				if (currentToken == 44) {
					expect(44);
					// The time is converted from milliseconds to seconds, so 500 becomes 0.5, and
					// the sprite is sent the absolute target value.
					sprite3.rotateTo(s, (float)parseAdditive() * 0.001f);
					return -2;
				}
				sprite3.setRotation(s);
			}
			return -2;
		}
	   
		// Like setWidthScaled, but the value is added to the current one.
		private int setXScaled() {
			expect(10304);
			ObjectHandle sprite2 = parseObjectExpr(18);
			if (hasError()) return -4;
			expect(44);
			float s = (float)parseAdditive();
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				if (currentToken == 44) {
					expect(44);
					float time = (float)parseAdditive() * 0.001f;
					// The target is relative to the current xscale; for example, xscale 1.0 and s
					// 0.5 with a time give a target of 1.5.
					sprite3.rotateTo(s + sprite3.rotation, time);
					return -2;
				}
				sprite3.rotateBy(s);
			}
			return -2;
		}
	   
		private int setFrame() {
			expect(10308);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(44);
			if (hasError()) return -4;
			// A 1022 token in place of a number stops frame counting and ends the command.
			if (currentToken == 1022) {
				expect(1022);
				((Sprite)sprite2.value).resetRotationTween();
				return -2;
			}
			float s = (float)parseAdditive();
			int o = 0;
			if (currentToken == 44) {
				expect(44);
				// An optional second value is converted by toIntChecked and stored as loopframes;
				// it is 0 when omitted.
				o = toIntChecked(parseAdditive());
			}
			if (!hasError()) {
				Sprite sprite3 = (Sprite)sprite2.value;
				sprite3.spinning = true;
				sprite3.spinSpeed = s;
				sprite3.spinRepeats = o;
				// framecounter is reset to 0 so each new setting starts counting from the
				// beginning.
				sprite3.spinAngle = 0;
			}
			return -2;
		}
	
		// Fades the colour to the given values over the given milliseconds; zero sets it at once.
		private int setKeyframes() {
			expect(10309);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(44);
			// A 1022 token in place of the colour list cancels any running colour fade.
			if (currentToken == 1022 && !hasError()) {
				expect(1022);
				((Sprite)sprite2.value).resetColorTween();
				return -2;
			} 
			float r = (float)parseAdditive();
			expect(44);
			float gv = (float)parseAdditive();
			expect(44);
			float b = (float)parseAdditive();
			expect(44);
			float a = (float)parseAdditive();
			expect(44);
			float t2 = (float)parseAdditive();
			if (hasError())	return -2;
			Sprite sprite3 = (Sprite)sprite2.value;
			// The components become fractions and the time becomes seconds before the rates are
			// worked out.
			r *= 0.01f;
			gv *= 0.01f;
			b *= 0.01f;
			a *= 0.01f;
			t2 *= 0.001f;
			
			// Only a time of exactly zero takes the immediate path, which also cancels any running
			// fade.
			if (t2 == 0) {
				sprite3.resetColorTween();
				sprite3.colorR = r;
				sprite3.colorG = gv;
				sprite3.colorB = b;
				sprite3.colorA = a;				
			} else {
				sprite3.colorTweening = true;
				
				sprite3.targetColorR = r;
				// Rates are change per second; for example, red going from 0.2 to 0.8 over 2000 ms
				// gives t2 = 2.0 and rrate = 0.3.
				sprite3.speedColorR = (r - sprite3.colorR) / t2;
				sprite3.targetColorG = gv;
				sprite3.speedColorG = (gv - sprite3.colorG) / t2;
				sprite3.targetColorB = b;
				sprite3.speedColorB = (b - sprite3.colorB) / t2;
				sprite3.targetColorA = a;
				sprite3.speedColorA = (a - sprite3.colorA) / t2;
			}		
			
			return -2;
		}
	  
		// Changes the size to the given values over the given milliseconds; zero sets it at once.
		private int setVelocity() {
			expect(10310);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(44);
			// A 1022 token cancels a running size change.
			if (currentToken == 1022 && !hasError()) {
				expect(1022);
				((Sprite)sprite2.value).resetScaleTween();
				return -2;
			} 
			float dx = (float)parseAdditive();
			expect(44);
			float dy = (float)parseAdditive();
			expect(44);
			float dt = (float)parseAdditive();
			if (hasError())	return -2;
			Sprite sprite3 = (Sprite)sprite2.value;
			dt *= 0.001f;
			// A zero time cancels any running size change and applies the size at once through
			// setSize.
			if (dt == 0) {
				sprite3.resetScaleTween();
				sprite3.setScale(dx, dy);				
			} else {
				sprite3.scaleTweening = true;
				sprite3.targetScaleX = dx;
				sprite3.targetScaleY = dy;
				// Rates start from the current w and h; for example, w going from 100 to 200 over
				// 500 ms gives dt = 0.5 and dxrate = 200.
				sprite3.scaleSpeedX = (dx - sprite3.scaleX) / dt;
				sprite3.scaleSpeedY = (dy - sprite3.scaleY) / dt;
			}		
			
			return -2;
		}
	    
		private int setTimeout() {
			expect(10306);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(44);
			// A 1022 token clears the timeout instead of setting one.
			if (currentToken == 1022 && !hasError()) {
				expect(1022);
				((Sprite)sprite2.value).resetTimer();
				return -2;
			} 
    		// toLongChecked converts the parsed duration to a long before it is added to the
    		// engine's paused time.
    		long time = toLongChecked(parseAdditive());
    		if (hasError()) return -2;
    		Sprite sprite3 = (Sprite)sprite2.value;
    		sprite3.timerDuration = time;
    		// The deadline is stored as an absolute time; for example, a paused time of 1000 plus
    		// 250 gives endtimeout2 = 1250.
    		sprite3.timerEnd = Engine.getPausedTime() + sprite3.timerDuration;
    		return -2;
		}
		
		private double getTimeRemaining() {
			expect(20253);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getTimerRemaining();
		}
	    
		private double getTimeout() {
			expect(20254);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns the full duration that was set, not the time still left.
			return ((Sprite)sprite2.value).timerDuration;
		}
	    
		private double getProgress() {
			expect(20255);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getTimerProgress();
		}
	
		private double getInverseProgress() {
			expect(20256);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns the complement of getProgress; for example, progress 0.25 gives 0.75.
			return 1 - ((Sprite)sprite2.value).getTimerProgress();
		}
	
		private double isComplete() {
			expect(20257);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// isCompleted is returned as 1 or 0.
			return ((Sprite)sprite2.value).isTimerActive() ? 1 : 0;
		}

		private double isLooping2() {
			expect(20258);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).isTimerExpired() ? 1 : 0;
		}
	    
		private int setDelay2() {
			expect(10307);
			ObjectHandle vsprite2 = parseObjectExpr(18);
			expect(44);
			// A 1022 token clears the delay instead of setting one.
			if (currentToken == 1022 && ! hasError()) {
				expect(1022);
				((Sprite)vsprite2.value).resetEffect();
				return -2;
			} 
    		long time = toLongChecked(parseAdditive());
    		if (hasError()) return -2;
    		Sprite sprite3 = (Sprite)vsprite2.value;
    		sprite3.effectDuration = time;
    		// Like the timeout, the delay end is stored as an absolute time based on
    		// Engine.getPausedTime.
    		sprite3.effectEnd = Engine.getPausedTime() + sprite3.effectDuration;
    		return -2;
		}
		
		private double getDelay2() {
			expect(20259);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns what timeDelayRemaining reports, not the stored delay2.
			return ((Sprite)sprite2.value).getEffectRemaining();
		}

		private double getElapsed2() {
			expect(20260);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).effectDuration;
		}
	    
		private double getEased() {
			expect(20261);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).getEffectProgress();
		}

		private double getEasedInverse() {
			expect(20262);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			// Returns the complement of getEased; for example, an eased value of 0.8 gives 0.2.
			return 1 - ((Sprite)sprite2.value).getEffectProgress();
		}
	   
		private double isPaused3() {
			expect(20263);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).isEffectActive() ? 1 : 0;
		}
	    
		private double isReversed() {
			expect(20264);
			expect(40);
			ObjectHandle sprite2 = parseObjectExpr(18);
			expect(41);					
			if (hasError()) return 0;
			return ((Sprite)sprite2.value).isEffectExpired() ? 1 : 0;
		}
	    
		// The subroutine must take exactly four parameters of kind 1003.
		private int setTimerHandler() {
			expect(10239);
			
			// A 1022 token removes the handler by setting editAction to null.
			if (currentToken == 1022) {
				expect(1022);
				editAction = null;
				return -2;
			}			
			VariableAccessor fixedref = new VariableAccessor();
			// parseVariableRef must resolve a name, and isNullType must hold for it; otherwise
			// ERR_EXPECTINGSUB is reported.
			if (!parseVariableRef(fixedref, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); 	return -4; }
			if (hasError()) return -4;
			if (!fixedref.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
			editAction = (ArrayRef)fixedref.value;
			// chars is the start of the subroutine's parameter chain, one node per parameter, and
			// is walked to check it.
			ChainNode node = editAction.chars;
			if (node == null || node.column != 1003) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			node = node.next;
			if (node == null || node.column != 1003) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			node = node.next;
			if (node == null || node.column != 1003) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			node = node.next;
			if (node == null || node.column != 1003) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			// A fifth node is rejected, so the subroutine must have exactly four parameters.
			if (node.next != null) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			return -2;
		}
	    
		// The subroutine must take no parameters.
	    private int setSensorHandler() {
			expect(10240);
			
			// A 1022 token removes the handler by setting exitAction to null.
			if (currentToken == 1022) {
				expect(1022);
				exitAction = null;
				return -2;
			}			
			VariableAccessor fixedref = new VariableAccessor();
			if (!parseVariableRef(fixedref, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); 	return -4; }
			if (hasError()) return -4;
			if (!fixedref.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
			exitAction = (ArrayRef)fixedref.value;
			ChainNode node = exitAction.chars;
			// Any parameter node at all is rejected.
			if (node != null) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			return -2;
		}
	 
		// The subroutine must take no parameters.
	    private int setLocationHandler() {
			expect(10241);
			
			if (currentToken == 1022) {
				expect(1022);
				// A 1022 token removes the handler by setting listenerSlot3 to null.
				listenerSlot3 = null;
				return -2;
			}			
			VariableAccessor fixedref = new VariableAccessor();
			if (!parseVariableRef(fixedref, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); 	return -4; }
			if (hasError()) return -4;
			if (!fixedref.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
			listenerSlot3 = (ArrayRef)fixedref.value;
			ChainNode node = listenerSlot3.chars;
			// As with setSensorHandler, a subroutine that has any parameter is rejected.
			if (node != null) { setError(R.string.ERR_INVALIDIRQPARAMS, null); 	return -4; }
			return -2;
		}
	}
