package com.velritix.basiccore;

import java.io.IOException;
import java.io.Reader;

//
// Buffered reader that records when its input has been exhausted (see isDone()).
//
public final class LineBufferedReader extends Reader
{
	 /**
	  * Size of the character buffer unless a mark needs more; fill() then grows it to the
	  * read-ahead limit.
	  */
	 private static int DEFAULT_BUFFER_SIZE = 8192;
	 /**
	  * Starting capacity of the builder used when a line spans more than one buffer fill.
	  */
	 private static int INITIAL_LINE_CAPACITY = 80;
	 
    private Reader in;
    private char cb[];
    /**
     * Buffered characters are cb[nextChar..nChars); nextChar >= nChars means the buffer must be
     * refilled before reading.
     */
    private int nChars, nextChar;
    /**
     * Set as soon as the last character is consumed, because every read path refills right after
     * consuming.
     */
    private boolean atEof;

    public LineBufferedReader(Reader in) {
        super(in);
        this.in = in;
        cb = new char[DEFAULT_BUFFER_SIZE];
        nextChar = nChars = 0;
        atEof = false;
    }

    // Copy buffered characters into a portion of an array, refilling the buffer as needed

    private int readInto(char[] buf, int start, int end) throws IOException {
    	int n = -1;
        if (nextChar >= nChars) {
            fill();
        }
        if (nextChar >= nChars) {
	        atEof = true;
        } else {
	        if (skipLF) {
	            skipLF = false;
	            if (cb[nextChar] == '\n') {
	                nextChar++;
	                if (nextChar >= nChars) 
	                    fill();
	                if (nextChar >= nChars) {
	                    atEof = true;
				        return n;
	                }
	            }
	        }
	        n = Math.min(end, nChars - nextChar);
	        System.arraycopy(cb, nextChar, buf, start, n);
	        nextChar += n;
	        // Refilling right after the copy lets isDone() report exhaustion before the caller
	        // asks for more.
	        if (nextChar >= nChars) {
	            fill();
	        }
	        if (nextChar >= nChars) { 
	            atEof = true; 
	        }
	    }
        return n;
    }

    /** Check to make sure that the stream has not been closed */
    private void ensureOpen() {
        // Thrown through sneakyThrow so methods without a throws clause, such as mark() and
        // reset(), can still report a closed stream.
        if (in == null)
            throw sneakyThrow(new IOException("Stream closed"));
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Fill the input buffer, taking the mark into account if it is valid.
     */
    private void fill() throws IOException {
        int dst;
        // Both UNMARKED and INVALIDATED are at or below UNMARKED, so no characters are kept.
        if (markedChar <= UNMARKED) {
            dst = 0;
        } else {
            int delta = nextChar - markedChar;
            // Reading past the limit drops the mark, and a later reset() fails with "Mark
            // invalid".
            if (delta >= readAheadLimit)  {
                markedChar = INVALIDATED;
                readAheadLimit = 0;
                dst = 0;
            } else {
                // The marked characters move to the start of the buffer, which grows to
                // readAheadLimit if that is larger. Example: markedChar 8000, nextChar 8192, limit
                // 500 gives delta 192, kept in cb[0..191], with new input read from index 192.
                if (readAheadLimit <= cb.length) {
                    System.arraycopy(cb, markedChar, cb, 0, delta);
                    markedChar = 0;
                    dst = delta;
                } else {
                    char ncb[] = new char[readAheadLimit];
                    System.arraycopy(cb, markedChar, ncb, 0, delta);
                    cb = ncb;
                    markedChar = 0;
                    dst = delta;
                }
                nextChar = nChars = delta;
            }
        }

        int n;
        // The read repeats while it returns 0; on -1 the indexes are left alone, so callers still
        // see nextChar >= nChars.
        do {
            n = in.read(cb, dst, cb.length - dst);
        } while (n == 0);
        if (n > 0) {
            nChars = dst + n;
            nextChar = dst;
        }
    }

    /**
     * Reads a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return     A String containing the contents of the line, not including
     *             any line-termination characters, or null if the end of the
     *             stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    final String readLine() throws IOException {
        synchronized (lock) {
            ensureOpen();
            // A line feed after a carriage return ending the previous line is dropped only at the
            // very start of this line.
            boolean omitLF = skipLF;
            
            StringBuffer s = null;
            String result;

            for (;;) {
                
               	if (nextChar >= nChars)
                    fill();
                if (nextChar >= nChars) { /* EOF */
                    atEof = true;
                    break;
                }
                if (omitLF && (cb[nextChar] == '\n'))
                    nextChar++;
                skipLF = false;
                omitLF = false;
        
                char c = 0;
                int i;

                for (i = nextChar; i < nChars; i++) {
                     c = cb[i];
                    if ((c == '\n') || (c == '\r')) {
                        break;
                    }
                }

                int startChar = nextChar;
                nextChar = i;
        
                // A terminator ends the line; its text comes straight from the buffer, or from the
                // builder if earlier chunks were gathered.
                if (c == '\n' || c == '\r') {
                    if (s == null) 
                        result = new String(cb, startChar, i - startChar);
                    else {
                   	    s.append(cb, startChar, i - startChar);
                        result = s.toString();
                    }
                    nextChar++;
                    if (c == '\r') {
                        skipLF = true;
           	        }
                    // After a carriage return, a line feed already in the buffer is consumed now;
                    // otherwise skipLF stays set and the next read drops it.
                    if (nextChar >= nChars)
                        fill();
                    else if (skipLF) {
	                    if (cb[nextChar] == '\n') {
                            skipLF = false;
	                        nextChar++;
		                    if (nextChar >= nChars)
        	                    fill();
	                    }
	                }
		            if (nextChar >= nChars)
    	                atEof = true;
   	 	            return result;

                }

                // No terminator in this chunk: keep it and refill, so a line may span several
                // fills.
                if (s == null)
                    s = new StringBuffer(INITIAL_LINE_CAPACITY);
                s.append(cb, startChar, i - startChar);
                
                
            }
            // At end of input a final unterminated line is still returned; null only when nothing
            // was gathered.
            atEof = true;
            if ((s != null) && s.length() > 0) {
                result = s.toString();
            } else {
            	result = null;
	        } 
            return result;
        }
    }

    //
    // Returns true if the stream is closed or the input has been exhausted
    //
    public final boolean isDone() {
		// A closed stream also counts as done.
		return in == null ? true : atEof;
    }
    
	/**
	* Close the stream.
	*/
  
    public final void close() throws IOException {
       synchronized (lock) {
           // Closing twice does nothing; afterwards the buffer is released and any other call
           // fails in ensureOpen().
           if (in == null) 
               return;
           in.close();
           in = null;
           cb = null;
       }
    }

     /**
      * markedChar is a buffer index when >= 0, UNMARKED when never set, INVALIDATED once reading
      * passed the read-ahead limit.
      */
     private static final int INVALIDATED = -2;
    private static final int UNMARKED = -1;
    private int markedChar = UNMARKED;
    private int readAheadLimit = 0; /* Valid only when markedChar >= 0 */

    /** If the next read() is to examine the character
      * immediately after the last '\r'
      */
  private boolean skipLF = false;
    /**
     * Saved with the mark so reset() also restores whether a line feed is pending.
     */
    private boolean markedSkipLF = false;
    /**
     * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point.
     *
     * @param  readAheadLimit  Limit on the number of characters that may be
     *                         read while still preserving the mark. After
     *                         reading this many characters, attempting to
     *                         reset the stream may fail.
     *
     * @exception  IOException  If the stream has been closed
     *
     * @see #reset()
     */
    public final void mark(int readAheadLimit) {
        // A limit of 0 keeps the mark only until the next refill.
        if (readAheadLimit < 0) {
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock) {
            ensureOpen();
            this.readAheadLimit = readAheadLimit;
            markedChar = nextChar;
            markedSkipLF = skipLF;
        }
    }

    /**
     * Tell whether this stream supports the mark() operation, which it does.
     */
    public final boolean markSupported() {
        return true;
    }

    
    private int lastChar;
    /**
     * Read a single character.
     *
     * @return     The character read, or -1 if the end of the stream has been
     *             reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public final int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            for (;;) {
                if (nextChar >= nChars) {
                    fill();
                    if (nextChar >= nChars) {
                    	atEof = true;
                        return -1;
                    }
                }
                // A line feed right after a carriage return is dropped; the loop repeats so a
                // refill happens if it was the last buffered character.
                if (skipLF) {
                    skipLF = false;
                    if (cb[nextChar] == '\n') {
                        nextChar++;
                        continue;
                    }
                }
                lastChar = cb[nextChar++];
                if (nextChar >= nChars) {
                    fill();
                    if (nextChar >= nChars) 
                        atEof = true;
                }
    	        return lastChar;
            }
        }
    }

    /**
     * Read characters into a portion of an array.
     *
     * @param      cbuf  Destination buffer
     * @param      off   Offset at which to start storing characters
     * @param      len   Maximum number of characters to read
     *
     * @return     The number of characters read, or -1 if the end of the
     *             stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public final int read(char cbuf[], int off, int len) throws IOException {
        synchronized (lock) {
            ensureOpen();
            // The off + len < 0 test catches int overflow of the sum.
            if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                      ((off + len) > cbuf.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            int n = readInto(cbuf, off, len);
            if (n <= 0) return n;
            // Further chunks are read only while the source reports ready, so the call blocks at
            // most once.
            while ((n < len) && in.ready()) {
                 int n1 = readInto(cbuf, off + n, len - n);
                if (n1 <= 0) break;
                n += n1;
            }
            return n;
        }
    }

    /**
     * Tells if input is available; a line feed pending after a carriage
     * return is skipped first.
     */
    public final boolean ready() throws IOException {
    	synchronized (lock) {
            ensureOpen();
            // The pending line feed is resolved only when that needs no blocking read.
            if (skipLF) {
                if (nextChar >= nChars && in.ready()) {
                    fill();
                }
                if (nextChar < nChars) {
                    if (cb[nextChar] == '\n')
                        nextChar++;
                    skipLF = false;
                }
            }
	     	return nextChar < nChars || in.ready();
    	}
    }

    /**
     * Reset the stream to the most recent mark.
     *
     * @exception  IOException  If the stream has never been marked,
     *                          or if the mark has been invalidated
     */
    public final void reset() {
        // The IOException is rethrown unchanged through sneakyThrow, since this method declares no
        // checked exception.
        try {
            synchronized (lock) {
                ensureOpen();
                if (markedChar < 0) {
                    throw new IOException((markedChar == INVALIDATED)
                                          ? "Mark invalid"
                                          : "Stream not marked");
                }
                nextChar = markedChar;
                skipLF = markedSkipLF;
                if (nextChar < nChars)
                    atEof = false;
            }
        } catch (IOException ex )
        { 
            throw sneakyThrow(ex);
        }
    }

    /**
     * Skip a specified number of characters in the stream.  Returns the number of
     * characters that were skipped.
     *
     * <p> The <code>skip</code> method may end up skipping over some smaller
     * number of characters, possibly <code>0</code>, for example when the end
     * of the stream is reached before <code>n</code> characters have been
     * skipped.  This method returns the actual number of characters skipped.
     *
     * @param      n   The number of characters to skip
     *
     * @return     	The number of characters actually skipped
     *
     * @exception  IllegalArgumentException	If <code>n</code> is negative.
     * @exception  IOException             If an I/O error occurs
     */
    public final long skip(long n) throws IOException {
        if (n < 0L) {
            throw new IllegalArgumentException("skip value is negative");
        }
        synchronized (lock) {
            ensureOpen();
            long r = n;
            while (r > 0) {
                if (nextChar >= nChars) {
                    fill();
                }
                if (nextChar >= nChars) { // EOF 
	                atEof = true;
                    break;
                }
                if (skipLF) {
                    skipLF = false;
                    if (cb[nextChar] == '\n') {
                        nextChar++;
                    }
                }
                long d = nChars - nextChar;
                if (r <= d) {
                    nextChar += r;
                    r = 0;
                    break;
                }
                else {
                    r -= d;
                    nextChar = nChars;
                }
            }
	        // Refill after skipping so atEof is current. Example: skipping 10 with only 4
	        // characters left before end of input returns 4.
	        if (nextChar >= nChars) {
					fill();
	        }
	        if (nextChar >= nChars) { // EOF 
	            atEof = true;
	        }
	        
            return n - r;
        }
    }
}
