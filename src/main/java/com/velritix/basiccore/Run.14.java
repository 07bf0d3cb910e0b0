/*
 * Statement handlers for an interpreted program, run inside an Android activity. Each handler
 * consumes its keyword with expect, parses operands from the shared token stream (with
 * currentToken as the lookahead), validates them and returns a status: -2 after success, -4 after
 * setError, and -3 when it also sets pauseMillis. The bind handlers attach a user routine, after
 * checking the shape of its parameter chain, to an interrupt slot or to a field of a sprite or
 * label object; token 1022 clears that binding instead. The other handlers drive the vibrator, the
 * sensors, GPS through LocationManager, and the numbered FileHelper slots in fileHandles, which
 * the program addresses as 1 to 10.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.SensorEventListener;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * The activity is also the sensor, location, text-to-speech init and click listener, and startGps
 * passes this to requestLocationUpdates, so location callbacks arrive on this instance.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	/**
	 * Used by openFile, closeFile and readFile at index 0 to 9, which is the program's 1-based
	 * number minus one; those handlers call into the elements directly, so the array must be
	 * filled first.
	 */
	static FileHelper[] fileHandles;
	static DatabaseWrapper[] slots;
	private static String currentName = null;
	private static int lineNumber = 0;
	private static int blockDepth = 0;
	static String basePath2 = "";
	static String subDir = "";
	/**
	 * The handlers test it right after expect calls to choose between the forms of a statement,
	 * such as token 1022 versus a routine name.
	 */
	private static int currentToken = 0;
	/**
	 * sensorControl and gpsControl set this to 1 before returning -3.
	 */
	static long pauseMillis = 0L;
	private static Vibrator vibrator = null;
	private static boolean sensorsActive = false;
	private static LocationManager locationManager = null;
	private static boolean gpsEnabled = false;
	/**
	 * Once true, later startGps calls skip the provider lookup and the request, and only move
	 * gpsState from 2 back to 1.
	 */
	private static boolean gpsActive = false;
	private static Location lastLocation = null;
	/**
	 * startGps sets 2 on entry and 1 on success, so a failed start leaves it at 2.
	 */
	private static int gpsState = 0;
	/**
	 * Bound by bindIrq1 only to a routine with exactly two parameter nodes, each of column 1003;
	 * null when unbound.
	 */
	static ArrayRef irq1Handler = null;
	/**
	 * Bound by bindIrq2 only to a routine with no parameter nodes.
	 */
	static ArrayRef irq2Handler = null;
	private com.velritix.basiccore.engine.Engine engine;
	PendingIntent pendingIntent;

	/**
	 * Parses token 10242, then either token 1022, which clears irq1Handler, or a variable
	 * reference that must resolve to a routine.
	 */
	private int bindIrq1() {
		expect(10242);
		if (currentToken == 1022) { // OFF: unbind the handler
			expect(1022);
			irq1Handler = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		// A false return and a pending error are handled apart: the first records
		// ERR_NOSUCHVARIABLE, while the second returns -4 and keeps the error already recorded.
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) { return -4; }
		// isNullType is what marks a routine here, so any value-holding variable is rejected with
		// ERR_EXPECTINGSUB.
		if (!varAcc.isNullType()) {
			setError(R.string.ERR_EXPECTINGSUB, null); return -4;
		}
		irq1Handler = (ArrayRef) varAcc.value;
		// the routine must take exactly two parameters of kind 1003
		ChainNode h1 = irq1Handler.chars;
		// Walks the chars chain: the first two nodes must both have column 1003 and a third is
		// refused. A one-parameter routine fails at h2, and a three-parameter one fails at
		// h2.next.
		if(h1 == null || h1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode h2 = h1.next;
		if(h2 == null || h2.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(h2.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		return -2;
	}

	/**
	 * Same parse as bindIrq1 for token 10243, storing into irq2Handler.
	 */
	private int bindIrq2() {
		expect(10243);
		if (currentToken == 1022) { // OFF: unbind the handler
			expect(1022);
			irq2Handler = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) { return -4; }
		if (!varAcc.isNullType()) {  setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		irq2Handler = (ArrayRef) varAcc.value;
		// the routine must take no parameters
		ChainNode h1 = irq2Handler.chars;
		// Any parameter node is refused, whatever its column.
		if(h1 != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		return -2;
	}

	/**
	 * Parses a type-15 object expression and a comma, then either token 1022, which clears
	 * animStepEvents, or a routine with exactly two column-1003 parameters. The S, T, X, U, V and Y
	 * handlers below follow this shape for their own keyword and field; S and U take exactly one
	 * parameter.
	 */
	private int bindRoutineR() {
		expect(10251); 
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		// hasError is tested before this cast, so a failure in parseObjectExpr or in the comma
		// returns -4 before p.value is touched.
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.animStepEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;

		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		// Assigned only after every parameter check has passed, so a refused routine leaves the
		// earlier animStepEvents in place.
		sp.animStepEvents = routine; // Sprite
		return -2;
	}

	/**
	 * Single-parameter variant for animEndEvents.
	 */
	private int bindRoutineS() {
		expect(10252);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.animEndEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		// A second node means too many parameters; for example, a two-parameter routine is refused
		// here.
		if(a0.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.animEndEvents = routine; // Sprite
		return -2;
	}

	/**
	 * Two-parameter variant for collisionEvents, keyword 10253.
	 */
	private int bindRoutineT() {
		expect(10253);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.collisionEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.collisionEvents = routine; // Sprite
		return -2;
	}

	/**
	 * Two-parameter variant for energyEvents, keyword 10328.
	 */
	private int bindRoutineX() {
		expect(10328);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.energyEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.energyEvents = routine; // Sprite
		return -2;
	}

	/**
	 * Single-parameter variant for moveEvents, keyword 10268.
	 */
	private int bindRoutineU() {
		expect(10268);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.moveEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a0.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.moveEvents = routine; // Sprite
		return -2;
	}

	/**
	 * Two-parameter variant for boundsEvents, keyword 10254.
	 */
	private int bindRoutineV() {
		expect(10254);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.boundsEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.boundsEvents = routine; // Sprite
		return -2;
	}
	
	/**
	 * Checks hasDisplayScaler before consuming any token. Besides setting spareEvents, this handler
	 * keeps the sprite's entry in engine.sprites: binding a routine adds the sprite, and token
	 * 1022 removes it.
	 */
	private int bindRoutineW() {
		if(!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
		expect(10259);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken== 1022) {
			expect(1022);
			// remove the sprite from the engine's list
		    if(sp!=null) {
		        // Scans every slot up to maxSpritesPerLayer and clears each one holding this
		        // sprite, so an entry added by repeated binds is removed everywhere. The loop
		        // counter is the engine's touchIndex field, which ends equal to
		        // maxSpritesPerLayer.
		        for (engine.touchIndex=0; engine.touchIndex<com.velritix.basiccore.engine.Engine.maxSpritesPerLayer; engine.touchIndex++){
		            if(engine.sprites[engine.touchIndex] == sp){
		            	engine.sprites[engine.touchIndex] = null;
		            }
		        }
		    }
		    sp.spareEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		// This routine needs exactly five parameters, all of column 1003.
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a2 = a1.next;
		if(a2 == null || a2.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a3 = a2.next;
		if(a3 == null || a3.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a4 = a3.next;
		if(a4 == null || a4.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a4.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.spareEvents = routine; // Sprite
		// register the sprite in the first free slot of the engine's list
		for (engine.drawIndex  =0; engine.drawIndex<com.velritix.basiccore.engine.Engine.maxSpritesPerLayer; engine.drawIndex++){
			if(engine.sprites[engine.drawIndex] == null){
				engine.sprites[engine.drawIndex] = sp;
				break;
			}
		}
		return -2;
	}
	
	/**
	 * Needs hasDisplayScaler, then binds a two-parameter routine to spriteEvents.
	 */
	private int bindRoutineY() {
		if(!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
		expect(10267);
		ObjectHandle p = parseObjectExpr(15);//sprite
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.PhysicsSprite sp = (com.velritix.basiccore.engine.PhysicsSprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			sp.spriteEvents = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		sp.spriteEvents = routine; // Sprite
		return -2;
	}
	
	/**
	 * Needs hasDisplayScaler and takes a type-17 object, storing a two-parameter routine in its
	 * texture field; token 1022 sets that field to null.
	 */
	private int bindPointerN() {
		if(!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
		expect(10288);
		ObjectHandle p = parseObjectExpr(17);//textlabel
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.engine.TextLabel tl = (com.velritix.basiccore.engine.TextLabel) p.value;
		if (currentToken == 1022) {
			expect(1022);
			tl.texture = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		tl.texture = routine; // TextLabel
		return -2;
	}
	
	/**
	 * Needs hasDisplayScaler and takes a type-18 object, storing a two-parameter routine in its
	 * target field; token 1022 clears it.
	 */
	private int bindListenerN() {
		if(!hasDisplayScaler()) { setError(R.string.ERR_GEN_GAMEENGINENOTON, null); return -4; }
		expect(10292);
		ObjectHandle p = parseObjectExpr(18);
		expect(','); //skip ,
		if(hasError()) return -4;
		com.velritix.basiccore.session.Sprite br = (com.velritix.basiccore.session.Sprite) p.value;
		if (currentToken == 1022) {
			expect(1022);
			br.target = null;
			return -2;
		}
		VariableAccessor varAcc = new VariableAccessor();
		if (!parseVariableRef(varAcc, false)) { setError(R.string.ERR_NOSUCHVARIABLE, null); return -4; }
		if (hasError()) return -4;
		if (!varAcc.isNullType()) { setError(R.string.ERR_EXPECTINGSUB, null); return -4; }
		ArrayRef routine = (ArrayRef) varAcc.value;
		ChainNode a0 = routine.chars;
		if(a0 == null || a0.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		ChainNode a1 = a0.next;
		if(a1 == null || a1.column != 1003)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		if(a1.next != null)  { setError(R.string.ERR_INVALIDIRQPARAMS, null); return -4;}
		br.target = routine; // Sprite
		return -2;
	}
	

	/**
	 * The duration comes from parseAdditive through toIntChecked and must lie between 1 and 10000
	 * inclusive; for example, 0 or 10001 sets ERR_INVALIDVIBRATETIME. When vibrator is null, the
	 * statement succeeds without effect.
	 */
	private int vibrate() {
		expect(10146);
		long ms = toIntChecked(parseAdditive());
		if(ms<1||ms>10000)  { setError(R.string.ERR_INVALIDVIBRATETIME, null); return -4; }
		if(vibrator!=null) {
			try { vibrator.vibrate(ms); } catch(Exception e) { /* ignore vibrator errors */ }
		}
		return -2;
	}

	/**
	 * Token 1022 unregisters the sensors and clears sensorsActive, while token 10012 registers
	 * them and sets it. Any other token records ERR_INVALIDSENSORSCMD but still reaches
	 * pauseMillis and -3, so the caller has to look at the error state.
	 */
	private int sensorControl() {
		expect(10147); //sensor
		switch(currentToken) {
		case 1022: expect(1022); unregisterSensors(); sensorsActive = false; break;
		case 10012: expect(10012); registerSensors(); sensorsActive = true; break;
		default: setError(R.string.ERR_INVALIDSENSORSCMD, null); break;
		}
		pauseMillis = 1;
		return -3;
	}

	/**
	 * gpsEnabled takes startGps's result, so a failed start leaves it false. As in sensorControl,
	 * a bad token still returns -3 with the error recorded.
	 */
	private int gpsControl() {
		expect(10148); //gps
		switch(currentToken) {
		case 1022: expect(1022); stopLocation(); gpsEnabled = false; break;
		case 10012: expect(10012); gpsEnabled = startGps(); break;
		default: setError(R.string.ERR_INVALIDGPSCMD, null); break;
		}
		pauseMillis = 1;
		return -3;
	}

	/**
	 * Asks for the best enabled provider with fine accuracy and high power, then requests updates
	 * with a zero minimum time and distance, so every fix the provider reports reaches this
	 * listener. lastLocation is seeded from bestLastLocation. A null manager, no provider or
	 * any exception sets ERR_UNABLEINITGPS and returns false.
	 */
	private boolean startGps() {
		gpsState = 2;
		if(!gpsActive) {
			if(locationManager == null) { setError(R.string.ERR_UNABLEINITGPS, null); return false; }
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			try {
				// With enabledOnly set to true, getBestProvider considers only enabled providers,
				// so null means none of them is enabled.
				String bestProvider = locationManager.getBestProvider(criteria, true);
				if(bestProvider == null) { setError(R.string.ERR_UNABLEINITGPS, null); return false; }
				locationManager.requestLocationUpdates(bestProvider, 0L, 0.0F, this);
				lastLocation = bestLastLocation();
				// Set last, inside the try, so a request that threw is tried again on the next
				// call.
				gpsActive = true;
			} catch(Exception e) {
				setError(R.string.ERR_UNABLEINITGPS, null);
				return false;
			}
		}
		gpsState = 1;
		return true;
	}

	/**
	 * File numbers are 1-based: OPEN 1 uses fileHandles[0], and 0 or 11 gives
	 * ERR_INVALIDFILENUMBER. The mode string goes to FileHelper.open unchanged, and a nonzero
	 * return becomes the recorded error.
	 */
	private int openFile() {
		expect(10031); //open
		int file = toIntChecked(parseComparison()) - 1;
		if(file < 0 || file >= 10)  { setError(R.string.ERR_INVALIDFILENUMBER, null); return -4; }
		if(!hasError()) {
			expect(','); String path = evalString();
			if(!isSafePath(path))  { setError(R.string.ERR_INVALIDFILENAME, null); return -4; }
			// The prefix is added only after isSafePath, so the check sees the name exactly as the
			// program gave it.
			path = basePath2 + "/" + subDir + "/" + path;
			expect(','); String mode = evalString();
			if(!hasError()) {
				int err = fileHandles[file].open(path, mode);
				if(err != 0)  { setError(err, null);  return -4; }
			}
		}
		return -2;
	}

	/**
	 * Uses the same 1-to-10 numbering as openFile; a nonzero result from close is passed to
	 * setError.
	 */
	private int closeFile() {
		expect(10032); //close
		int file = toIntChecked(parseComparison()) - 1;
		if(file < 0 || file >= 10)  { setError(R.string.ERR_INVALIDFILENUMBER, null); return -4; }
		if(!hasError()) {
			int err = fileHandles[file].close();
			if(err != 0)  { setError(err, null);  return -4; }
		}
		return -2;
	}

	/**
	 * The target must be a writable string variable: a non-string gives ERR_TYPEMISMATCH, a
	 * constant gives ERR_CONSTANTVARIABLE, and readOnly gives ERR_ARRAYNOTALLOWED. One line is
	 * read per statement.
	 */
	private int readFile() {
		expect(10034); //read
		int file = toIntChecked(parseComparison()) - 1;
		if(file < 0 || file >= 10)  { setError(R.string.ERR_INVALIDFILENUMBER, null); return -4; }
		expect(','); //skip ,
		VariableAccessor varAcc = new VariableAccessor(); //out
		// When the reference does not parse, -4 is returned without recording an error at this
		// point.
		if(!parseVariableRef(varAcc, true)) return -4; //string
		if(!varAcc.isString()) { setError(R.string.ERR_TYPEMISMATCH, null); return -4; }
		if(varAcc.isConstant())  { setError(R.string.ERR_CONSTANTVARIABLE, null); return -4; }
		if(varAcc.readOnly)  { setError(R.string.ERR_ARRAYNOTALLOWED, null); return -4; }
		if(!hasError()) {
			String s = fileHandles[file].readLine();
			// lastError is read right after readLine, so it reflects this read; on failure the
			// variable keeps its old value.
			if(fileHandles[file].lastError != 0)  { setError(fileHandles[file].lastError, null);  return -4; }
			varAcc.setString(s);
		}
		return -2;
	}

}
