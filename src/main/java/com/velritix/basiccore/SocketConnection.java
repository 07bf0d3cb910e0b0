/*
 * Wraps one TCP connection, opened as a client or as a server that accepts a single peer, and
 * offers line, character, modified-UTF and raw byte reads and writes over data streams. connect
 * always closes the previous connection first, and each read or write first calls isConnected,
 * which passes only in state 1 and otherwise moves state to 3. Failures are not thrown to the
 * caller: the first error text is stored and the method returns false or an empty string.
 */
package com.velritix.basiccore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketConnection {
   int state;//0 = closed, 1=open, 2=error,3=disconnected

   /**
    * Holds the first error text; setError keeps it until a null is passed.
    */
   String error;
   ServerSocket serverSocket;
   Socket socket;
   DataInputStream input;
   DataOutputStream output;

   SocketConnection(){
      state = 0;
      error = null;
      serverSocket = null;
      socket = null;
      input = null;
      output = null;
   }



   /**
    * 'c' connects to server:port within timeoutConnect ms, and 's' listens on port and waits
    * timeoutConnect ms for one client; both apply timeoutRead to later reads. Any other method
    * returns false with state 0 from close. State is 4 during an attempt, 2 after a failure and 1
    * on success.
    */
   public final boolean connect( String server, int port, char method, int timeoutConnect, int timeoutRead)
   {
      boolean ret = false;

      // Starting with close drops any earlier socket and resets state to 0, so a failed attempt
      // never leaves an old connection in use.
      this.close();

      switch( method ) {
         case 'c':  // Client
            this.state = 4;
            try {
               InetAddress serverAddr = InetAddress.getByName(server);
               InetSocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
               this.socket = new Socket();
               this.socket.connect(socketAddress,timeoutConnect);
               this.socket.setSoTimeout(timeoutRead);

               this.input  = new DataInputStream(this.socket.getInputStream());
               this.output = new DataOutputStream(this.socket.getOutputStream());
               ret = true;

            } catch (Exception e) {
               setError(e.toString());
               this.state = 2;
               return ret;

            }
            break;

         case 's':  // Server
            this.state = 4;
            try {
               this.serverSocket = new ServerSocket(port);

               // SO_TIMEOUT on the listening socket bounds accept, with 0 meaning no limit; a
               // timeout lands in the catch with state 2, and serverSocket is kept until the next
               // close.
               serverSocket.setSoTimeout(timeoutConnect);
               this.socket = serverSocket.accept();
               this.socket.setSoTimeout(timeoutRead);

               this.input  = new DataInputStream(this.socket.getInputStream());
               this.output = new DataOutputStream(this.socket.getOutputStream());
               ret = true;

            } catch (Exception e) {
               setError(e.toString());
               this.state = 2;
               return ret;
            }
            break;

         default:
            return ret;
      }
      this.state = 1;
      ret = true;

      return ret;
   }


   /**
    * A failed close goes to setError but does not stop the rest: every reference is dropped and
    * state set to 0 regardless, and error is not cleared.
    */
   public final void close()
   {
      if( this.serverSocket != null ) {
         try {
            this.serverSocket.close();
         } catch(Exception e) {
            setError(e.toString());
         }
      }
      if( this.socket != null ) {
         try {
            this.socket.close();
         } catch(Exception e) {
            setError(e.toString());
         }
      }
      this.serverSocket = null;
      this.socket       = null;
      this.input        = null;
      this.output       = null;

      this.state = 0;
   }



   /**
    * Bytes readable without blocking; 0 when not connected or when the query throws.
    */
   public final int available()
   {
      int ret = 0;

      if( this.isConnected() ) {

         if( this.input == null ) {
            this.state = 3; return ret;
         }

         try {
            ret = this.input.available();
         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }


   /**
    * Returns "" at once when no bytes are waiting; once data is there, DataInputStream.readLine
    * can wait for the line end until timeoutRead expires, and that caught timeout leaves the
    * result empty. End of stream also gives "".
    */
   public final String readLine()
   {
      String ret = "";

      if( this.isConnected() ) {

         if( this.input == null ) {
            this.state = 3;
            return ret;
         }

         try {
            if( this.input.available() > 0 )
               ret = this.input.readLine();
         } catch (Exception e) {
            setError(e.toString());
         }

         if( ret == null )
            ret = "";
      }
      return ret;
   }


   /**
    * Collects at most number bytes, one char each in 0 to 255, stopping as soon as none is
    * available: with number 5 and 3 bytes waiting it returns those 3 without waiting, and number 0
    * or less gives "".
    */
   public final String readChars(int number)
   {
      String ret = "";

      if( this.isConnected() ) {

         if( this.input == null ) {
            this.state = 3;
            return ret;
         }

         try {
            StringBuilder sb = new StringBuilder();
            boolean bExit = false;

            while( !bExit ) {
               if( this.input.available() > 0  &&  sb.length() < number ) {
                  int iValue = this.input.read();
                  if( iValue >= 0)
                     sb.append((char)iValue);
                  else
                     bExit = true;
               }
               else
                  bExit = true;
            }

            if( sb.length() > 0 ) {
               ret = sb.toString();
            }

         } catch (Exception e) {
            setError(e.toString());
         }
      }
      return ret;
   }


   /**
    * readUTF takes a two-byte length and then that many bytes of modified UTF-8, waiting up to the
    * read timeout for the rest once the first byte is there; it pairs with writeUtf.
    */
   public final String readUtf()
   {
      String ret = new String("");

      if( this.isConnected() ) {

         if( this.input == null ) {
            this.state = 3;
            return ret;
         }

         try {
            if( this.input.available() > 0 )
               ret = this.input.readUTF();
         } catch (Exception e) {
            setError(e.toString());
         }

         if( ret == null )
            ret = "";
      }
      return ret;
   }


   /**
    * writeBytes sends only the low 8 bits of each char, and a "\n" is appended before the flush.
    * Any exception sets state 3, so later calls fail isConnected until connect runs again.
    */
   public final boolean writeLine(String data)
   {
      boolean ret = false;

      if( this.isConnected() ) {

         if( this.output == null ) {
            this.state = 3;
            return ret;
         }

         try {
            this.output.writeBytes(data+"\n");
            this.output.flush();
            ret = true;
         } catch (Exception e) {
            this.state = 3;
            setError(e.toString());
         }
      }
      return ret;
   }


   /**
    * Length-prefixed modified UTF-8 for readUtf on the other side; above 65535 encoded bytes
    * writeUTF throws and state becomes 3.
    */
   public final boolean writeUtf(String data)
   {
      boolean ret = false;

      if( this.isConnected() ) {

         if( this.output == null ) {
            this.state = 3;
            return ret;
         }

         try {
            this.output.writeUTF(data);
            this.output.flush();
            ret = true;
         } catch (Exception e) {
            this.state = 3;
            setError(e.toString());
         }
      }
      return ret;
   }


   /**
    * Same as writeLine but without the appended newline.
    */
   public final boolean writeBytes(String data)
   {
      boolean ret = false;

      if( this.isConnected() ) {

         if( this.output == null ) {
            this.state = 3;
            return ret;
         }
         try {
            this.output.writeBytes(data);
            this.output.flush();
            ret = true;
         } catch (Exception e) {
            this.state = 3;
            setError(e.toString());
         }
      }
      return ret;
   }


   /**
    * Only state 1 can pass; a null or unconnected socket moves it to 3. Socket.isConnected stays
    * true once a connection was made, so a remote hang-up is seen here only after a failed write
    * has set state 3.
    */
   public final boolean isConnected()
   {
      if( this.state == 1 ) {
         if( this.socket == null )
            this.state = 3;
         else
            if( !this.socket.isConnected() )
               this.state = 3;
            else
               return true;
      }

      return false;
   }

   /**
    * Example: after "A" then "B" the error stays "A"; only null clears it.
    */
   private void setError(String errorText) {
      if( error == null || errorText == null)
         error = errorText;
   }

}
