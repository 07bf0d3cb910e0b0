/*
 * Loads a line-numbered program source into the statement array before it runs. prepareProgram
 * sizes programLines from a first count, then loadFile reads the file line by line: it normalizes
 * each line, gives it a fixed-point timestamp, records labels, follows INCLUDE lines recursively
 * and tokenizes everything else. Global declaration lines and subroutine header lines are handed
 * to parseGlobals and parseSubroutine, which register entries in the shared memory table. Parser
 * state (charPos, currentToken, lineIndex and the error fields) is static and shared, so these
 * steps must run one at a time and in this order.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
		View.OnClickListener {

	PendingIntent pendingIntent;
	int pendingCount2;
	 private boolean paused3 = false;
	static  Context context;
	
	 int pendingCount = 0 ;
	
	private static String					basePath;
	private static String        		sourceText;
	
	private long						nextLineNumber = 1L;									// the next timestamp

	/**
	 * A typed line number is multiplied by this scale, which leaves room for 999999 unnumbered
	 * statements to follow it with distinct timestamps.
	 */
	private static long					fixedScale = 1000000L;
	
	
	static VariableStore				memory = null;
	
	static VariableAccessor				activeCallback = null;
	
	static String						includeDir = null;										// if not null, where relative loads are loaded from
	
	private static String 				sourcePath = null;										// the filename of the source
	
	private static ProgramLine[]        programLines = null;									// the code in statement oriented form
	private static int					lineCount = 0;											// the number of statments in the program
	
	private static int					lineIndex = 0;											// the current pc
	private static int					charPos = 0;
	
	private static int					currentToken= 0;
	
	static int							errorCode = 0;
	static int							errorColumn = -1;
	static String						errorMessage = null;									// this is where errors tell us what went wrong
	
	private static int					backColor	= Run.colorGray; 
	
	static Resources 					resources = null;
	
	private static VariableAccessor		pendingValue = null;
	private static boolean				breakFlag2 = false;
	
	/**
	 * Nesting level of INCLUDE loads; loadFile raises it before each recursive call, lowers it
	 * afterwards, and stops past 50.
	 */
	private static int					includeDepth = 0;
	
	private static int					defaultErrorCode = R.string.runtime_error;


	// Loads the program into programLines; returns false on a compile error.

	private boolean prepareProgram() {
		// Errors raised while loading are reported as compile errors; the default only returns to
		// runtime_error on the successful path, so it stays compile_error after a failure.
		defaultErrorCode = R.string.compile_error;

		includeDepth = 0;

		lineCount = countStatements(sourcePath);
		
		if (hasError()) {
			showError(errorCode, errorColumn, errorMessage);
			return false;

		}

		if (lineCount > 0) {
			// create the statments
			try {
				// One extra slot beyond the counted statements; loadFile must then fill exactly
				// lineCount slots or loading fails.
				programLines = new ProgramLine[lineCount + 1];
			} catch (OutOfMemoryError e) {
				showErrorResource(R.string.ERR_OUTOFMEMORY);
				return false;
			}

			// Unnumbered lines at the top of the file get timestamps 1, 2, 3 and so on.
			nextLineNumber = 1L;
			includeDepth = 0;
			int loaded = loadFile(sourcePath, 0);

			if (hasError()) {
				showError(errorCode, errorColumn, errorMessage);
				return false;

			}

			if (loaded != lineCount) {
				// error_reading_program
				showErrorResource(R.string.error_reading_program);
				return false;
			}

			// make sure the line numbers ascend
			for (int i = 1; i < lineCount; i++) {
				// Timestamps must strictly ascend: "20 A" followed by "10 B" gives 20000000 then
				// 10000000, which stops the load with both values in the message.
				if (programLines[i].timestamp <= programLines[i - 1].timestamp) {
					String ts1 = formatFixed(programLines[i - 1].timestamp);
					String ts2 = formatFixed(programLines[i].timestamp);
					String msg = "(Line: " + ts1 + " - " + ts2 + ") - "
							+ Run.resources.getString(R.string.error_lines_out_of_order);
					showErrorDialog(msg);
					return false;
				}
			}
		}

		defaultErrorCode = R.string.runtime_error;
		
		return true;

	}
	
	
	
	private static String normalizeLine(String rawLine) {

		// Tabs become spaces before trimming. Leading characters above '~' (outside visible ASCII)
		// are then stripped, so a marker character at the start of the file's first line is
		// dropped.
		String s = rawLine.replace('\t', ' ').trim();
		int len = s.length();

		if (len > 0) {
			// Ignorar todos los caracteres iniciales fuera del rango ASCII visible
			int startIdx = 0;
			while (startIdx < len && s.charAt(startIdx) > '~') {
				startIdx++;
			}

			if (startIdx < len)
				s = s.substring(startIdx).trim();
			else
				s = "";

			// Reemplazar todas las comillas tipográficas por comillas rectas
			StringBuilder result = new StringBuilder();
			boolean inString = false;
			int bufLen = s.length();
			for (int i = 0; i < bufLen; i++) {
				char c = s.charAt(i);

				// Dentro de una cadena, copiar la barra invertida y el carácter siguiente sin interpretarlos
				if (inString && c == '\\') {
					result.append(c);
					if (++i < bufLen)
						result.append(s.charAt(i));
				} else if (c == '"' || c == '\u201c' || c == '\u201d') {
					inString = !inString;
					result.append('"');
				} else {
					result.append(c);
				}
			}
			s = result.toString();

		}

		return s;
	}
	
	
	/**
	 * Returns the next free slot index after this file's statements, or 0 on an error. A path that
	 * is not a regular file returns count unchanged and sets no error.
	 */
	private int loadFile(String sourcePath, int count) {
		
	int p = count;
	
	try {
		
		File f =  new File(sourcePath);
	
		if (f.isFile()) {
	
		BufferedReader bf = new BufferedReader(new FileReader(f), 8192);
		String line = "";
		String numstr = "";
	
		while ((line = bf.readLine()) != null) {
			
			String s = normalizeLine(line);
			
			// Blank lines and comment-only lines are skipped entirely and take no slot.
			if (s.length() > 0 && !(s.charAt(0) == '\'' || isRemAt(s, 0)) ) {

				int startnum = 0;
				int length = s.length();
				
				// Only a leading digit 1 to 9 starts a line number. "0" is not treated as a
				// number, and more than six digits is an error.
				if (s.charAt(0) >= '1' && s.charAt(0) <= '9') {
					startnum = 0;
					numstr = "";
					while (startnum < length && isDigit(s.charAt(startnum))) {
						 numstr += s.charAt(startnum);
						 startnum++;
					}
					if (numstr.length() > 6) {
							bf.close();
							setError(R.string.error_invalid_line_number, s);
							return 0;
					}
						nextLineNumber = Long.parseLong(numstr) * fixedScale;
					}
					
				String subStr = s.substring(startnum, length);
						
				subStr = subStr.trim();
						
				// A line number with no statement after it is rejected.
				if (subStr.length() <= 0) {
					bf.close();
					setError(R.string.error_solo_line_number, numstr);
					return 0;
				}
				
						// A numbered comment such as "20 ' note" keeps its slot as a Rem
						// statement, so its line number still counts.
						if (subStr.charAt(0) == '\'')
							subStr = "Rem";
					
					//check if is a label
					if (isLabel(subStr)) {
						String lname = subStr.substring(0, subStr.indexOf(':'));
						if (!isValidName(lname)) {
							setError(R.string.error_invalid_label, lname);
							bf.close();
							return 0;	
						}
						// A name missing from nameToIndex, or mapped to slot 0, counts as not yet
						// defined.
						int labelSlot = memory.nameToIndex == null ? 0
								: (memory.nameToIndex.get(lname) == null ? 0
										: (Integer) memory.nameToIndex.get(lname));
						if (labelSlot != 0 && memory.hasEntry(labelSlot)) {
							bf.close();
							setError(R.string.error_duplicate_label,lname);
							return 0;
						}
						else {
							// The label's value is the index of its own statement, which is then
							// stored as Rem in place of the label text.
							BoolHeader labelValue = new BoolHeader(true, (long) p);
							memory.putEntry(memory.internName(lname), labelValue);
							subStr = "Rem";
						}
					}
					
					try {
						programLines[p] = new ProgramLine();
						// The post-increment means each following unnumbered line gets the
						// previous timestamp plus one.
						programLines[p].timestamp = nextLineNumber++;
						programLines[p].text = new String(subStr);
					} catch (OutOfMemoryError e) {
						setError(R.string.ERR_OUTOFMEMORY, null);
						bf.close();
						return 0;
						}
					
			
					setArgIndex(p);
				
					breakFlag2 = true;
				
					
					skipSpaces();
					
					// The keyword match ignores case and requires a non-identifier character after
					// it, so a name like INCLUDEX is tokenized normally.
					if (programLines[lineIndex].text.regionMatches(true,charPos,"INCLUDE",0,7) && !isIdentifierChar3(charAtSafe(charPos+7))) {
						
										// gather the real file name for the subsequent load
										    String dir = null;
										    if (includeDir == null) {
										    	dir = FileHelper.getParent(Run.sourcePath);
										    } else {
										    	dir = FileHelper.getParent(includeDir);
										}
										// check here if the related resource exists
										    String fname = DelimitedText.getField(subStr, 1, '\"');
											if (FileHelper.isFile2(new String(dir + "/" + fname))) {
											fname = dir + "/" + fname;
										} else {
				
											fname = basePath + "/" + fname;	
								
										}
												if (++includeDepth > 50) {
													bf.close();
													setError(R.string.error_too_many_includes,subStr);
													return 0;
												}
												
												// p is not advanced before the recursive call, so
												// the INCLUDE line's slot is overwritten by the
												// included file's first statement.
												p = loadFile(fname,p);
												
												includeDepth--;
												
												if (p == 0){
													bf.close();
													return 0;
												}
										
								
					} else {
						//  we tokenize everything here
						if (!tokenize(p)) {
							bf.close();
							return 0;
						}														
						
						breakFlag2 = false;
						setArgIndex(p);
					
						// marker chars for a global declaration and a subroutine header
						if ( charAtSafe(charPos) == '\u27a7' && charAtSafe(charPos + 3) != '=') {
							charPos++;
							if (!parseGlobals()) {
								bf.close();
								return 0;
							}
							// The declaration has been executed at load time, so its slot remains
							// as an empty statement.
							programLines[lineIndex].text = "";
							
						} else if (charAtSafe(charPos) == '\u27a6') {
							charPos++;
							if (!parseSubroutine()) {
								bf.close();
								return 0;
							}
						}

						// Only tokenized statements advance p; labels turned into Rem also advance
						// here.
						p++;
						
						
					}
		
			}
						
		}
				
		bf.close();
		
		}
		
		 }catch (IOException e) {
				setError(R.string.error_reading_program, null);	
				return 0;
			}
		
		setArgIndex(0);
		
		breakFlag2 = false;
		
		return p;
		
		
		}

	
	private static  boolean parseGlobals()
	{
		charPos = 0;
		currentToken = nextChar();
		expect(10151);// declMarker   
		
		// Tokens arrive in pairs, a type code then a memory index, and expect(currentToken) just
		// consumes whichever token is current. Pairs are separated by commas until token 10001.
		while (currentToken != 10001 && !hasError()) {
			int vType = currentToken;
			expect(currentToken); 
			int vIndex = currentToken;
			expect(currentToken);
			
			// Add the variable to the global table
			switch (vType)  
		    {
		      // Each accepted type is given a fresh default entry: BoolHeader 0.0 for 1003, an
		      // empty StringValue for 1002, a false ArrayValue for 1007 and a BinaryOp for 1006.
		      case 1003:
		    	  BoolHeader d = new BoolHeader(false,0.0);
		        memory.putEntry(vIndex,d);
		        break;
		      case 1002:
			    	  StringValue v = new StringValue(false,"");
			    		memory.putEntry(vIndex,v);
			    	  break;
		      case 1007:
			    	  ArrayValue flag = new ArrayValue(false,false);
			    		memory.putEntry(vIndex,flag);
			    	  break;
		      case 1006:
				BinaryOp arr = new BinaryOp(false,false);
				memory.putEntry(vIndex, arr);
			    break;

			     default:
			    	 	setError(R.string.error_invalid_global_vars, null);
			    	 	return false;
		    }
			if (currentToken == ',') {
				expect(',');
			} else if (currentToken != 10001){
				setError(R.string.error_invalid_global_param, null);
				return false;
			} 
		}
		if (currentToken != 10001) {
			setError(R.string.error_syntax_expecting_eol, null);
			return false;
		}
		return true;
	}


	  private static boolean parseSubroutine()                                   // Registers a subroutine header and its parameters
	  {
		  charPos = 0;
		  currentToken = nextChar();
		  expect(10150);// subStart   
		  int vType = currentToken;
		  expect(currentToken); 
		  int gOfs = currentToken;
		  expect(currentToken);
		  
		  // The header's own type is checked against a different set of codes from the ones
		  // accepted for parameters below.
		  if (vType != 1004 && vType != 1006 && vType != 1005 && vType != 1007) {
			  setError(R.string.error_invalid_sub_label, null);
			  return false;
		  }
		    // The entry points at the index one past the header line.
		    ArrayRef tok = new ArrayRef(Run.lineIndex+1);
		    
		    if (currentToken != 10001) {                               // If there are parameters, load them
		        tok.chars = new ChainNode();
		        ChainNode param = tok.chars;

		          if (currentToken == 1026) expect(1026);

		          while (currentToken != ')' && currentToken != 10001) {
		        	  
		        	  int vt = currentToken;
		        	  expect(currentToken); 
		        	  int gof = currentToken;
		        	  expect(currentToken);
		        	  
		            // Parameter codes 1003 and 1002 are kept as they are, while 1006 is stored as
		            // position 1004 and 1007 as 1005. For example, pairs (1003,x),(1006,y) become
		            // nodes (1003,x) then (1004,y).
		            switch (vt)  
		            {
		              case 1003:                       // Pass a value                                  
		            	  param.setPosition(1003, gof);
		                break;
		              case 1002:                       // Pass a value                                  
		            	  param.setPosition(1002, gof);
	               break;
		              case 1006:
		            	  param.setPosition(1004, gof);
		                break;
		              case 1007:
		            	  param.setPosition(1005, gof);
	                break;
		              default: 
		            	  setError(R.string.error_invalid_sub_param, null);
		            	  return false;
		            }
		            if (currentToken == ',') {
		            	expect(',');
		               // Each comma appends a new list node, and the next pair fills it.
		               param = param.addNext();
		               }
		          } // end while
		          expect(')');
		        } // end if parameters

		        if (currentToken == 10001) {
		        	// A subroutine name already present in memory is rejected, so it can be
		        	// defined only once.
		        	if (memory.hasEntry(gOfs)) {
		        		setError(R.string.error_duplicate_sub_label, null);
		        		return false;
		        	} else memory.putEntry(gOfs, tok);
		        } else {
		        
		         	setError(R.string.error_syntax_expecting_eol, null);
		        	return false;
		    }   

				
				return true;
		
	  }

}
