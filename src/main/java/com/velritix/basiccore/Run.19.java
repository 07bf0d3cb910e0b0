/*
 * Runs a set of script statements and functions inside an Android activity that also receives
 * sensor, location, speech and click callbacks. Each handler first consumes its own keyword token
 * with expect. It then parses its arguments through parseComparison, evalString or
 * parseVariableRef, and reports problems through setError instead of throwing, so results are
 * checked with hasError after parsing. Browser handlers need browserMode and drive the shared
 * webView. USB handlers turn a one-based port number into an index into streams and pass slow work
 * to task objects that read this activity's fields. Barcode and camera handlers bind targets or
 * build file paths, then start another activity whose result returns under a request code.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.util.Locale;

public class Run extends Activity implements SensorEventListener, LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener {
    /**
     * Serial ports indexed from zero by port number; every handler here rejects indexes outside 0
     * to 9 before reading the array.
     */
    static UsbSerialPort[] streams;
    static String basePath2 = "";
    static String subDir = "";
    private static int currentToken = 0;
    /**
     * Gates loadBrowserUrl and bindBrowserVariables; while it is false, both set
     * ERR_NOTINBROWSERMODE and return -4 without consuming any tokens.
     */
    static boolean browserMode = false;
    /**
     * Page view that loadBrowserUrl sends every accepted URL or keyword to.
     */
    private static BasicWebView webView = null;
    static Resources resources = null;
    private static boolean breakFlag = false;
    private static VariableAccessor lastVar = null;
    static boolean debugMode2 = false;
    /**
     * bindBrowserVariables fills this field and the next two in order; each one is set to null
     * just before its string check, so a type mismatch leaves it null rather than holding an
     * earlier binding.
     */
    private static VariableAccessor browserVarOne = null;
    private static VariableAccessor browserVarTwo = null;
    private static VariableAccessor pendingValue = null;
    /**
     * startBarcodeScan binds this and barcodeVarTwo as statics before starting the scan activity,
     * so they outlive the call that set them.
     */
    private static VariableAccessor assignTarget = null;
    private static VariableAccessor barcodeVarTwo = null;
    // Set once a camera activity has been launched
    private static boolean cameraLaunched = false;
    /**
     * The fields from here down are filled by the USB handlers and read by the task objects built
     * with this activity, so each must be assigned before the task's thread is started.
     */
    int portIndex;
    String dataSource;
    int sockIndex;
    int sockCount;
    int errorLine;
    int fileCount;
    int pollCount;
    private String pollName;
    int pendingCount2;
    /**
     * Shared by usbWriteBytes, usbFlush and usbReset: created on first use, then reset before each
     * parse so nothing from a previous statement carries over.
     */
    VariableAccessor currentValue;
    
	/**
	 * Consumes keyword 10089 and one string, then loads it in webView. Returns -4 outside browser
	 * mode and -2 otherwise, even when the string failed to parse; in that case nothing is loaded.
	 */
	private int loadBrowserUrl() {
		if( !browserMode ) {
			setError( R.string.ERR_NOTINBROWSERMODE, null );
			return -4;
		} else {
			expect( 10089 );
			String url = evalString();
			if( !hasError() ) {
				// RELOAD and BACK, in any letter case, go to loadUrl unchanged and skip the
				// NetUtil.withHttpPrefix step that every other string passes through.
				if( url.equalsIgnoreCase( "RELOAD" )||url.equalsIgnoreCase( "BACK" )) {
					webView.loadUrl(url);
				} else {
					// debugMode2 is cleared only on the ordinary-URL path; bindBrowserVariables is
					// the handler here that sets it.
					debugMode2 = false;
					url = NetUtil.withHttpPrefix(url);
					webView.loadUrl(url);
				}
			}
			return -2;
		}
	}
	
	
	/**
	 * Parses three writable string variables, separated by token 44, into browserVarOne,
	 * browserVarTwo and pendingValue. Full success sets debugMode2 and returns -3; any failure
	 * sets an error and returns -4. Variables bound before the failing one stay bound: if only the
	 * third is numeric, the first two keep their new values and pendingValue is null.
	 */
	private int bindBrowserVariables() {
		if( !browserMode ) {
			setError( R.string.ERR_NOTINBROWSERMODE, null );
			return -4;
		} else {
			expect( 10090 );
			VariableAccessor var1 = new VariableAccessor();
			if( parseVariableRef( var1, true ) ) {
				// Checks run in a fixed order: constant first, then readOnly (reported as
				// ERR_ARRAYNOTALLOWED), then string type.
				if( var1.isConstant() ) {
					setError( R.string.ERR_CONSTANTVARIABLE, null );
				} else if( var1.readOnly ) {
					setError( R.string.ERR_ARRAYNOTALLOWED, null );
				} else {
					browserVarOne = null;
					if( !var1.isString() ) {
						setError( R.string.ERR_TYPEMISMATCH, null );
					} else {
						browserVarOne = var1;
						expect( 44 );
						VariableAccessor var2 = new VariableAccessor();
						if( parseVariableRef( var2, true ) ) {
							if( var2.isConstant() ) {
								setError( R.string.ERR_CONSTANTVARIABLE, null );
							} else if( var2.readOnly ) {
								setError( R.string.ERR_ARRAYNOTALLOWED, null );
							} else {
								browserVarTwo = null;
								if( !var2.isString() ) {
									setError( R.string.ERR_TYPEMISMATCH, null );
								} else {
									browserVarTwo = var2;
									expect( 44 );
									VariableAccessor var3 = new VariableAccessor();
									if( parseVariableRef( var3, true ) ) {
										if( var3.isConstant() ) {
											setError( R.string.ERR_CONSTANTVARIABLE, null );
										} else if( var3.readOnly ) {
											setError( R.string.ERR_ARRAYNOTALLOWED, null );
										} else {
											pendingValue = null;
											if( !var3.isString() ) {
												setError( R.string.ERR_TYPEMISMATCH, null );
											} else {
												pendingValue = var3;
												debugMode2 = true;
												return -3;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return -4;
		}
	}
	
	// USB Host

	private static ArrayValue listUsbDevices() {
		// Android's USB host API begins at API level 12; older devices get ERR_REQUIRES_API12
		// here, and every USB handler below repeats this check.
		if( android.os.Build.VERSION.SDK_INT < 12 ) {
			setError( R.string.ERR_REQUIRES_API12, null );
			return null;
		}
		expect(45016);
		expect(40);
		expect(41);
		if(hasError()) {
			return null;
		}

		String[] deviceNames = UsbSerialPort.listDevices();
		if( deviceNames==null ) {
			// A null list and an empty list both give a one-element array whose slot is never
			// assigned here, so the result always has at least one element.
			return new ArrayValue(false, 1, new int[] { 1 } );
		}

		int len = deviceNames.length;
		if(len <= 0) {
			return new ArrayValue(false, 1, new int[] { 1 } );
		}
		ArrayValue array = new ArrayValue(false, 1, new int[] { len } );
		int i = 0;
		for(String deviceName : deviceNames) {
			array.data[i++] = deviceName;
		}
		return array;
	}

	/**
	 * Returns UsbSerialPort.firstDeviceName() after consuming keyword 30091 and tokens 40 and 41;
	 * hasError is not consulted before the call.
	 */
	private static String getUsbDeviceName() {
		if( android.os.Build.VERSION.SDK_INT < 12 ) {
			setError( R.string.ERR_REQUIRES_API12, null );
			return null;
		}
		expect( 30091 );
		expect( 40 );
		expect( 41 );

		return UsbSerialPort.firstDeviceName();
	}
  
    /**
     * Returns the vendor id of the named device as a double, or 0 when the name failed to parse or
     * the API level is too low.
     */
    private double usbPingDevice() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
    	expect( 20115 );
    	expect( 40 );
    	String name = evalString();
    	expect( 41 );
    	if( !hasError() ) {
    		return UsbSerialPort.getVendorId(name);
    	}
    	return 0;
    }
    
    /**
     * Same pattern as usbPingDevice, but returns the product id.
     */
    private double usbGetValue() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
    	expect( 20116 );
    	expect( 40 );
    	String name = evalString();
    	expect( 41 );
    	if( !hasError() ) {
    		return UsbSerialPort.getProductId(name);
    	}
    	return 0;
    }

	/**
	 * Returns the serial number reported for the named device; the lookup runs even if the name
	 * failed to parse.
	 */
	private String usbGetString() {
		if( android.os.Build.VERSION.SDK_INT < 12 ) {
			setError( R.string.ERR_REQUIRES_API12, null );
			return null;
		}
		expect( 30092 );
		expect( 40 );
		String name = evalString();
		expect( 41 );
		return UsbSerialPort.getSerialNumber(name);
	}

	private int usbConnect() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10159);
		// Scripts number ports from 1, so port 1 becomes index 0 and port 10 becomes index 9; port
		// 0 or 11 is rejected below with -4.
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		if(!hasError()) {
			expect(44);
			// The five arguments after the port are parsed in this fixed order into fields that
			// UsbRequestTask reads from this activity.
			dataSource = evalString();
			expect(44);
			sockIndex = toIntChecked(parseComparison());
			expect(44);
			sockCount = toIntChecked(parseComparison());
			expect(44);
			errorLine = toIntChecked(parseComparison());
			expect(44);
			fileCount = toIntChecked(parseComparison());
			// Defaults to 10000 unless a seventh argument follows token 44.
			pollCount = 10000;
			if(currentToken == 44) {
				expect(44);
				pollCount = toIntChecked(parseComparison());
			}
			if(!hasError()) {
				// The handler returns -3 as soon as the thread starts, without waiting for the
				// task; -2 is reached only when parsing failed after a valid port.
				new Thread(new UsbRequestTask(this)).start();
				return -3;
			}
		}
		return -2;
	}

	/**
	 * Validates the port, then runs UsbCloseTask on a new thread for portIndex and returns -3; a
	 * parse error gives -2.
	 */
	private int usbDisconnect() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10160);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		if(!hasError()) {
			new Thread(new UsbCloseTask(this)).start();
			return -3;
		}
		return -2;
	}

	/**
	 * Returns the state field of the chosen port as a number.
	 */
	private double usbGetLastValue() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20117);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		UsbSerialPort stream = streams[index];
		return stream.state;
	}

	/**
	 * Returns the port's available() count, or 0 when the closing token failed.
	 */
	private double usbGetStatus() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20118);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		if(!hasError()) {
			return streams[index].available();
		}
		return 0;
	}
	
	/**
	 * Returns the port's error string and clears it, so a second call returns "" until a new error
	 * string is set; with no error stored it returns "" at once.
	 */
	private String usbReadLine() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return "";
    	}
		expect(30093);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return "";
		}
		expect(41);
		UsbSerialPort stream = streams[index];
		if(stream.error == null) {
			return "";
		}
		String res = stream.error;
		stream.error = null;
		return res;
	}


	/**
	 * Parses a port, a writable string variable into currentValue and an optional count into
	 * pendingCount2 (default 1024), then starts UsbReadTask and returns -3. Unlike the browser
	 * handlers, the string type is checked before constant and readOnly.
	 */
	private int usbWriteBytes() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10161);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		if( currentValue==null ) {
			currentValue = new VariableAccessor();
		}
		currentValue.reset();
		if( parseVariableRef( currentValue, true ) ) {
			if( !currentValue.isString() ) {
				setError( R.string.ERR_TYPEMISMATCH, null );
			} else if( currentValue.isConstant() ) {
				setError( R.string.ERR_CONSTANTVARIABLE, null );
			} else if( currentValue.readOnly ) {
				setError( R.string.ERR_ARRAYNOTALLOWED, null );
			} else {
				pendingCount2 = 1024;
				if(currentToken == 44) {
					expect(44);
					pendingCount2 = toIntChecked(parseComparison());
				}
				if(!hasError()) {
					new Thread(new UsbReadTask(this)).start();
					return -3;
				}
			}
		}
		return -4;
	}

	/**
	 * Same argument checks as usbWriteBytes but takes no count, and starts UsbReadAllTask.
	 */
	private int usbFlush() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10162);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		if( currentValue==null ) {
			currentValue = new VariableAccessor();
		}
		currentValue.reset();
		if( parseVariableRef( currentValue, true ) ) {
			if( !currentValue.isString() ) {
				setError( R.string.ERR_TYPEMISMATCH, null );
			} else if( currentValue.isConstant() ) {
				setError( R.string.ERR_CONSTANTVARIABLE, null );
			} else if( currentValue.readOnly ) {
				setError( R.string.ERR_ARRAYNOTALLOWED, null );
			} else if( !hasError() ) {
				new Thread(new UsbReadAllTask(this)).start();
				return -3;
			}
		}
		return -4;
	}

	/**
	 * Same argument checks as usbFlush, but starts DeferredRunTask.
	 */
	private int usbReset() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10163);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		if( currentValue==null ) {
			currentValue = new VariableAccessor();
		}
		currentValue.reset();
		if( parseVariableRef( currentValue, true ) ) {
			if( !currentValue.isString() ) {
				setError( R.string.ERR_TYPEMISMATCH, null );
			} else if( currentValue.isConstant() ) {
				setError( R.string.ERR_CONSTANTVARIABLE, null );
			} else if( currentValue.readOnly ) {
				setError( R.string.ERR_ARRAYNOTALLOWED, null );
			} else if( !hasError() ) {
				new Thread(new DeferredRunTask(this)).start();
				return -3;
			}
		}
		return -4;
	}

	/**
	 * Writes the string to the port with write() on the calling thread and returns -2, even after
	 * a parse error; pollName keeps the last string sent.
	 */
	private int usbSetPrefix() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10164);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		pollName = evalString();
		if(!hasError()) {
			streams[portIndex].write(pollName);
		}
		return -2;
	}

	/**
	 * As usbSetPrefix, but sends through writeLine().
	 */
	private int usbSetSuffix() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10165);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		pollName = evalString();
		if(!hasError()) {
			streams[portIndex].writeLine(pollName);
		}
		return -2;
	}

	/**
	 * As usbSetPrefix, but sends through writeUtf8Line().
	 */
	private int usbSetDelimiter() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10166);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		pollName = evalString();
		if(!hasError()) {
			streams[portIndex].writeUtf8Line(pollName);
		}
		return -2;
	}

	/**
	 * Each status function from here maps one boolean from the port to 1 or 0 after the same port
	 * validation; an invalid port gives 0 with an error set.
	 */
	private double usbIsConnected() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20137);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isCts() ? 1 : 0;
	}
	
	private double usbIsReady() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20138);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isDsr() ? 1 : 0;
	}
	
	private double usbHasData() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20139);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isRi() ? 1 : 0;
	}

	private double usbIsBusy() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20140);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isCd() ? 1 : 0;
	}
	
	private double usbHasError() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20141);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isDtr() ? 1 : 0;
	}
	
	private double usbIsEnabled() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return 0;
    	}
		expect(20142);
		expect(40);
		int index = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(index < 0 || index >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return 0;
		}
		expect(41);
		return streams[index].isDtr() ? 1 : 0;
	}
	
	/**
	 * Only an exact 0 clears the line; any other value, such as -1 or 0.5, sets it. Nothing
	 * changes when parsing failed.
	 */
	private int usbSetDtr() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10178);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		double val = parseComparison();
		if( !hasError() ) {
    		if( val==0 ) {
    			streams[portIndex].setDtr(false);
    		} else {
    			streams[portIndex].setDtr(true);
    		}
    	}
		return -2;
	}
	
	/**
	 * Same rule as usbSetDtr: exactly 0 clears the line and every other value sets it.
	 */
	private int usbSetRts() {
    	if( android.os.Build.VERSION.SDK_INT < 12 ) {
    		setError( R.string.ERR_REQUIRES_API12, null );
    		return -4;
    	}
		expect(10179);
		portIndex = toIntChecked(parseComparison()) - 1;
		// Validate the port index
		if(portIndex < 0 || portIndex >= 10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER, null);
			return -4;
		}
		expect(44);
		double val = parseComparison();
		if( !hasError() ) {
    		if( val==0 ) {
    			streams[portIndex].setRts(false);
    		} else {
    			streams[portIndex].setRts(true);
    		}
    	}
		return -2;
	}

	private int startBarcodeScan() {
		expect(10092);
		// Upper-casing with Locale.US makes "qr_code_mode" match QR_CODE_MODE no matter which
		// locale the device uses.
		String mode = evalString().toUpperCase(Locale.US);
		expect(44);
		
		// Token 44 is already consumed at this point; an unknown mode sets an error, skips both
		// variables and returns -4.
		if(!mode.equals("PRODUCT_MODE") && !mode.equals("ONE_D_MODE") && !mode.equals("QR_CODE_MODE") && !mode.equals("DATA_MATRIX_MODE")) {
			setError(R.string.ERR_INVALIDBARCODESCANMODE, null);
		} else {
			VariableAccessor var1 = new VariableAccessor();
			if( parseVariableRef( var1, true ) ) {
				if( var1.isConstant() ) {
					setError( R.string.ERR_CONSTANTVARIABLE, null );
				} else if( var1.readOnly ) {
					setError( R.string.ERR_ARRAYNOTALLOWED, null );
				} else {
					assignTarget = null;
					if( !var1.isString() ) {
						setError( R.string.ERR_TYPEMISMATCH, null );
					} else {
						assignTarget = var1;
						expect(44);
						VariableAccessor var2 = new VariableAccessor();
						if( parseVariableRef( var2, true ) ) {
							if( var2.isConstant() ) {
								setError( R.string.ERR_CONSTANTVARIABLE, null );
							} else if( var2.readOnly ) {
								setError( R.string.ERR_ARRAYNOTALLOWED, null );
							} else {
								// As with assignTarget, this is cleared before the type check, so
								// a numeric second variable leaves it null while assignTarget
								// stays bound.
								barcodeVarTwo = null;
								if( !var2.isString() ) {
									setError( R.string.ERR_TYPEMISMATCH, null );
								} else {
									barcodeVarTwo = var2;
									try {
										Intent intent = new Intent("com.google.zxing.client.android.SCAN");
										intent.addFlags(524288);
										intent.putExtra("SCAN_MODE", mode);
										// Request code 42420002 marks the scan result when the
										// activity returns; -3 is returned only if starting the
										// activity did not throw.
										startActivityForResult(intent, 42420002);
										return -3;
									} catch(Exception e) {
										// If starting the scan activity throws, a toast is shown
										// and fulfillPendingText receives TOKEN_NOT_FOUND with the
										// exception message, and the handler returns -2.
										Toast.makeText(this, resources.getString(R.string.zxing_barcode_scanner_not_installed), Toast.LENGTH_LONG).show();
										fulfillPendingText("TOKEN_NOT_FOUND", e.getMessage());
									}
									return -2;
								}
							}
						}
					}
				}
			}
		}
		return -4;
	}

	/**
	 * Rejects names that fail isSafePath with ERR_INVALIDFILENAME and returns 0. Otherwise it
	 * starts the image-capture activity with the file as its output URI and returns -3, or shows a
	 * toast and returns -2 if the launch throws.
	 */
	private int takePicture() {
		expect(10093);
		String fn = evalString();
		if( !isSafePath( fn ) ) {
			setError( R.string.ERR_INVALIDFILENAME, null );
			return 0;
		}
		// normalizePath receives basePath2 + "/" + subDir + "/" + fn, so an empty subDir passes a
		// doubled slash to it.
		String fileName = FileHelper.normalizePath( basePath2+"/"+subDir+"/"+fn );

		try {
			Uri outputFileUri = Uri.fromFile(new File(fileName));
			Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			takePictureIntent.putExtra("output", outputFileUri);
			startActivityForResult( takePictureIntent, 42420003);
			// Set only after startActivityForResult returned without throwing.
			cameraLaunched = true;
			return -3;
		} catch (Exception e) {
			Toast.makeText(this, resources.getString(R.string.could_not_launch_camera), Toast.LENGTH_LONG).show();
		}
		return -2;
	}

	private int takeAutoPicture() {
		expect(10094);
		String fn = evalString();
		if( !isSafePath( fn ) ) {
			setError( R.string.ERR_INVALIDFILENAME, null );
			return 0;
		}
		// Defaults that are used when trailing arguments are omitted. The options are read only in
		// this order and only while currentToken is 44, so a delay cannot be given without flash
		// and quality.
		String flashMode = "AUTO";
		String photoQuality = "100";
		String photoDelay = "2000";
		if(currentToken == 44) {
			expect(44);
			// Flash codes 0, 1 and 2 give AUTO, ON and OFF. Any other code sets an error and
			// returns -4 before quality or delay is parsed.
			switch(toIntChecked(parseComparison())) {
			case 0:
				flashMode = "AUTO";
				break;
			case 1:
				flashMode = "ON";
				break;
			case 2:
				flashMode = "OFF";
				break;
			default:
				setError(R.string.ERR_INVALIDFLASHMODE, null);
				return -4;
			}
		}
		if(currentToken == 44) {
			expect(44);
			int quality = toIntChecked(parseComparison());
			// Quality must be 1 to 100 inclusive. Arguments 1 and 80 give flash "ON", quality "80"
			// and the default delay "2000".
			if(quality <= 0 || quality > 100) {
				setError(R.string.ERR_INVALIDPHOTOQUALITY, null);
				return -4;
			}
			photoQuality = Integer.toString(quality);
		}
		if(currentToken == 44) {
			expect(44);
			int PHOTO_DELAY_MIN_MS = 25;
			int delay = toIntChecked(parseComparison());
			// Delays below 25 are rejected; values from 25 up are passed through as text.
			if(delay < PHOTO_DELAY_MIN_MS) {
				setError(R.string.ERR_INVALIDPHOTODELAY, null);
				return -4;
			}
			photoDelay = Integer.toString(delay);
		}
		// The path is built only after every option has been validated, so a rejected option never
		// launches the camera.
		String fileName = FileHelper.normalizePath( basePath2+"/"+subDir+"/"+fn );
		try {
			// AutomaticCamera receives the path and all three options as string extras; request
			// code 42420004 marks its result.
			Intent cameraIntent = new Intent(this, AutomaticCamera.class);
			cameraIntent.putExtra("com.velritix.basic.AutoCamera.Filename", fileName);
			cameraIntent.putExtra("com.velritix.basic.AutoCamera.FlashMode", flashMode);
			cameraIntent.putExtra("com.velritix.basic.AutoCamera.Quality", photoQuality);
			cameraIntent.putExtra("com.velritix.basic.AutoCamera.PhotoDelay", photoDelay);

			startActivityForResult(cameraIntent, 42420004);
			cameraLaunched = true;
			return -3;
		} catch (Exception e) {
			Toast.makeText(this, resources.getString(R.string.could_not_launch_camera), Toast.LENGTH_LONG).show();
		}
		return -2;
	}

}
