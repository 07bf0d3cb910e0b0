package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.VideoView;
import codec.UrlCodec;
import com.velritix.basiccore.engine.Engine;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Run extends Activity implements SensorEventListener,LocationListener,
		TextToSpeech.OnInitListener,View.OnClickListener{
	
	private static SensorManager sensorManager=null;
	private static List sensorList=null;
	static Context context=null;
	private static String sourceText;
	
	private static long fixedScale=1000000L;
	
	private static String currentName=null;
	private static int lineNumber=0, callDepth=0, blockDepth=0;
	
	static VariableStore memory=null;
	
	static VariableAccessor activeCallback=null;
	
	static String basePath2="", subDir="", includeDir=null;
	
	private static int lineCount=0, lineIndex=0, charPos=0;
	private static int currentToken=0;
	
	private static int screenMode=0;
	
	static VariableAccessor currentTask=null;
	private static boolean autoRefresh=true;
	
	static boolean fullScreen=false;
	static boolean browserMode=false;
	
	private static BasicWebView webView=null;
	private static BasicWebViewClient graphics=null;
	private static WebChromeClientImpl canvas=null;

	private Engine engine;
	private static boolean engineRunning=false;
	
	private static boolean locationReady=false;
	private static LocationManager locationManager=null;
	private static boolean gpsActive=false;
	private static int gpsState=0;
	
	private static TextToSpeech speechEngine=null;
	
	static Resources resources=null;
	static String dialogMessage=null;
	static boolean dialogCancelable=false;
	static String dialogMessage2=null;
	static EditText inputField=null;
	private static String[] menuItems={"Edit","Restart","Exit"};
	private static VariableAccessor lastVar=null;
	private static boolean breakFlag2=false;
	
	String bigTextI;
	String bigTextJ;
	boolean flagSet;
	int pendingCount;
	
	private int seekVideo(){
		expect(10123);
		int position=(int)parseComparison();
		if(!hasError() && screenMode==5){
			VideoView view=(VideoView)findViewById(R.id.vvVideo);
			try{ view.seekTo(position); }
			catch(Exception ex){}
		}
		return -2;
	}
	
	private int pauseVideo(){
		expect(10124);
		if(!hasError() && screenMode==5){
			VideoView view=(VideoView)findViewById(R.id.vvVideo);
			try{ view.pause(); }
			catch(Exception ex){}
		}
		return -2;
	}
	
	private int resumeVideo(){
		expect(10125);
		if(!hasError() && screenMode==5){
			VideoView view=(VideoView)findViewById(R.id.vvVideo);
			try{ view.start(); }
			catch(Exception ex){}
		}
		return -2;
	}
	
	private int stopVideoStatement(){
		expect(10126);
		if(!hasError()) stopVideo();
		return -2;
	}
	
	// stop playback and return to the text screen
	private void stopVideo(){
		if(screenMode==5){
			VideoView view=(VideoView)findViewById(R.id.vvVideo);
			try{ view.stopPlayback(); }
			catch(Exception ex){}
			showTextScreen();
		}
	}
	
	// open the file in the editor, trying the full app first and then the trial app
	void openEditor(String fileName,int line){
		try{
			Intent intent=new Intent("android.intent.action.EDIT");
			intent.setClassName("com.velritix.basic","com.velritix.basic.Edit");
			intent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6",fileName);
			if(line>0) intent.putExtra("com.velritix.Basic.Edit.LINENUMBER",line);
			startActivity(intent);
		}catch(Exception ex){
			try{
				Intent intent=new Intent("android.intent.action.EDIT");
				intent.setClassName("com.velritix.basictrial","com.velritix.basictrial.Edit");
				intent.putExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6",fileName);
				if(line>0) intent.putExtra("com.velritix.Basic.Edit.LINENUMBER",line);
				startActivity(intent);
			}catch(Exception ex2){}
		}
	}
	
	private static boolean isIdentifierChar2(char ch){
		return isLetter(ch)||ch=='_';
	}
	
	// hand a number to the pending callback, if any
	static boolean runNumberCallback(double value){
		if(currentTask==null) return false;
		currentTask.setDouble(value);
		currentTask=null;
		return true;
	}
	
	final boolean hasDisplayScaler(){
		return engineRunning && engine!=null;
	}
	
	private static double unscaleX(double x){
		if(fullScreen) x/=GraphicsView.getRelScaleX();
		else if(engineRunning) x=x/Engine.screenWidth*Engine.gameWidth;
		return x;
	}
	
	// set include dir only for a .bas path
	private static void setSourceIfBas(String path){
		includeDir=null;
		if(FileHelper.getExtension(path).equalsIgnoreCase("bas"))
			includeDir=path;
	}
	
	private static double unscaleY(double y){
		if(fullScreen) y/=GraphicsView.getRelScaleY();
		else if(engineRunning) y=y/Engine.screenHeight*Engine.gameHeight;
		return y;
	}
	
	private static boolean isBlankChar(char ch){
		return ch<=' '||(breakFlag2&&ch>126);
	}
	
	// hand a string to the pending callback, if any
	static boolean runStringCallback(String value){
		if(currentTask==null) return false;
		currentTask.setString(value);
		currentTask=null;
		return true;
	}
	
	private static char mapKeyCode(char code){
		switch(code){
		case 1004: return 1006;
		case 1005: return 1007;
		default: return 0;
		}
	}
	
	private static double toRadiansIfNeeded(double angle){
		if(autoRefresh) return angle;
		return Math.toRadians(angle);
	}
	
	// hand a string to the second pending callback, if any
	private static boolean runStringCallbackTwo(String value){
		if(lastVar==null) return false;
		lastVar.setString(value);
		lastVar=null;
		return true;
	}
	
	private static double toDegreesIfNeeded(double angle){
		if(autoRefresh) return angle;
		return Math.toDegrees(angle);
	}
	
	private static boolean setArgIndex(int index){
		lineIndex=index;
		charPos=0;
		return lineIndex>=0 && lineIndex<lineCount;
	}
	
	private static String[] splitCsv(String line){
		if(line.length()<=0) return(new String[]{""});
		int count=DelimitedText.countFields(line,',');
		String[] parts=new String[count];
		for(int i=0;i<count;i++)
			parts[i]=DelimitedText.getField(line,i,',');
		return parts;
	}
	
	// iterative factorial
	private static double factorial(double n){
		double result=1.0;
		if(n>1000.0) n=1000.0;
		for(double f=1.0;f<=n;f++) result*=f;
		return result;
	}
	
	// parse comma-separated file names to a list of file URIs
	private static ArrayList toFileUris(String csv){
		ArrayList list=new ArrayList();
		if(csv.length()>0){
			int n=DelimitedText.countFields(csv,',');
			for(int i=0;i<n;i++){
				try{ list.add(Uri.parse("file://"+FileHelper.normalizePath(basePath2+"/"+subDir+"/"+DelimitedText.getField(csv,i,',')) )); }
				catch(Exception ex){}
			}
		}
		return list;
	}
	
	// activate listeners for the supported sensors
	private void registerSensors(){
		if(locationReady || sensorManager==null || sensorList==null) return;
		int n=sensorList.size();
		for(int i=0;i<n;i++){
			if(isSensorTypeSupported(((Sensor)(sensorList.get(i))).getType()))
				sensorManager.registerListener(this,(Sensor)(sensorList.get(i)),SensorManager.SENSOR_DELAY_FASTEST);
		}
		locationReady=true;
	}
	
	// stop sensor listeners
	private void unregisterSensors(){
		if(locationReady && sensorManager!=null && sensorList!=null){
			int n=sensorList.size();
			for(int i=0;i<n;i++){
				if(isSensorTypeSupported(((Sensor)(sensorList.get(i))).getType()))
					sensorManager.unregisterListener(this,(Sensor)(sensorList.get(i)));
			}
		}
		locationReady=false;
	}
	
	// stop location updates
	private void stopLocation(){
		if(gpsActive){
			if(locationManager!=null) locationManager.removeUpdates(this);
			gpsActive=false;
		}
		gpsState=0;
	}
	
	// pick the most accurate last known location across all providers
	private static Location bestLastLocation(){
		Location bestLoc=null;
		float bestAccuracy=Float.MAX_VALUE;
		long bestTs=Long.MAX_VALUE;
		
		List<String> providers=locationManager.getAllProviders();
		for(String p:providers){
			Location loc=locationManager.getLastKnownLocation(p);
			if(loc==null) continue;
			float acc=loc.getAccuracy();
			long ts=loc.getTime();
			if(ts>250L && acc<bestAccuracy){
				bestLoc=loc; bestAccuracy=acc; bestTs=ts;
			}else if(ts<250L && bestAccuracy==Float.MAX_VALUE && ts>bestTs){
				bestLoc=loc; bestTs=ts;
			}
		}
		return bestLoc;
	}
	
	private int copyToClipboard(){
		expect(10149);
		String text=evalString();
		if(hasError()) return -2;
		ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		if(cm!=null) cm.setText(text);
		return -2;
	}
	
	private double fileSize(){
		expect(20112);
		expect('(');
		String name=evalString();
		expect(')');
		if(hasError()) return 0.0;
		return FileHelper.getSize(FileHelper.normalizePath(basePath2+"/"+subDir+"/"+name));
	}
	
	private double fileModified(){
		expect(20113);
		expect('(');
		String name=evalString();
		expect(')');
		if(hasError()) return 0.0;
		return (double)FileHelper.lastModified(FileHelper.normalizePath(basePath2+"/"+subDir+"/"+name));
	}
	
	private double setFileTime(){
		expect(20114);
		expect('(');
		String name=evalString();
		expect(',');
		long timestamp=toLongChecked(parseComparison());
		expect(')');
		if(hasError()) return 0.0;
		return FileHelper.setLastModified(FileHelper.normalizePath(basePath2+"/"+subDir+"/"+name),timestamp)?1.0:0.0;
	}
	
	// try parsing number (tries comma as decimal separator as fallback)
	private static double parseNumber(String s){
		try{ return Double.parseDouble(s); }
		catch(NumberFormatException ex){
			try{ return Double.parseDouble(s.replace(',', '.')); }
			catch(NumberFormatException ex2){ return 0.0; }
		}
	}
	
	private static ObjectHandle emptyResult(){
		expect(50006);
		expect('(');
		expect(')');
		return new ObjectHandle(1);
	}
	
	// parse up to the given number of comma-separated targets; -2 when a comma is missing
	private int parseArgs(int expectedCount){
		int tok=-4;
		while(expectedCount>0){
			tok=resolveLineTarget();
			if(--expectedCount<=0) continue;
			if(currentToken!=44) return -2;
			expect(44);
		}
		return tok;
	}
	
	// remove trailing zeros from decimal number string
	private static String trimTrailingZeros(String s){
		if(s.length()<2) return s;
		String suffix="";
		int ePos=s.indexOf(101);
		if(ePos==-1) ePos=s.indexOf(69);
		if(ePos>1){
			suffix=s.substring(ePos);
			s=s.substring(0,ePos-1);
		}
		int last=s.length()-1;
		while(last>0&&s.charAt(last)==48) last--;
		if(last>0){
			if(s.charAt(last)==46||s.charAt(last)==44) last--;
			s=s.substring(0,last+1);
		}
		return s+suffix;
	}
	
	private String readFileText(){
		expect(30081);
		expect('(');
		String path=evalString();
		expect(')');
		if(hasError()) return "";
		return NetUtil.getCookie2(this,path);
	}
	
	private int saveFileText(){
		expect(10085);
		String name=evalString();
		expect(',');
		String content=evalString();
		if(hasError()) return -2;
		NetUtil.setCookie2(this,name,content);
		return -2;
	}
	
	// start the download task on a background thread
	private int startDownload(){
		expect(20077);
		if(currentToken==40) expect('(');
		bigTextI = evalString();
		expect(',');
		bigTextJ = FileHelper.normalizePath(basePath2+"/"+subDir+"/"+evalString());
		flagSet=false;
		if(currentToken==44){
			expect(',');
			int flag=toIntChecked(parseComparison());
			if(flag!=0) flagSet=true;
		}
		if(currentToken==41) expect(')');
		if(!hasError()){
			Thread t=new Thread(new DownloadFileTask(this));
			t.start();
			return -3;
		}
		return -4;
	}
	
	private static String getStoragePath(){
		expect(30087);
		expect('(');
		expect(')');
		return NetUtil.localIpAddress();
	}
	
	private double getStorageSize(){
		expect(20073);
		expect('(');
		String host=evalString();
		expect(')');
		return NetUtil.pingTime(context,host);
	}
	
	private static boolean isSensorTypeSupported(int type){
		switch(type){
		case 1: return true;
		case 2: return true;
		case 3: return true;
		case 4: return true;
		case 5: return true;
		case 6: return true;
		case 7: return true;
		case 8: return true;
		case 13: return true;
		default: return false;
		}
	}
	
	// check that the current TTS language is available
	private static double setDefaultLanguage(){
		expect(20039);
		expect('(');
		expect(')');
		if(speechEngine!=null){
			Locale loc=speechEngine.getLanguage();
			int r=speechEngine.setLanguage(loc);
			if(r!=-2 && r!=-1) return 1.0;
		}
		return 0.0;
	}
	
	// check if TTS is currently speaking
	private static double isSpeaking(){
		expect(20040);
		expect('(');
		expect(')');
		if(speechEngine!=null && speechEngine.isSpeaking()) return 1.0;
		return 0.0;
	}
	
	// speak text using TTS engine
	private int speakText(){
		expect(10091);
		String text=evalString();
		if(speechEngine==null){
			if(!Settings.isTextToSpeechEnabled(getBaseContext()))
				Toast.makeText(this,resources.getString(R.string.text_to_speech_disabled_in_settings),1).show();
			else
				Toast.makeText(this,text,1).show();
		} else {
			speechEngine.speak(text,TextToSpeech.QUEUE_FLUSH,null);
		}
		return -2;
	}
	
	private double setLanguage(){
		expect(20041);
		expect('(');
		String lang=evalString();
		expect(')');
		if(speechEngine!=null){
			int r=0;
			if(lang.equalsIgnoreCase("english")) r=speechEngine.setLanguage(Locale.ENGLISH);
			else if(lang.equalsIgnoreCase("french")) r=speechEngine.setLanguage(Locale.FRENCH);
			else if(lang.equalsIgnoreCase("german")) r=speechEngine.setLanguage(Locale.GERMAN);
			else if(lang.equalsIgnoreCase("italian")) r=speechEngine.setLanguage(Locale.ITALIAN);
			else if(lang.equalsIgnoreCase("spanish")) r=speechEngine.setLanguage(new Locale("es"));
			else r=speechEngine.setLanguage(new Locale(lang));
			if(r!=-2 && r!=-1) return 1.0;
		}
		return 0.0;
	}
	
	// open a YouTube video by its id
	private int openYoutube(){
		expect(10097);
		String url=evalString();
		if(hasError()) return -2;
		try{
			startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube://"+url)),42420006);
			return -3;
		}catch(Exception ex){
			Toast.makeText(context,resources.getString(R.string.youtube_app_not_installed),1).show();
		}
		return -2;
	}
	
	private static int parseComparison2(){
		switch(currentToken){
		case 60:
			expect('<');
			if(currentToken==61){ expect('='); return 4; }
			if(currentToken==62){ expect('>'); return 2; }
			return 3;
		case 61:
			expect('=');
			return 1;
		case 62:
			expect('>');
			if(currentToken==61){ expect('='); return 6; }
			return 5;
		default: return 7;
		}
	}
	
	private double getScreenWidth2(){
		expect(20089);
		expect('(');
		expect(')');
		double w=getWindowManager().getDefaultDisplay().getWidth();
		if(fullScreen){
			double scale=GraphicsView.getRelScaleX();
			return (int)((w/scale)+0.5);
		}
		return w;
	}
	
	private static String getExternalPath(){
		expect(30084);
		expect('(');
		expect(')');
		return NetUtil.takeLastError();
	}
	
	// initialize and display the web browser screen
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(){
		fullScreen=false;
		closeWindow();
		webView=new BasicWebView(this,this);
		setContentView(webView);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new TouchListener(this));
		graphics=new BasicWebViewClient(this);
		webView.setWebViewClient(graphics);
		webView.setDownloadListener(new DownloadStartListener(this));
		canvas=new WebChromeClientImpl(this, (byte)0);
		webView.setWebChromeClient(canvas);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.argb(0, 0, 0, 255));
		WebSettings ws=webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new FormDataInterface(this),"Velritix_Intercept");
		ws.setSupportMultipleWindows(false);
		ws.setSupportZoom(false);
		ws.setSaveFormData(true);
		ws.setDomStorageEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		browserMode=true;
		webView.reloadLastUrl();
	}
	
	private String encodeText(){
		expect(30085);
		expect('(');
		String text=evalString();
		expect(')');
		return UrlCodec.encode(text);
	}
	
	private String decodeText(){
		expect(30086);
		expect('(');
		String text=evalString();
		expect(')');
		return UrlCodec.decode(text);
	}
	
	// create a number entry and assign it at the index
	private static BoolHeader getStoredNumber(int idx){
		BoolHeader val=new BoolHeader(false,0.0);
		memory.assignEntry(idx,val);
		return val;
	}
	
	// validate filename: no empty, no ".."
	private static boolean isSafePath(String name){
		return name.length()>0 && !name.contains("..");
	}
	
	// repeat text N times
	private String repeatString(){
		expect(30008);
		expect('(');
		String text=evalString();
		expect(',');
		int times=toIntChecked(parseComparison());
		expect(')');
		if(text==null) return null;
		String result="";
		for(int i=0;i<times;i++) result+=text;
		return result;
	}
	
	// convert a number to a binary string via its hex digits
	private String toBinaryFromHex(){
		expect(30013);
		expect('(');
		double num=parseComparison();
		expect(')');
		if(num==0.0) return "0";
		String hex=String.format("%X", (long)num);
		String result="";
		for(int i=0;i<hex.length();i++){
			char ch=hex.charAt(i);
			switch(ch){
				case '0': result+="0000"; break;
				case '1': result+="0001"; break;
				case '2': result+="0010"; break;
				case '3': result+="0011"; break;
				case '4': result+="0100"; break;
				case '5': result+="0101"; break;
				case '6': result+="0110"; break;
				case '7': result+="0111"; break;
				case '8': result+="1000"; break;
				case '9': result+="1001"; break;
				case 'a': case 'A': result+="1010"; break;
				case 'b': case 'B': result+="1011"; break;
				case 'c': case 'C': result+="1100"; break;
				case 'd': case 'D': result+="1101"; break;
				case 'e': case 'E': result+="1110"; break;
				case 'f': case 'F': result+="1111"; break;
				default: return "TOKEN_NOT_FOUND";
			}
		}
		return result;
	}
	
	// format number with pattern
	private String formatNumber(){
		expect(30018);
		expect('(');
		double num=parseComparison();
		expect(',');
		String pattern=evalString();
		expect(')');
		if(hasError()) return null;
		DecimalFormat df;
		try{
			df=new DecimalFormat(pattern);
		}catch(IllegalArgumentException ex){
			return "Invalid Format";
		}
		return df.format(num);
	}
	
	private static double getFreeMemory(){
		expect(20033);
		expect('(');
		expect(')');
		return (double)Runtime.getRuntime().freeMemory();
	}
	
	private double getScreenHeight2(){
		expect(20090);
		expect('(');
		expect(')');
		double h=getWindowManager().getDefaultDisplay().getHeight();
		if(fullScreen){
			double scale=GraphicsView.getRelScaleY();
			return (int)((h/scale)+0.5);
		}
		return h;
	}
	
	private double parseDate(){
		expect(20032);
		expect('(');
		String dateStr=evalString();
		expect(')');
		try{ return Date.parse(dateStr); }
		catch(Exception ex){ return -1.0; }
	}
	
	// check if string is a valid number
	private double isNumeric(){
		expect(20036);
		expect('(');
		String text=evalString();
		expect(')');
		try{ Double.parseDouble(text); return 1.0; }
		catch(NumberFormatException ex){
			try{ Double.parseDouble(text.replace(',', '.')); return 1.0; }
			catch(NumberFormatException ex2){ return 0.0; }
		}
	}
	
	// ternary: condition?trueBranch:falseBranch
	private double conditional(){
		expect(20078);
		expect('(');
		double cond=parseComparison();
		expect('?');
		if(cond!=0.0){
			double result=parseComparison();
			expect(':');
			runUntil(41);
			expect(')');
			return result;
		}
		runUntil(':');
		expect(':');
		double result=parseComparison();
		expect(')');
		return result;
	}
	
	// find substring position (1-based) from a 1-based start
	private double findSubstring(){
		expect(20091);
		expect('(');
		String haystack=evalString();
		expect(',');
		String needle=evalString();
		expect(',');
		int start=toIntChecked(parseComparison())-1;
		expect(')');
		if(haystack==null||needle==null||start<0||start>=haystack.length()) return 0;
		int idx=haystack.substring(start,haystack.length()).indexOf(needle);
		if(idx<0) return 0;
		return (double)(idx+start+1);
	}
	
	private double parseDecimal(){
		expect(20082);
		expect('(');
		String s=evalString();
		expect(')');
		if(s.length()<=0) return 0.0;
		return parseNumber(s);
	}
	
	private double parseBinary(){
		expect(20083);
		expect('(');
		String s=evalString();
		expect(')');
		if(s.length()>0){
			try{ return (double)Long.parseLong(s,2); }
			catch(Exception ex){}
		}
		return 0.0;
	}
	
	private double parseOctal(){
		expect(20084);
		expect('(');
		String s=evalString();
		expect(')');
		if(s.length()>0){
			try{ return (double)Long.parseLong(s,8); }
			catch(Exception ex){}
		}
		return 0.0;
	}
	
	public static class FormDataInterface {
		final Run runner;

		public FormDataInterface(Run runner) {
			this.runner = runner;
		}

		@JavascriptInterface
		public void processFormData(String varname, String formname, String data) {
			// Continues the program only while it is running and the pending form data has been
			// accepted.
			if (Run.running && Run.fulfillPendingFiles(varname, formname, data))
				Run.scheduleRefresh(this.runner);
		}
	}
	
}
