/*
 * Turns BASIC-style source text into numeric tokens, finds a given program line across included
 * files, and hands widget work and input results back to the Android activity. The keyword
 * matchers all read the shared cursor made of programLines, lineIndex and charPos. Each moves
 * charPos past the keyword it accepts and returns that keyword's token code, or returns 999 when
 * nothing matches. Widget operations are wrapped in task objects and posted to mainHandler, but
 * only while a program is running. scanFileForLine walks the source file and its includes,
 * counting program lines, and leaves its hit in counter, foundLine and foundFile. Smaller helpers
 * round results, format dates and pass values to the pending callback.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.TextLabel;
import com.velritix.basiccore.session.Sprite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Most state is static, so the tokenizer, the line finder and the post helpers share one cursor
 * and one set of run flags for the whole process; only the handlers, the refresh task and the
 * receiver belong to an activity instance.
 */
public class Run extends Activity implements SensorEventListener, LocationListener,
TextToSpeech.OnInitListener, View.OnClickListener {

	static Context context = null;
	
    static SocketConnection[] labels = null;
    static FtpClient[] arrayVars = null;
    static BluetoothConnection[] statements = null;
    static UsbSerialPort[] streams = null;

    
    private static int errorCode = 0;
    
    
    /**
     * Read through the static field; these static slots are initialised to null and nothing shown
     * sets them.
     */
    static VariableStore memory = null;
    

	/**
	 *  Fallback directory for include files
	 */
	private static String basePath;
        
	static String basePath2 = "" ;

	static String subDir = ""; 
		
	/**
	 * When set, include files are resolved against this path's parent directory instead of the
	 * parent of sourcePath.
	 */
	static String includeDir = null;
	
	private static String sourcePath = null; 

	/**
	 * The lines the tokenizer reads from; programLines[lineIndex].text is the current line, and
	 * charPos indexes into it.
	 */
	private static ProgramLine[] programLines = null;

	/**
	 * lineIndex and charPos together form the scan cursor; every matcher reads it, and only a
	 * successful match moves charPos.
	 */
	private static int lineIndex = 0;
	private static int charPos = 0;

	/**
	 * Receives the value that dispatchValue delivers; its numeric or string type decides which
	 * callback runs.
	 */
	static VariableAccessor currentTask = null;
	
	private static boolean forceSignFlag = false;
	
	/**
	 * When false, roundValue returns numbers unchanged.
	 */
	private static boolean autoScroll = true; 
	
	/**
	 * Gates every widget post, scheduleRefresh, and the resumption of runLoop in dispatchValue.
	 */
	static boolean running = false;
	
	/**
	 * setAborted sets this flag.
	 */
	private static boolean paused2 = false;

	private static boolean dirtyFlag = false;

	private static int delayCounter = 0;
	
	static boolean debugMode = false;

	private static long nextStatusTime = 0;
	
	static long pauseMillis = 0;

	/**
	 * leftTask and loadCallback are the two variables setAxisValues writes; it writes nothing
	 * unless both are set.
	 */
	private static VariableAccessor leftTask = null;
  private static VariableAccessor loadCallback = null;
	
	static boolean exitRequested = false;

  /**
   * Used by scaleFromLog: 10^(logScale*y) equals 4444.4443359375^y.
   */
  private static final float logScale = (float) ( Math.log10(4444.4443359375) );

	
  /**
   * Current nesting depth of scanFileForLine while it follows INCLUDE lines; past 50 the scan
   * stops with an error.
   */
  private static int includeDepth = 0;
  /**
   * counter, foundLine and foundFile are the results of scanFileForLine: the 0-based physical line
   * index inside the file that held the match, the normalised text of that line, and that file's
   * path.
   */
  static int counter = 0;
  private static String foundLine = "";
  static String foundFile = null;

	PendingIntent pendingIntent;
	
	/**
	 * Every widget task from the post helpers runs through this handler, so it executes on the
	 * thread that created the activity.
	 */
	final Handler mainHandler = new Handler();
	
	int pendingCount = 0;

	/**
	 * Dedicated to postRunnable, so scheduleRefresh can remove pending refreshes without touching
	 * widget tasks on mainHandler.
	 */
	final Handler uiHandler = new Handler();

	final Runnable postRunnable = new ScrollToEndTask(this);
	
	private BroadcastReceiver receiver = null;
	
	
  /**
   * Matches a keyword starting with F at the current position; returns its token or 999.
   */
  private static int matchFKeyword() {
	      	// Matching ignores case through regionMatches(true, ...). A keyword without a trailing
	      	// $ is accepted only when isIdentifierChar3 is false for the character after it, read
	      	// through charAtSafe, so a longer name that merely begins with the keyword is not
	      	// taken.
	      	if (programLines[lineIndex].text.regionMatches(true, charPos, "FALSE", 0, 5)
	            && !isIdentifierChar3(charAtSafe(charPos + 5))) {
	          charPos += 5;
	          return 20243;
	        }
	      	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FOR", 0, 3)
	            && !isIdentifierChar3(charAtSafe(charPos + 3))) {
	          charPos += 3;
	          return 10020;
	        } 
	      	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FIXDECIMAL", 0, 10)
	            && !isIdentifierChar3(charAtSafe(charPos + 10))) {
	          charPos += 10;
	          return 10106;
	        } 
	      	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FORMAT$", 0, 7)) {
	          charPos += 7;
	          return 30018;
	        } 
	      	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FORMATTIME$", 0, 11)) {
	          charPos += 11;
	          return 30017;
	        } 
	      	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FLOOR", 0, 5)
	            && !isIdentifierChar3(charAtSafe(charPos + 5))) {
	          charPos += 5;
	          return 20023;
	        } 
	      	
 	      else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTP", 0, 3)) {	 	      	
		 	  	// FTP is a shared prefix, so the specific FTP names are tried only inside this
		 	  	// branch. A line that starts with FTP but matches none of them falls through to
		 	  	// 999.
		 	  	if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPOPEN", 0, 7) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 7))) {
		 	  		charPos += 7;
		 	  		return 10076;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPCLOSE", 0, 8)
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 8))) {
		 	  		charPos += 8;
		 	  		return 10077;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPGETSTATE", 0, 11)
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 11))) {
		 	  		charPos += 11;
		 	  		return 20076;
		 	  	}	  
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPGETERROR$", 0, 12)) {
		 	  			charPos += 12;
		 	  			return 30078;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPGETREPLY$", 0, 12)) {
		 	  			charPos += 12;
		 	  			return 30079;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPCHDIR", 0, 8) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 8))) {
		 	  		charPos += 8;
		 	  		return 10078;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPGETDIR$", 0, 10)) {
		 	  		charPos += 10;
		 	  		return 30080;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPDIR$", 0, 7)) {
		 	  		charPos += 7;
		 	  		return 45004;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPDIRFULL$", 0, 11)) {
		 	  		charPos += 11;
		 	  		return 45005;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPMKDIR", 0, 8) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 8))) {
		 	  		charPos += 8;
		 	  		return 10083;
		 	  	}    	      
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPRMDIR", 0, 8) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 8))) {
		 	  		charPos += 8;
		 	  		return 10084;
		 	  	}    	      
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPGET", 0, 6) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 6))) {
		 	  		charPos += 6;
		 	  		return 10079;
		 	  	}    	      
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPPUT", 0, 6) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 6))) {
		 	  		charPos += 6;
		 	  		return 10080;
		 	  	}    	      
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPRENAME", 0, 9) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 9))) {
		 	  		charPos += 9;
		 	  		return 10081;
		 	  	}    	      
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPDELETE", 0, 9) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 9))) {
		 	  		charPos += 9;
		 	  		return 10082;
		 	  	}    	      
		 	  	
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPCMD$", 0, 7)) {
		 	  		charPos += 7;
		 	  		setError(R.string.ERR_OBSOLETE_FUNCTION, null);
		 	  		return 45006;
		 	  	}
		 	  	else if (programLines[lineIndex].text.regionMatches(true, charPos, "FTPCMD", 0, 6) 
		 	  			&& !isIdentifierChar3(charAtSafe(charPos + 6))) {
		 	  		charPos += 6;
		 	  		return 10156;
		 	  	}
	      }
    // Every path that moves charPos returns a token, so a 999 result leaves the cursor where it
    // was for the caller's next attempt.
    return 999;
  }

  /**
   * Matches a keyword starting with H at the current position; returns its token or 999.
   */
  private static int matchHKeyword() {
	      if (programLines[lineIndex].text.regionMatches(true, charPos, "HYPOT", 0, 5) && !isIdentifierChar3(charAtSafe(charPos + 5))) {
	        charPos += 5;
	        return 20013;
	      } else 
            if (programLines[lineIndex].text.regionMatches(true, charPos, "HEX$", 0, 4)) {
          charPos += 4;
          return 30016;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HEXDEC", 0, 6)
            && !isIdentifierChar3(charAtSafe(charPos + 6))) {
          charPos += 6;
          return 20085;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HIDESKB", 0, 7)
            && !isIdentifierChar3(charAtSafe(charPos + 7))) {
          charPos += 7;
          return 10030;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTTP", 0, 4)) {
          if (programLines[lineIndex].text.regionMatches(true, charPos, "HTTPGETCOOKIE$", 0, 14)) {
            charPos += 14;
            return 30081;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos,
              "HTTPSETCOOKIE", 0, 13)
              && !isIdentifierChar3(charAtSafe(charPos + 13))) {
            charPos += 13;
            return 10085;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos,
              "HTTPDOWNLOAD", 0, 12)
              && !isIdentifierChar3(charAtSafe(charPos + 12))) {
            charPos += 12;
            return 20077;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTTPGET$", 0, 8)) {
            charPos += 8;
            setError(R.string.ERR_OBSOLETE_FUNCTION, null);
            return 30082;
          } else if (programLines[lineIndex].text
              .regionMatches(true, charPos, "HTTPPOST$", 0, 9)) {
            charPos += 9;
            setError(R.string.ERR_OBSOLETE_FUNCTION, null);
            return 30083;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTTPGET", 0, 7)
              && !isIdentifierChar3(charAtSafe(charPos + 7))) {
            charPos += 7;
            return 10157;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTTPPOST", 0, 8)
              && !isIdentifierChar3(charAtSafe(charPos + 8))) {
            charPos += 8;
            return 10158;
          }   else if (programLines[lineIndex].text.regionMatches(true, charPos,
              "HTTPGETERROR$", 0, 13)) {          
            charPos += 13;
            return 30084;
          } 
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTML", 0, 4)) {

          if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLBROWSER", 0, 11)
              && !isIdentifierChar3(charAtSafe(charPos + 11))) {
            charPos += 11;
            return 10086;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLLOADDATA",
              0, 12)
              && !isIdentifierChar3(charAtSafe(charPos + 12))) {
            charPos += 12;
            return 10087;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLLOADFILE",
              0, 12)
              && !isIdentifierChar3(charAtSafe(charPos + 12))) {
            charPos += 12;
            return 10088;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLLOADURL",
              0, 11)
              && !isIdentifierChar3(charAtSafe(charPos + 11))) {
            charPos += 11;
            return 10089;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLINPUT", 0, 9)
              && !isIdentifierChar3(charAtSafe(charPos + 9))) {
            charPos += 9;
            return 10090;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLESCAPE$", 0, 11)) {
            charPos += 11;
            return 30085;
          } else if (programLines[lineIndex].text.regionMatches(true, charPos, "HTMLUNESCAPE$", 0, 13)) {
            charPos += 13;
            return 30086;
          } 
        }
    // Reached when no H keyword matched; charPos is unchanged.
    return 999;
  }

  /**
   * Matches a keyword starting with T at the current position; returns its token or 999.
   */
	private static int matchTKeyword() {
      if (programLines[lineIndex].text.regionMatches(true, charPos, "TRUE", 0, 4)
          && !isIdentifierChar3(charAtSafe(charPos + 4))) {
        charPos += 4;
        return 20242;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "THEN", 0, 4)
          && !isIdentifierChar3(charAtSafe(charPos + 4))) {
        charPos += 4;
        return 1025;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TO", 0, 2)
          && !isIdentifierChar3(charAtSafe(charPos + 2))) {
        charPos += 2;
        return 1020;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TRIANGLE", 0, 8)
          && !isIdentifierChar3(charAtSafe(charPos + 8))) {
        charPos += 8;
        return 10137;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TRIM$", 0, 5)) {
        charPos += 5;
        return 30011;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TRIMLEFT$", 0, 9)) {
        charPos += 9;
        return 30094;
      } else if (programLines[lineIndex].text
          .regionMatches(true, charPos, "TRIMRIGHT$", 0, 10)) {
        charPos += 10;
        return 30095;  
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TAN", 0, 3)
          && !isIdentifierChar3(charAtSafe(charPos + 3))) {
        charPos += 3;
        return 20006;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TIME", 0, 4)
          && !isIdentifierChar3(charAtSafe(charPos + 4))) {
        charPos += 4;
        return 20031;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TOUCHEVENT", 0, 10)
          && !isIdentifierChar3(charAtSafe(charPos + 10))) {
        charPos += 10;
        return 10101;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TOUCH", 0, 5)
          && !isIdentifierChar3(charAtSafe(charPos + 5))) {
        charPos += 5;
        return 10100;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TAKEPHOTO", 0, 9)
          && !isIdentifierChar3(charAtSafe(charPos + 9))) {
        charPos += 9;
        return 10093;
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TAKEPHOTOAUTO", 0,
          13)
          && !isIdentifierChar3(charAtSafe(charPos + 13))) {
        charPos += 13;
        return 10094;
 
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXT", 0, 4)) {
        if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTALIGN", 0, 9)
            && !isIdentifierChar3(charAtSafe(charPos + 9))) {
          charPos += 9;
          return 10111;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTCOLORARGBA",
            0, 14)
            && !isIdentifierChar3(charAtSafe(charPos + 14))) {
          charPos += 14;
          return 10115;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTCOLORRGBA",
            0, 13)
            && !isIdentifierChar3(charAtSafe(charPos + 13))) {
          charPos += 13;
          return 10114;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTCOLORA", 0,
            10)
            && !isIdentifierChar3(charAtSafe(charPos + 10))) {
          charPos += 10;
          return 10113;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTCOLOR", 0,
            9)
            && !isIdentifierChar3(charAtSafe(charPos + 9))) {
          charPos += 9;
          return 10112;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTSIZE", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10108;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTMONO", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10109;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TEXTWRAP", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10110;
        }
        
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCP", 0, 3)) {
        if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPOPEN", 0, 7)
            && !isIdentifierChar3(charAtSafe(charPos + 7))) {
          charPos += 7;
          return 10071;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPCLOSE", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10072;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREAD$", 0, 8)) {
          charPos += 8;
          setError(R.string.ERR_OBSOLETE_FUNCTION, null);
          return 30075;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREADLN$", 0, 10)) {
          charPos += 10;
          setError(R.string.ERR_OBSOLETE_FUNCTION, null);
          return 30076;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREADUTF$", 0, 11)) {
          charPos += 11;
          setError(R.string.ERR_OBSOLETE_FUNCTION, null);
          return 30077;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREAD", 0, 7)
            && !isIdentifierChar3(charAtSafe(charPos + 7))) {
          charPos += 7;
          return 10152;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREADLN", 0, 9)
            && !isIdentifierChar3(charAtSafe(charPos + 9))) {
          charPos += 9;
          return 10153;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPREADUTF", 0,
            10)
            && !isIdentifierChar3(charAtSafe(charPos + 10))) {
          charPos += 10;
          return 10154;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPWRITE", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10073;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPWRITELN", 0,
            10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
          charPos += 10;
          return 10074;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPWRITEUTF", 0,
            11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
          charPos += 11;
          return 10075;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPGETSTATE", 0,
            11) && !isIdentifierChar3(charAtSafe(charPos + 11))) {
          charPos += 11;
          return 20074;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPGETERROR$", 0,
            12)) {
          charPos += 12;
          return 30073;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPGETADDR$", 0,
            11)) {
          charPos += 11;
          return 30074;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TCPGETSIZE", 0,
            10) && !isIdentifierChar3(charAtSafe(charPos + 10))) {
          charPos += 10;
          return 20075;
        }
      } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TTS", 0, 3)) {
      	if (programLines[lineIndex].text.regionMatches(true, charPos, "TTSSPEAK", 0, 8)
            && !isIdentifierChar3(charAtSafe(charPos + 8))) {
          charPos += 8;
          return 10091;
        } else if (programLines[lineIndex].text.regionMatches(true, charPos, "TTSSETLANGUAGE", 0, 14)
            && !isIdentifierChar3(charAtSafe(charPos + 14))) {
          charPos += 14;
          return 20041;
        }
      } 
        // No T keyword matched, and the cursor is unchanged.
        return 999;
	}

  // The following post widget work to the UI thread, only while a program runs and the UI is ready.

  static boolean postWidgetGeometry(Run run, PhysicsSprite widget, int value1, int value2, double amount1, double amount2) {
    boolean posted;
    // Returns true only when the task was actually queued. The call is skipped when the activity
    // is not active, the widget or its spareEvents is null, memory is null, or no program is running.
    // Callers get false and nothing runs.
    if (run.hasDisplayScaler() && widget != null && widget.spareEvents != null && memory != null && running) {
      run.mainHandler.post(new QuadCommandRunnable(run, widget, value1, value2, amount1, amount2));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetEvent(Run run, PhysicsSprite widget, ArrayRef args, int value) {
    boolean posted;
    // The remaining helpers follow the same pattern but require a non-null args in place of the
    // view check; postWidgetLink also needs the second widget.
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new IntCommandRunnable(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetRefresh(Run run, PhysicsSprite widget, ArrayRef args) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new CommandRunnable(run, widget, args));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetLink(Run run, PhysicsSprite widget, PhysicsSprite other, ArrayRef args) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && other != null && args != null && memory != null && running) {
      run.mainHandler.post(new ChoiceApplyDouble(run, widget, other, args));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetIndex(Run run, PhysicsSprite widget, int value, ArrayRef args) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new ChoiceApply(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetContent(Run run, PhysicsSprite widget, ArrayRef args) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new ChoiceApplySimple(run, widget, args));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetProperty(Run run, PhysicsSprite widget, ArrayRef args, int value) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new IntCommandRunnable2(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postWidgetStyle(Run run, PhysicsSprite widget, ArrayRef args, int value) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new IntCommandRunnable3(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postCompoundWidgetTask(Run run, TextLabel widget, ArrayRef args, int value) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new QCommandIntRunnable(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  static boolean postCustomWidgetTask(Run run, Sprite widget, ArrayRef args, int value) {
    boolean posted;
    if (run.hasDisplayScaler() && widget != null && args != null && memory != null && running) {
      run.mainHandler.post(new ResponseDispatcher(run, widget, args, value));
      posted = true;
    } else {
      posted = false;
    }
    return posted;
  }

  /**
   * Passes -1 as the second argument of printText for every message.
   */
  static void printMessage(Run run, String message) {
    run.printText(message, -1);
  }

  /**
   * Restarts the delayed refresh while a program runs.
   */
  static void scheduleRefresh(Run run) {
    // When no program is running the call does nothing, and any refresh already queued stays
    // queued.
    if (running) {
      // Removing the pending task before posting again keeps at most one refresh queued. Ten calls
      // 30 ms apart yield a single refresh 100 ms after the last call.
      run.uiHandler.removeCallbacks(run.postRunnable);
      run.uiHandler.postDelayed(run.postRunnable, 100L);
    }
  }
	
	public static double roundValue(double v)
  {
    // Values above about 1e15 in magnitude are returned as is, because a double that large keeps
    // almost no fractional digits. Nothing is rounded when autoScroll is false.
    if (Math.abs(v) > 9.99999999999999E14 || !autoScroll)
        return v;
    
    // The assignment turns -0.0 into +0.0, since -0.0 == 0.0 is true, so a negative zero never
    // reaches the caller.
    if( v == 0.0 )
        v = 0.0;
    else 
    {
      long x = (long) v;
      // Rounds the fractional part to 12 decimals, half away from zero; the long cast truncates
      // toward zero, hence the ±0.5. Example: 0.1+0.2 = 0.30000000000000004 gives x=0 and
      // y=300000000000, so the result is 0.3. For -2.5, x=-2 and y=-500000000000, giving -2.5
      // again.
      double y = (v>0) ? ((long)(1e12*(v-x) + 0.5)) : ((long)(1e12*(v-x) - 0.5));
      v = x + (y) / 1e12;
    }
    return v;
  }
	
	private static float scaleFromLog(float y)
  {
      // Equivalent to 2.25e-4 * 4444.4443359375^y, so y=1 gives about 1.0 and y=0.5 about 0.015.
      // An input of exactly 0 returns 0 rather than 2.25e-4.
      return (y!=0) ? (float) ( 2.25F*0.0001F*Math.pow( 10, logScale*y) ) : 0;
  }
	
	  /**
	   * Walks the source file and its includes to find program line number k.
	   * Returns -1 when found (or on read error), else the count of lines seen so far.
	   */
	  private static int scanFileForLine(String fileName, int k, int mode)
	  {
	    try {
	      File file = new java.io.File(fileName);
	      // A path that is not a regular file is not read, and the count passed in as mode is
	      // returned unchanged.
	      if( file.isFile() ) 
	      {
	        BufferedReader in = new BufferedReader(new FileReader(file), 8192);
	        int count = 0;
	        String lineStr;
	        
	        while( (lineStr = in.readLine()) != null ) 
	        {
	          lineStr = normalizeLine(lineStr);
	          // Blank lines, lines starting with a quote and lines where isRemAt holds at 0 are
	          // not program lines. They still advance count, so counter reports the physical line.
	          if( lineStr.length() > 0 && lineStr.charAt(0) != '\'' && !isRemAt(lineStr, 0) ) 
	          {
	            // mode counts program lines seen so far across all files. Once it equals k, an
	            // INCLUDE line is not expanded; it is reported as the match.
	            if( mode !=k && lineStr.regionMatches(true, 0, "INCLUDE", 0, 7) && !isIdentifierChar3(lineStr.charAt(7)) )
	            {
	              String filePath;
	              String dirPath;
	              // Include names are tried against the parent directory of includeDir, or of
	              // sourcePath when includeDir is null. When that file is missing they fall back
	              // to basePath.
	              if( includeDir == null ) 
	              {
	                dirPath = FileHelper.getParent(sourcePath);
	              } else {
	                dirPath = FileHelper.getParent(includeDir);
	              }
	              // The include name is field 1 of the line split on double quotes, so INCLUDE
	              // "lib.bas" yields lib.bas.
	              String fileToInclude = DelimitedText.getField(lineStr, 1, '"');
	              if( FileHelper.isFile2(dirPath+"/"+fileToInclude) ) {
	                filePath = dirPath +"/"+ fileToInclude;
	              } else {
	                filePath = basePath +"/"+ fileToInclude;
	              }
	              // The depth is raised before the recursive call and lowered after it returns. A
	              // chain more than 50 includes deep records error_too_many_includes and returns
	              // 0.
	              includeDepth++;
	              if( includeDepth > 50 ) 
	              {
	                setError(R.string.error_too_many_includes,lineStr);
	                in.close();
	                return 0;
	              }
	              // Passing mode down lets the included file continue the same count. Its return
	              // value is either -1 for found, or the count after that file.
	              int r = scanFileForLine(filePath, k, mode);
	              includeDepth--;
	              if( r == -1 ) 
	              {
	                in.close();
	                return -1;
	              }
	              // Example with k=2: a comment, PRINT 1 (mode 0 to 1), INCLUDE "a.bas" whose one
	              // line moves mode 1 to 2, then PRINT 2. That last line matches with counter=3.
	              mode = r;
	            } else {
	              if( mode == k ) 
	              {
	                foundLine = lineStr;
	                counter = count;
	                foundFile = fileName;
	                in.close();
	                return -1;
	              } 
	              // Only program lines that are not INCLUDE advance mode; count advances for every
	              // physical line.
	              mode++;
	            }
	          }
	          count++;
	        }
	        in.close();
	      }
	      return mode;
	    } catch( IOException e ) {
	      // A read failure also returns -1, the same value as a hit, but it leaves foundLine,
	      // counter and foundFile as they were.
	      return -1;
	    }
	  }
	@SuppressLint("SimpleDateFormat")
  private static String formatDate(long timeMs, String pattern) {
    // An illegal pattern returns "Invalid Format" before anything is formatted.
    String formattedTime = "Invalid Format";
    SimpleDateFormat sdf;
    try {
      sdf = new SimpleDateFormat(pattern);
    } catch (IllegalArgumentException iae) {
      return formattedTime;
    }
    // java.sql.Date is a java.util.Date subclass, so timeMs is treated as milliseconds since the
    // epoch.
    formattedTime = sdf.format(new Date(timeMs));
    if (formattedTime == null) {
      formattedTime = "Invalid Date";
    }
    return formattedTime;
  }
	public static void setAborted() 
  {
      // Only the paused2 flag is set here.
      paused2 = true;
  }
	
	 private static void setAxisValues(double x, double y)
	  {
        // Both variables must be set; if either is null, neither receives a value. x and y are
        // converted through unscaleX and unscaleY before storing.
        if( leftTask != null && loadCallback != null ) 
        {
          leftTask.setDouble(unscaleX(x));
          loadCallback.setDouble(unscaleY(y));
        }
	  }
	
	private void dispatchValue(double x, String s)
  {
	  // The text screen is shown before the callback runs, so anything the callback prints appears
	  // there.
	  showTextScreen();
    if( currentTask != null ) 
    {
      // A numeric task receives x and any other task receives s. The unused argument is ignored.
      if( currentTask.isNumeric() ) 
        runNumberCallback(x);
      else
        runStringCallback(s);
    }
    // The interpreter loop resumes only after the callback has received its value, and only while
    // a program is still running.
    if( running )  
      runLoop();

  }

	public static void executeCommand(int n)
  {
    // n is passed straight to setError as an error code with no detail text.
    setError(n, null);
  }
	
};
