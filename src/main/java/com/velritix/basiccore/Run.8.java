/*
 * Implements interpreter statements and functions for bitmaps, text measurement and the game
 * engine window. Each method consumes its keyword token with expect, parses its arguments with
 * parseComparison, parseAdditive, evalString or parseObjectExpr, and reports failures through
 * setError, so later steps check hasError before acting. File paths are always built from
 * basePath2 and subDir. Statements return -2 after success and -4 after failure, while window and
 * splash changes return -3 and set pauseMillis to 500. Engine members depend on openWindow having
 * created the engine, and most are guarded by hasDisplayScaler; closeWindow clears the engine's
 * arrays and drops it.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.velritix.basiccore.engine.EffectManager;
import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.GameLog;
import com.velritix.basiccore.engine.GameSurface;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.QuadBuffer;
import com.velritix.basiccore.engine.CameraView;
import com.velritix.basiccore.engine.TilesetAtlas;
import com.velritix.basiccore.actors.Actor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Activity that also takes sensor, location, text-to-speech init and click callbacks; the methods
 * shown share static parser and path state with the rest of the class.
 */
public class Run extends Activity implements
	SensorEventListener,
	LocationListener,
	TextToSpeech.OnInitListener,
	View.OnClickListener
	{

static DatabaseWrapper[] slots;
private static int callDepth=0;
static String basePath2 ="";
static String subDir="";
/**
 * Token under the parser; methods test it to choose between optional argument branches before
 * calling expect.
 */
private static int currentToken=0;
/**
 * openWindow accepts only 1 or 2 here; any other value makes it fail with ERR_GEN_MUSTSETORIENT.
 */
private static int orientation=0;
/**
 * Set to 500 by openWindow and setSplash, except on their early -4 returns.
 */
static long pauseMillis=0;
/**
 * Size and typeface are read by getTextWidth and getTextHeight when measuring text.
 */
static float fontSize=18;
static Typeface typeface=Typeface.DEFAULT;
static boolean fullScreen=false;
static boolean browserMode=false;
/**
 * Set true at the end of a successful openWindow and false by closeWindow.
 */
private static boolean engineRunning=false;
private static boolean cameraLaunched=false;
/**
 * Created by openWindow and set to null by closeWindow; engine methods dereference it after the
 * hasDisplayScaler guard.
 */
private Engine engine;

// Data listener for the engine
private final Actor dataListener= new RunEventHandler(this);

int pendingCount=0;

/**
 * Parses a file name in parentheses, decodes the image and returns it in a type-2 handle, or null
 * with an error set when the file is missing, undecodable or too large for memory.
 */
private ObjectHandle loadBitmap(){
	expect(50000);
	expect(40);
	String fileName= basePath2 +"/"+subDir+"/"+ evalString();
	fileName=FileHelper.normalizePath(fileName);
	expect(41);
	ObjectHandle value=null;
	if(!hasError()){
		if(FileHelper.isFile2(fileName)){
			value=new ObjectHandle(2);
			try{
				Bitmap temp=BitmapFactory.decodeFile(fileName);
				int w=temp.getWidth();
				int h=temp.getHeight();
				// Scale down images whose diagonal is larger than the screen's
				float zz=(float)(GraphicsView.distance(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight())
						/ GraphicsView.distance(w,h));
				// The scale factor is the ratio of the two diagonals, so only images larger than
				// the screen shrink; e.g. a 1080x1920 screen (diagonal about 2203) and a 4000x3000
				// image (diagonal 5000) give zz≈0.44 and a 1762x1321 result.
				if(zz<1){
					int w2=(int)(temp.getWidth()*zz);
					int h2=(int)(temp.getHeight()*zz);
					value.value=Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
					Canvas NC=new Canvas((Bitmap)value.value);
					Matrix m=new Matrix();
					m.reset();
				    // Translating first moves the source centre onto the new bitmap's centre, so
				    // the following scale about that centre shrinks the image to fill the new
				    // bitmap exactly.
				    m.postTranslate(w2/2-temp.getWidth()/2.0f,h2/2-temp.getHeight()/2.0f);
				    m.postScale(zz, zz,w2/2,h2/2);	
				    NC.drawBitmap(temp, m, new Paint());
				}else{
					value.value=temp.copy(temp.getConfig(), true);// Return a mutable bitmap
				}
			}catch(java.lang.Exception e){
				setError(R.string.ERR_INVALIDIMAGEFILE, fileName);
				return null;
			}catch(java.lang.Error err){
				setError(R.string.ERR_OUTOFMEMORY, fileName);
				return null;
			}
			if(value.value==null){
				setError(R.string.ERR_INVALIDIMAGEFILE, fileName);
				value=null;
			}else{
				System.gc();
			}
		}else{
			setError(R.string.ERR_IMAGEFILENOTEXIST, fileName);
		}
	}
	return value;
}

/**
 * Writes a bitmap handle to the parsed file name at quality 100, choosing the encoder from the
 * extension without regard to case, and returns -2 on success or -4 on any failure.
 */
private int saveBitmap(){
	expect(10145);
	ObjectHandle image=parseObjectExpr(2);
	expect(44);
	String fileName= basePath2 +"/"+subDir+"/"+ evalString();
	fileName=FileHelper.normalizePath(fileName);
	int result=-4;
	if(!hasError()){
		if(image.value==null){
			setError(R.string.ERR_BITMAPNULL,null);
			result=-4;
		}else{
			String ext= FileHelper.getExtension(fileName);
			// Any other extension is rejected before a file is created, so nothing is written for
			// an unsupported name.
			if(!ext.equalsIgnoreCase("PNG") && !ext.equalsIgnoreCase("JPG") && !ext.equalsIgnoreCase("JPEG")){
				setError(R.string.ERR_INVALIDBITMAPFILETYPE,null);
				result=-4;
			}else{
				File file = new File(fileName);
			    OutputStream fOut;
			    try {
			    	fOut = new FileOutputStream(file);
			    	if(ext.equalsIgnoreCase("PNG")){
			    		((Bitmap)image.value).compress(Bitmap.CompressFormat.PNG, 100, fOut); 
			    	}else if(ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG")){
			    		((Bitmap)image.value).compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
			    	}else{
			    		setError(R.string.ERR_INVALIDBITMAPFILETYPE,null);
			    		fOut.flush();
					    fOut.close();
						result=-4;
					    return result;
			    	}
			    	fOut.flush();
			    	fOut.close();
			    	result=-2;
			    }catch (Exception e) {
			    	setError(R.string.ERR_ERRORSAVINGBITMAP,e.getMessage());
			    	result=-4;
			    	return result;
			    }
			}
		}	
	}
	return result;
}

/**
 * Parses width and height in parentheses and returns a blank ARGB_8888 bitmap in a type-2 handle.
 */
private ObjectHandle createBitmap(){
	expect(50001);
	expect(40);
	int w=toIntChecked(parseComparison());
	expect(44);
	int h=toIntChecked(parseComparison());
	expect(41);
	ObjectHandle value=null;
	if(!hasError()){
		// Zero or negative sizes set ERR_INVALIDIMAGESIZE and return null without allocating.
		if(w>0 && h>0){
			value=new ObjectHandle(2);
			try{
				value.value=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}catch(java.lang.Exception e){
				setError(R.string.ERR_ERRORCREATINGBITMAP,null);
				return null;	
			}
			
			if(value.value==null){
				setError(R.string.ERR_ERRORCREATINGBITMAP,null);
				value=null;
			}
		}else{
			setError(R.string.ERR_INVALIDIMAGESIZE,null);
		}
	}
	return value;
}

/**
 * Draws a bitmap at the parsed position, failing with -4 unless the graphics view is ready; the
 * image and coordinates are parsed only in that case.
 */
private int drawImage(){
	expect(10139);
	int result=-2;
	if(!GraphicsView.isReady()){
		setError(R.string.ERR_NOTINGRAPHICSMODE,null);
		result=-4;
	}else{
		ObjectHandle image=parseObjectExpr(2);
		expect(44);
		double xx=parseComparison();
		expect(44);
		double yy=parseComparison();
		// When the optional arguments are omitted, sX stays 0, sY 1 and angle 1, and these values
		// are passed to drawBitmap as they are.
		double sX=0;
		double sY=1;
		double angle=1;
		// The optional arguments are nested, so sY can only be given after sX and angle only after
		// both.
		if(currentToken==44){
			expect(44);
			sX=parseComparison();
			if(currentToken==44){
				expect(44);
				sY=parseComparison();
				if(currentToken==44){
					expect(44);
					angle=parseComparison();
				}
			}
		}
		if(image!=null && !hasError()){
			GraphicsView.drawBitmap((Bitmap)image.value, (float)xx, (float)yy, (float)sX, (float)sY, (float)angle);
		}
	}
	return result;
}

/**
 * Returns a new bitmap copied from an inclusive rectangle of the source; with no coordinates the
 * whole source is copied.
 */
private ObjectHandle cropBitmap(){
	expect(50003);
	expect(40);
	ObjectHandle image=parseObjectExpr(2);
	// A null handle returns at once, before the coordinates are parsed.
	if(image==null) return null;
	Bitmap  sourcebitmap = (Bitmap)image.value;
	double x1=0;
	double y1=0;
	double x2=sourcebitmap.getWidth()-1;
	double y2=sourcebitmap.getHeight()-1;
	if(currentToken==41){
		expect(41);
	}else{
		expect(44);
		x1=parseComparison();
		expect(44);
		y1=parseComparison();
		expect(44);
		x2=parseComparison();
		expect(44);
		y2=parseComparison();	
		expect(41);
	}
	if(!hasError()){
		// Coordinates are inclusive, so one is added to the right and bottom edges; e.g.
		// 10,20,59,39 gives a Rect of 10,20,60,40 and a 50x20 result.
		Rect source = new Rect((int)x1, (int)y1, (int)x2+1, (int)y2+1);
		// Reversed or equal corners give a width or height of zero or less and end in
		// ERR_ERRORCREATINGBITMAP.
		if(source.width()>0 && source.height()>0){
			Bitmap newbitmap;
			try{
				newbitmap = Bitmap.createBitmap((int)source.width(), (int)(source.height()), sourcebitmap.getConfig());
			}catch (Exception e){
				setError(R.string.ERR_ERRORCREATINGBITMAP,e.getMessage());
				return null;
			}
			if(newbitmap==null){
				setError(R.string.ERR_ERRORCREATINGBITMAP,null);
				return null;
			}else{
				Canvas cc = new Canvas(newbitmap);
				cc.drawBitmap(sourcebitmap,source, new Rect(0,0,(int)(source.width()),(int)(source.height())), null);
				// The result is a new handle wrapping the copy, so the source bitmap is left
				// unchanged.
				image = new ObjectHandle(2, newbitmap);
			}
		}else{
			setError(R.string.ERR_ERRORCREATINGBITMAP,null);
			return null;	
		}	
	}else{
		return null;
	}
	return image;
}

/**
 * Returns the width of a bitmap handle in pixels, or 0 when parsing failed.
 */
private double getImageWidth(){
	expect(20046);
	expect(40);
	ObjectHandle image=parseObjectExpr(2);
	expect(41);
	double width=0;
	if(!hasError() ){
		width= ((Bitmap)image.value).getWidth();
	}
	return width;
}

/**
 * Returns the height of a bitmap handle in pixels, or 0 when parsing failed.
 */
private double getImageHeight(){
	expect(20047);
	expect(40);
	ObjectHandle image=parseObjectExpr(2);
	expect(41);
	double height=0;
	if(!hasError() ){
		height= ((Bitmap)image.value).getHeight();
	}
	return height;
}

/**
 * Measures text with the current fontSize and typeface; an empty string returns 0 without
 * measuring.
 */
private double getTextWidth(){
	double result=0;
	expect(20048);
	expect(40);
	String text=evalString();
	expect(41);
		if(!GraphicsView.isReady()){
		setError(R.string.ERR_NOTINGRAPHICSMODE,null);
	}else{
		if(!hasError() && text.length()>0){
			result=GraphicsView.measureTextWidth(text, (float)Run.fontSize,Run.typeface);
		}
	}
	return result;
}

/**
 * Same as getTextWidth, but measures the height.
 */
private double getTextHeight(){
	double result=0;
	expect(20049);
	expect(40);
	String text=evalString();
	expect(41);
		if(!GraphicsView.isReady()){
		setError(R.string.ERR_NOTINGRAPHICSMODE,null);
	}else{
		if(!hasError()&& text.length()>0){
			result=GraphicsView.measureTextHeight(text, (float)fontSize,typeface);
		}
	}
	return result;
}

/**
 * Handles the window statement: token 1022 switches to text mode, and token 10012 builds the game
 * engine at the parsed size, which defaults to the display size, with an optional splash image.
 */
private int openWindow() {
	Engine eng;
	int w=getWindowManager().getDefaultDisplay().getWidth();
	int h=getWindowManager().getDefaultDisplay().getHeight();
	String initialImage=null;
	expect(10186);
	switch(currentToken){
	case 1022:
		expect (1022);
		startTextMode();
		break;
	case 10012:
		expect (10012);
		if(currentToken==44){
			expect(44);
			w=toIntChecked(parseAdditive());
			expect(44);
			h=toIntChecked(parseAdditive());
			if(currentToken==44){
				expect(44);
				initialImage=basePath2+"/"+subDir+"/"+evalString();
				if(!FileHelper.isFile2(initialImage)){
					setError(R.string.ERR_GEN_NOSPLASHSCREEN,initialImage);
					return -4;
				}
			}	
		}
		// The orientation and size checks run even if no size was parsed, so a display smaller
		// than 100 pixels on a side also fails here.
		int orien= (orientation==1 || orientation==2)? orientation : 0;
		if(orien==0){
			setError(R.string.ERR_GEN_MUSTSETORIENT,null);
			return -4;
		}
		if(w<100 || h<100){
			setError(R.string.ERR_GEN_SCREENSIZE,null);
			return -4;
		}
		
		if(!hasError()){
			Run.browserMode=false;
			Run.fullScreen=false;
			if(initialImage==null){
				this.engine = Engine.createSized(this, w,h);
			}else{
				this.engine = Engine.create(this, initialImage,w,h);
			}
			
			eng = engine;
			DisplayMetrics dm=new DisplayMetrics();
			eng.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Engine.screenWidth=dm.widthPixels;
			Engine.screenHeight=dm.heightPixels;
			
			Engine.surfaceWidth=Engine.gameWidth;
			Engine.surfaceHeight=Engine.gameHeight;
			
			// offsetX holds the screen aspect ratio and offsetY the game's; e.g. a 1920x1080
			// screen gives 1.78 and an 800x600 game 1.33, so they differ and borders are built.
			eng.offsetX=(float)Engine.screenWidth/Engine.screenHeight;
			eng.offsetY=(float)Engine.gameWidth/Engine.gameHeight;
			GameLog.logVerbose("FA="+eng.offsetX+" RA="+eng.offsetY);
			
			// Borders are needed when the screen's aspect ratio differs from the game's
			if(eng.offsetX!=eng.offsetY ){
				eng.showBorders=true;
				eng.topBorder=new QuadBuffer(Engine.getSurfaceWidth(),0,Engine.getSurfaceWidth()+200,Engine.getSurfaceHeight()+200);
				eng.bottomBorder=new QuadBuffer(0,Engine.getSurfaceHeight(),Engine.getSurfaceWidth()+200,Engine.getSurfaceHeight()+200);
			}
			
			Runtime.getRuntime().gc();
			eng.scene = new GameSurface(eng.activity);
			// The game surface replaces the content first; the camera view is then added beside it
			// with addContentView so it does not replace the surface.
			eng.activity.setContentView(eng.scene);
			
			eng.cameraView=new CameraView(eng.activity);
			eng.activity.addContentView(eng.cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			engine.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// Input events from the engine go to the handler that holds a reference to this
			// activity.
			engine.inputListener=dataListener;
			
			engineRunning=true;
			// The grid starts with the window size as both surface and viewport and 0 for the last
			// argument, matching what setViewport can later replace.
			PhysicsSprite.initGrid(w, h, w, h, 0);
		}
		break;
	default:
		setError(R.string.ERR_GEN_ONOFF,null);
	}
	
	Run.pauseMillis=500;
	return -3;
}

/**
 * Releases the engine's sprites, layer renderables, emitters and labels, then drops the engine;
 * spriteCount and renderableCount are reused as loop indices.
 */
private void closeWindow(){
	if(engine!=null){
		Engine eng;
		eng=engine;
		eng.spriteCount=0;
		while(eng.spriteCount<Engine.maxSpritesPerLayer){
			eng.sprites[eng.spriteCount++]=null;
		}			
		EffectManager layer=null;
		eng.backgroundRenderer=null;
		eng.spriteCount=0;
		while(eng.spriteCount<Engine.layerCount){
			layer=eng.layers[eng.spriteCount];
			layer.renderableCount=0;
			// The bounds 500, 10 and 100 must not exceed the lengths of the renderables, emitters
			// and labels arrays.
			while(layer.renderableCount<500){
				if(layer.renderables[layer.renderableCount]!=null){
					// Each renderable is detached, unloaded and recycled before its slot is
					// cleared.
					layer.renderables[layer.renderableCount].destroy();
					layer.renderables[layer.renderableCount].clearModifiers();
					layer.renderables[layer.renderableCount].reset();
					layer.renderables[layer.renderableCount]=null;
				}
				layer.renderableCount++;
			}
			layer.renderableCount=0;
			while(layer.renderableCount<10){
				layer.emitters[layer.renderableCount]=null;
				layer.renderableCount++;
			}
			layer.renderableCount=0;
			while(layer.renderableCount<100){
				layer.labels[layer.renderableCount]=null;
				layer.renderableCount++;
			}
			eng.spriteCount++;
		}
		
		System.gc();
		engine=null;
	}
	// Reset even when no engine existed, so the flag always ends false.
	engineRunning=false;
}

/**
 * Token 1022 sets engine.running to false and token 10012 sets it to true, with an optional splash
 * image path that must exist.
 */
private int setSplash(){
	String splashImage=null;
	expect(10187);
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return -4;
	}
	switch(currentToken){
	case 1022:
		expect(1022);
		engine.running=false;
		break;
	case 10012:
		expect(10012);
		if(currentToken==44){
			expect(44);
			splashImage=basePath2+"/"+subDir+"/"+evalString();
			if(!FileHelper.isFile2(splashImage)){
				setError(R.string.ERR_GEN_NOSPLASHSCREEN,splashImage);
				return -4;
			}
		}	
		if(!hasError()){
			engine.running=true;
			if(splashImage!=null){
				engine.splashImagePath=splashImage;
			}
		}
		break;
	default:
		setError(R.string.ERR_GEN_ONOFF,null);
	}
	Run.pauseMillis=500;
	return -3;
}


/**
 * Starts or stops the camera preview of the engine's camera view; a missing camera on start shows
 * a toast and does nothing else, and the result is always -2.
 */
private int toggleCameraPreview(){
	expect(10329);
	switch(currentToken){
		case 1022:
		{
			expect(1022);
			if(!hasError())	{
				Engine eng=engine;
				if(eng.cameraView!=null){
					CameraView view=eng.cameraView;
					if(view.camera!=null){
						view.camera.stopPreview();
					}
				}
			}
			break;
		}
		case 10012:
		{
			expect(10012);
			if(!hasError()){
				Engine eng=engine;
				if(eng.cameraView!=null){
					CameraView view=eng.cameraView;
					if(view.camera==null){
						Toast.makeText(view.context, "Camera not found", Toast.LENGTH_LONG).show();
						break;
					}
					view.camera.startPreview();
				}
			}
			break;
		}
		default:
		{
			setError(R.string.ERR_GEN_ONOFF,null);
		}
	}
	return -2;
}


/**
 * Re-initialises the sprite grid with the current surface size, a viewport size and a third value
 * gs.
 */
private int setViewport(){
	expect(10244);
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return -4;
	}
	int w=toIntChecked(parseAdditive());
	expect(44);
	int h=toIntChecked(parseAdditive());
	expect(44);
	int gs=toIntChecked(parseAdditive());
	if(!hasError()){
		// Viewport sizes are raised to at least 100, so a width of 50 becomes 100 instead of
		// failing.
		if(w<100) w=100;
		if(h<100) h=100;
		PhysicsSprite.initGrid(Engine.getSurfaceWidth(), Engine.getSurfaceHeight(), w, h, gs);
		return -2;
	}else{
		return -4;
	}
}

/**
 * The engine guard runs before the keyword and parentheses are consumed, so on failure those
 * tokens are left unread.
 */
private double getScaleX(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}
	expect(20181);
	expect(40);
	expect(41);
	return PhysicsSprite.getBoundsLeft();
}

private double getScaleY(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}
	expect(20182);
	expect(40);
	expect(41);
	return PhysicsSprite.getBoundsRight();
}

private double getOffsetX(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}
	expect(20183);
	expect(40);
	expect(41);
	return PhysicsSprite.getBoundsTop();
}

private double getOffsetY(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}
	expect(20184);
	expect(40);
	expect(41);
	return PhysicsSprite.getBoundsBottom();
}


/**
 * Replaces the engine's paused-time value; if the engine is paused pauseStart becomes 0, otherwise
 * it becomes the current time.
 */
private int setTimer(){
	int result=-4;
	long newTime=0;
	expect(10246);
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return result;
	}
	newTime=toLongChecked(parseAdditive());
	if(!hasError()){
		final Engine eng=engine;
		Engine.pausedTime=newTime;
		if(eng.paused){
			Engine.pauseStart=0;
		}else{
			Engine.pauseStart=System.currentTimeMillis();
		}	
		result=-2;
	}
	return result;
}

private double getTime2(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}
	expect(20185);
	expect(40);
	expect(41);
	return Engine.getPausedTime();
}

/**
 * Token 1022 resumes a paused engine and token 10012 calls engine.pause(); resuming an engine that
 * is not paused changes nothing.
 */
private int resetTimer(){
	expect(10245);
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return -4;
	}	
	switch(currentToken){
		case 1022:
			// Resets the time and restores the engine
			expect(1022);
			final Engine eng=engine;
			if(eng.paused){
				Engine.pauseStart=0;
				Engine.lastFrameTime=0;
				// timeOffset gets the milliseconds elapsed since pausedAt, so the time spent
				// paused can be left out of the game time.
				Engine.timeOffset=System.currentTimeMillis() - Engine.pausedAt;	
				eng.paused=false;
			}
		break;
		case 10012:
			expect(10012);
			engine.pause();
			break;
		default:
			setError(R.string.ERR_GEN_ONOFF,null);
	}
	return -2;
}

/**
 * Unlike the other getters, this parses first and returns 0 without setting an error when there is
 * no engine.
 */
private double isPaused(){
	expect(20190);
	expect(40);
	expect(41);
	if(!hasDisplayScaler()){
		return 0;
	}	
	return (engine.paused)? 1 : 0;
}

private double getFrameCounter(){
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
		return 0;
	}	
	expect(20192);
	expect(40);
	expect(41);
	return (engine.fps);
}

/**
 * Returns the engine surface width, or 0 with an error when the engine is not running.
 */
private double getScreenWidth(){
	double w=0;
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
	}else{
		expect(20193);
		expect(40);
		expect(41);
		w=Engine.getSurfaceWidth();
	}
	return w;
}

private double getScreenHeight(){
	double h=0;
	if(!hasDisplayScaler()){
		setError(R.string.ERR_GEN_GAMEENGINENOTON,null);
	}else{
		expect(20194);
		expect(40);
		expect(41);
		h=Engine.getSurfaceHeight();
	}
	return h;
}

/**
 * Creates a texture atlas only when both sizes pass isValidTextureSize and neither exceeds the
 * maximum texture size, and wraps it in a type-14 handle.
 */
private ObjectHandle createTextureAtlas(){
	ObjectHandle value=null;
	expect(50020);
	expect(40);
	int w=toIntChecked(parseAdditive());
	expect(44);
	int h=toIntChecked(parseAdditive());
	expect(41);
	if(!hasError()){
		if(Engine.isPowerOfTwo(w) && Engine.isPowerOfTwo(h)){
			if(w<=Engine.getMaxTextureSize() && h<=Engine.getMaxTextureSize()){
				value=new ObjectHandle(14, new TilesetAtlas(w, h));
			}else{
				setError(R.string.ERR_GEN_TEXTUREATLASSIZE,null);
			}
		}else{
			setError(R.string.ERR_GEN_TEXTUREATLASPARAMS,null);
		}
	}
	return value;
}
}
