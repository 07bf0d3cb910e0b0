/*
 * Drives a USB serial adapter through the com.hoho usbserial driver library. open checks
 * permission, finds the device by name, probes a driver, opens and configures its port, and starts
 * a SerialInputOutputManager on this instance's executor with a listener built from this object.
 * read, readLine and available take characters from buffer, while the write methods send bytes
 * straight to the port with the stored timeout. Static helpers query the UsbManager shared by all
 * instances; failures store the first error text and set state to 2 or 3 instead of throwing.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialPort {
   /**
    * Fetched by the first constructor and shared by every instance and static helper; before that
    * the helpers return empty values.
    */
   static UsbManager usbManager;

      /**
       * One worker thread per instance that runs the I/O manager; stopIoManager stops the manager,
       * not this executor.
       */
      private final ExecutorService executor = Executors.newSingleThreadExecutor();
      
      private Context context;
      private com.hoho.android.usbserial.driver.UsbSerialDriver serialDriver;
      private com.hoho.android.usbserial.driver.UsbSerialPort port;
      private int timeout;

      private com.hoho.android.usbserial.util.SerialInputOutputManager ioManager;

      /**
       * Received characters waiting to be read; read copies and removes them under a lock on
       * buffer, and close sets it to null.
       */
      StringBuffer buffer;
      int state;//0 = closed, 1=open, 2=error,3=disconnected
      String error;
      int portNumber;
      int status;

      /**
       * Any open port is closed and the I/O manager stopped before the device is looked up, and
       * buffer and pendingCr are reset so no data or CR state carries over. The timeout saved here
       * is used by every later read and write.
       */
      public final boolean open(String rootpath, int baudrate, int databits, int stopbits, int parity, int timeout)
      {
         // hasPermission is also false for an unknown name or a missing manager, so those cases
         // fail here as well.
         if( !UsbSerialPort.hasPermission(rootpath) ) {
            this.setError("No Permission");
            this.state = 2;
            return false;
         }

         buffer = new StringBuffer();
         pendingCr = false;

         if( this.port != null ) {
            try {
               this.port.close();
            } catch (Exception e) {
            }
         }
         this.serialDriver = null;
          this.port = null;
          stopIoManager();

         UsbDevice device;

         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            while( iterator.hasNext() ) {
               device = iterator.next();
               if( device.getDeviceName().equals(rootpath) ) {
                     // The prober picks a driver for the device; without one, or without a port
                     // from it, open fails with state 2.
                     serialDriver = com.hoho.android.usbserial.driver.UsbSerialProber.probeDevice(device);
                     if (serialDriver==null) {
                        setError("No UsbSerialDriver available");
                        this.state = 2;
                        return false;
                     }
                     port = serialDriver.getPort();
                     if (port == null) {
                        setError("No UsbSerialDriver available");
                        this.state = 2;
                        return false;
                     }
                     port.open(UsbSerialPort.usbManager);
                     port.setParameters(baudrate, databits, stopbits, parity);
                     this.timeout = timeout;
                     this.state = 1;
               }
            }
         } catch (Exception e) {
            setError(e.toString());
            this.state = 2;
            if( port != null ) {
               try {
                  port.close();
               } catch (Exception e2) {
               }
            }
            return false;
         }

         // The I/O manager starts only when a port was obtained.
         if( port != null ) {
                ioManager = new com.hoho.android.usbserial.util.SerialInputOutputManager(port, listener);
                executor.submit(ioManager);
         }

            return true;
      }

      /**
       * Waits up to timeout ms until length characters are buffered and
       * returns at most length of the buffered characters.
       */
      public final synchronized String read(int length)
      {
         // The loop spins without sleeping and holds this object's lock throughout, so other
         // synchronized calls wait; it ends once state leaves 1. Example: length 4, timeout 100
         // and two characters buffered give those two after about 100 ms.
         if( this.isOpen() ) {
            long stopTime = System.currentTimeMillis()+this.timeout;
            int iRead = 0;
            while( state == 1) {
                  try {
                     // Copy only when enough characters are buffered or the deadline has passed; a
                     // timeout with nothing buffered returns the empty string.
                     if( buffer.length() >= length || System.currentTimeMillis() > stopTime) {
                        if( buffer.length() <= 0 )
                           return "";
                     } else
                        continue;

                     char[] cArray;

                     // Counting, copying and deleting run under one lock on buffer, so other code
                     // that locks buffer sees them as one step.
                     synchronized (buffer) {
                        iRead = Math.min(buffer.length(), length);
                        cArray = new char[iRead];
                        buffer.getChars(0, iRead, cArray, 0);
                        buffer.delete(0, iRead);
                     }
                     String strRead = new String(cArray);
                     return strRead;
                  } catch (Exception e) {
                  }
            }
         }
         return "";
      }

      /**
       *Writes out a character string to the serial device.
       * @param sData Is the String to write to the Terminal.
       *Returns True if the operation succeeded or false on any Error.
       */
      public final synchronized boolean write(String sData)
      {
         // Each char is sent as its low 8 bits, so 'é' (U+00E9) goes out as 0xE9 and chars above
         // 255 lose their high byte. An empty string sends nothing yet returns true; a port
         // failure sets state 3.
         boolean ret = false;
         if( isOpen() ) {

            if( this.port == null ) {
               this.state = 3;
               return ret;
            }

            if( sData.length() > 0) {
               try {
                  writeLength = sData.length();

                  if( writeBuffer == null)
                     writeBuffer = new byte[writeLength];

                  if( writeBuffer.length < writeLength )
                     writeBuffer = new byte[writeLength];

                  writeIndex = 0;
                  while( writeIndex < writeLength ) {
                     writeBuffer[writeIndex] = (byte) (sData.charAt(writeIndex) & 0xff);
                     writeIndex++;
                  }
                  // writeBuffer may be longer than the data after an earlier call, so writeLength,
                  // not the array length, limits what is sent.
                  this.port.write(writeBuffer, writeLength, this.timeout);

               } catch (Exception e) {
                  this.state = 3;
                  setError(e.toString());
                  return ret;
               }
            }

            ret = true;
         }
         return ret;
      } 

      /**
       *Writes out a character string as UTF-8 followed by a newline to the serial device.
       * @param sData Is the String to write to the Terminal.
       *Returns True if the operation succeeded or false on any Error.
       */
      public final synchronized boolean writeUtf8Line(String sData)
      {
         // Unlike write, an empty string still sends the newline; "é" becomes C3 A9 plus byte 10,
         // so writeLength is 3.
         boolean ret = false;
         if( isOpen() ) {

            if( this.port == null ) {
               this.state = 3;
               return ret;
            }
            {
               try {
                  byte[] data = sData.getBytes("UTF-8");
                  writeLength = data.length + 1;

                  if( writeBuffer == null)
                     writeBuffer = new byte[writeLength];

                  if( writeBuffer.length < writeLength )
                     writeBuffer = new byte[writeLength];

                  writeIndex = 0;
                  while( writeIndex < data.length ) {
                     writeBuffer[writeIndex]=data[writeIndex];
                     writeIndex++;
                  }
                  writeBuffer[writeIndex] = 10;
                  this.port.write(writeBuffer, writeLength, this.timeout);

               } catch (Exception e) {
                  this.state = 3;
                  setError(e.toString());
                  return ret;
               }
            }
            ret = true;
         }
         return ret;
      }

      /**
       * Scratch buffer reused and grown by the synchronized write methods, which also share
       * writeLength and writeIndex.
       */
      private byte[] writeBuffer = null;
      private int writeLength;
      private int writeIndex;

      /**
       * Does nothing without a manager or port. If the port fails to close, setError is called and
       * state, buffers and the I/O manager stay as they were; otherwise everything is released,
       * state goes to 0 and the error is cleared.
       */
      public final void close() {
         if( usbManager == null || port == null)
            return;

         try {
            port.close();
         } catch (Exception e) {
            setError(e.toString());
            return;
         }

         stopIoManager();
         this.state = 0;
         setError(null);

         serialDriver = null;
         port         = null;
         buffer       = null;
         writeBuffer  = null;
      }

      private boolean isOpen()
      {
         return this.state == 1;
      }


      /**
       * Listener created once per instance from this object and handed to every I/O manager that
       * open starts.
       */
      private final com.hoho.android.usbserial.util.SerialInputOutputManager.Listener listener = new ByteSinkCallback(this);
      /**
       * Only the first instance fetches the UsbManager from its context; later instances reuse the
       * static one.
       */
      @SuppressLint("InlinedApi")
      UsbSerialPort(Context context)
      {
         state = 0;
         setError(null);
         this.context = context;
         if( UsbSerialPort.usbManager == null ) {
            UsbSerialPort.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
         }
         this.pendingCr = false;

      }

      /**
       * Set when readLine ends a line on CR so that an LF arriving next is skipped, making CR LF a
       * single line break.
       */
      private boolean pendingCr = false;

   private void stopIoManager() {
    	if (ioManager != null) {
    		ioManager.stop();
    		ioManager = null;
    	}
    }

   /**
    * Counts buffered characters, not bytes pending at the device; 0 when closed.
    */
   public final int available()
   {
      int ret = 0;
      if( isOpen() ) {

            try {
               if( buffer != null )
                  ret = buffer.length();
            } catch (Exception e) {
               setError(e.toString());
            }
      }
      return ret;
   }

   /**
    * Returns the first name in the device map's iteration order, or empty when there are no
    * devices or no manager.
    */
   public final static String firstDeviceName() {
      String ret="";

      if( usbManager != null ) {
         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               if( dev != null ) {
                  ret = dev.getDeviceName();
                  break;
               }
            }
         } catch (Exception e) {
         }
      }
      return ret;
   }

   /**
    * False when there is no manager, no device with that name, or an exception during the scan.
    */
   public final static boolean hasPermission(String devName) {
      boolean ret = false;

      if( usbManager != null ) {
         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               if( dev.getDeviceName().equals(devName) ) {
                     ret = usbManager.hasPermission(dev);
                     break;
               }
            }
         } catch (Exception e) {
         }
      }
      return ret;
   }

   /**
    * Returns null, not an empty array, when no device is attached or the manager is missing.
    */
   public final static String[] listDevices() {
      String[] ret = null;

      if( usbManager != null ) {
         try {
            ArrayList<String> devices = new ArrayList<String>();
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               devices.add(dev.getDeviceName());
            }
            if( devices.size() > 0 ) {
               ret = new String[devices.size()];
               ret = devices.toArray(ret);
            };
         } catch (Exception e) {
         }
      }
      return ret;
   }

   /**
    * A new text replaces the stored one only when none is stored, while null clears it.
    */
   public final void setError(String text )
   {
      if( this.error == null || text == null)
         this.error = text;
   }

   /**
    * Returns the prober's serial for the named device, or empty when no device matches, the serial
    * is null or the lookup throws.
    */
   public final static String getSerialNumber(String rootpath) {
      String ret="";

      if( usbManager != null ) {
         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               if( dev.getDeviceName().equals(rootpath) ) {
                  ret = com.hoho.android.usbserial.driver.UsbSerialProber.getSerial(dev);
                  if( ret != null )
                     return ret;
               };
            };
         } catch (Exception e) {
         }
         ret="";
      }
      return ret;
   }

   /**
    * 0 when no device has this name or the lookup throws; getProductId follows the same rule.
    */
   public final static int getVendorId(String rootpath) {
      int ret=0;

      if( usbManager != null ) {
         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               if( dev.getDeviceName().equals(rootpath) ) {
                  return dev.getVendorId();
               };
            };
         } catch (Exception e) {
         }
         ret=0;
      }
      return ret;
   }

   public final static int getProductId(String rootpath) {
      int ret=0;

      if( usbManager != null ) {
         try {
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice dev;
            while( iterator.hasNext() ) {
               dev = iterator.next();
               if( dev.getDeviceName().equals(rootpath) ) {
                  return dev.getProductId();
               };
            };
         } catch (Exception e) {
         }
         ret=0;
      }
      return ret;
   }

   /**
    * Reads a line, then re-decodes its bytes (one char per byte, ISO-8859-1) as UTF-8.
    */
   public final synchronized String readString() {
       // The byte step works only when each buffered char carries one received byte: ISO-8859-1
       // maps chars 0 to 255 to the same byte and others to '?'. Example: chars Ã and © (0xC3,
       // 0xA9) decode to é.
       String result ="";

       if (!isOpen())
             return result;

       String sValue = this.readLine();
       if( sValue.length() <= 0 )
         return result;


     byte[] inputBuffer = sValue.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
      try {
             return new String(inputBuffer, "UTF-8");
         } catch (Exception e) {
            setError(e.toString());
             return result;
       }
    }

   /**
    * Calls read(1) until CR or LF, which is not returned. Each read can itself wait up to timeout,
    * so the whole call can run past timeout by one read. At the deadline the partial text is
    * returned, and an empty line also returns empty, so the two look alike.
    */
   public final synchronized String readLine() {
       if (!isOpen())
          return "";

       long stopTime = System.currentTimeMillis()+timeout;

       StringBuffer inputBuffer = new StringBuffer();
       String sValue;
       do {
          sValue = read(1);

          if( sValue.length() == 1 ) {

             char c = sValue.charAt(0);
             // Example: "ab\r\ncd\n" returns "ab" and sets pendingCr; the next call drops the LF
             // and returns "cd". Any other character clears the flag.
             if( !pendingCr || c != '\n') {
                if (c == '\n' || c == '\r') {
                   if (c == '\r') {
                      pendingCr = true;
                   }
                   return inputBuffer.length() > 0 ? inputBuffer.toString() : "";
                }
                inputBuffer.append(c);
             }
             pendingCr = false;
          }
       } while( System.currentTimeMillis() <= stopTime );

       return inputBuffer.length() > 0 ? inputBuffer.toString() : "";
   }

   /**
    * Goes through write, so the same low-byte rule applies to every char.
    */
   public final synchronized boolean writeLine(String sData) {
      return this.write(sData + '\n');
   }

   /**
    * The control-line setters act only while open; errors go to setError.
    */
   public final void setDtr(boolean value) {
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             port.setDTR(value);
         } catch (Exception e) {
            setError(e.toString());
         }
      }
   }

   public final void setRts(boolean value) {
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             port.setRTS(value);
         } catch (Exception e) {
            setError(e.toString());
         }
      }
   }

   /**
    * Returns false when closed or when the query throws, so false alone does not show the line is
    * low; the other line getters follow the same rule.
    */
   public final boolean isCts() {
      boolean ret = false;
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             ret = port.getCTS();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }

   public final boolean isDsr() {
      boolean ret = false;
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             ret = port.getDSR();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }

   public final boolean isRi() {
      boolean ret = false;
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             ret = port.getRI();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }

   public final boolean isCd() {
      boolean ret = false;
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             ret = port.getCD();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }

   public final boolean isDtr() {
      boolean ret = false;
      if( usbManager != null && port != null && this.isOpen() ) {
         try {
             ret = port.getDTR();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }

}
