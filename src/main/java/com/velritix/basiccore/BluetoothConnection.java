/*
 * Keeps one Bluetooth socket link plus a numeric state that every public method reads or writes
 * under the object lock. connect starts a BluetoothConnectThread (state 3), listen starts a
 * BluetoothAcceptThread (state 2), and connected takes a socket, opens its streams, starts a
 * BluetoothReadThread and sets state 4. Reads take data from that read thread with a timeout per
 * call, while writes go directly to the output stream through one reusable byte buffer. disconnect
 * dismantles all of it and returns to state 1, and errors are kept as the first message until
 * takeLastError clears it.
 */
package com.velritix.basiccore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class BluetoothConnection {
    UUID uuid;
    BluetoothDevice device;
    BluetoothSocket socket;
    InputStream inputStream;
    private OutputStream outputStream;
    BluetoothConnectThread connectThread;
    BluetoothReadThread readThread;
    private BluetoothAcceptThread listenThread;
    /**
     * Holds the first error since the last takeLastError; later messages are dropped until it is
     * cleared.
     */
    private String lastError;
    /**
     * Milliseconds that readString and readLine wait; it stays 0 until setTimeout, so those reads
     * then wait only about a millisecond.
     */
    private int timeout;
    /**
     * Set when readLine ends a line on '\r', so that an immediately following '\n' is skipped
     * instead of producing an empty line; connect and listen reset it.
     */
    private boolean lastCharWasCR;
    /**
     * Grows to the largest write seen so far and is dropped by disconnect.
     */
    private byte[] writeBuffer;
    private int writeLength;
    private int writeIndex;
    final BluetoothAdapter adapter;
    /**
     * Values set in this class: 0 no adapter, 1 idle, 2 listening, 3 connecting, 4 connected, 5
     * streams could not be opened, 6 adapter turned off.
     */
    int state;

    /**
     * Cancels the accept and connect threads before closing the streams and socket, so no thread
     * goes on using them; a failed close is recorded with setError but the remaining cleanup still
     * runs.
     */
    public final synchronized void disconnect() {
        if (this.listenThread != null) {
            this.listenThread.cancel();
            this.listenThread = null;
        }

        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.readThread != null) {
            // The read thread is only flagged to stop and is not joined, so it may still be
            // running when this method returns.
            this.readThread.stopped = true;
            this.readThread = null;
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                this.setError(e.toString());
            }
            this.inputStream = null;
        }

        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                this.setError(e.toString());
            }
            this.outputStream = null;
        }

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                this.setError(e.toString());
            }
            this.socket = null;
        }

        this.device = null;
        this.writeBuffer = null;
        // Ends in state 1 even when the adapter is missing or turned off, replacing the 0 or 6 set
        // by the constructor.
        this.setState(1);
    }

    public BluetoothConnection() {
        this.uuid = null;
        this.device = null;
        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;
        this.lastError = null;
        this.writeBuffer = null;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // The initial state reflects the adapter: 0 when the device has none, 1 when it is on and
        // 6 when it is off.
        if (this.adapter == null) {
            this.state = 0;
        } else if (this.adapter.isEnabled()) {
            this.state = 1;
        } else {
            this.state = 6;
        }

        this.lastError = null;
        this.uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Returns true when the adapter is already in the requested state, otherwise the boolean from
     * enable() or disable(); it is false when there is no adapter or that call returns false.
     */
    public static boolean setBluetoothEnabled(boolean asState) {
        boolean result = false;
        boolean available = false;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            result = available;
        } else {
            available = true;
            if (asState) {
                if (!defaultAdapter.isEnabled()) {
                    result = defaultAdapter.enable();
                } else {
                    result = available;
                }
            } else if (defaultAdapter.isEnabled()) {
                result = defaultAdapter.disable();
            } else {
                result = available;
            }
        }

        return result;
    }

    public final synchronized int getState() {
        return this.state;
    }

    public final synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Takes over a socket by cancelling any pending connect or accept thread, then opening both
     * streams and starting the read thread. If getting either stream fails, the error is kept, the
     * socket and stream fields are cleared, the state becomes 5 and no read thread starts.
     */
    public final synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.listenThread != null) {
            this.listenThread.cancel();
            this.listenThread = null;
        }

        this.device = device;
        this.socket = socket;
        this.inputStream = null;
        this.outputStream = null;

        try {
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
        } catch (IOException e) {
            this.setError(e.toString());
            this.socket = null;
            this.inputStream = null;
            this.outputStream = null;
            this.setState(5);
            return;
        }

        this.readThread = new BluetoothReadThread(this);
        this.readThread.start();
        this.setState(4);
    }

    public final synchronized void setUuid(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public final synchronized String takeLastError() {
        String error = "";
        if (this.lastError != null) {
            error = this.lastError;
            this.lastError = null;
        }

        return error;
    }

    final synchronized void setState(int state) {
        this.state = state;
    }

    final synchronized void setError(String error) {
        // The first message wins until it is cleared; passing null always clears the field.
        if (this.lastError == null || error == null) {
            this.lastError = error;
        }

    }

    /**
     * Returns "" when not connected or when the state leaves 4 during the wait; an exception from
     * the read thread is ignored and the wait loops again.
     */
    public final synchronized String readString(int asNum) {
        if (this.isConnected()) {
            long deadline = System.currentTimeMillis() + this.timeout;
            // Waits until enough characters arrived or the timeout passed, then reads what is there
            while (this.state == 4) {
                try {
                    // Example: with timeout 500, asNum 3 and two characters buffered, the loop
                    // spins for about 500 ms and then calls read(3) with only two available.
                    if (this.readThread.available() < asNum && System.currentTimeMillis() <= deadline) {
                        continue;
                    }
                    return this.readThread.read(asNum);
                } catch (Exception e) {
                }
            }
            return "";
        }
        return "";
    }

    public final synchronized boolean isConnected() {
        boolean connected;
        if (this.state == 4) {
            connected = true;
        } else {
            connected = false;
        }

        return connected;
    }

    /**
     * Drops any current link first and returns false only when getRemoteDevice rejects the
     * address; true means the attempt has started, and the result shows up later through getState
     * or isConnected reaching 4.
     */
    public final synchronized boolean connect(String address) {
        boolean started = false;
        this.disconnect();
        BluetoothDevice remoteDevice;
        try {
            remoteDevice = this.adapter.getRemoteDevice(address);
        } catch (Exception e) {
            return started;
        }

        this.lastCharWasCR = false;
        this.connectThread = new BluetoothConnectThread(this, remoteDevice);
        this.connectThread.start();
        this.setState(3);
        started = true;
        return started;
    }

    public final synchronized String getDeviceName() {
        String name;
        if (this.device == null) {
            name = "";
        } else {
            name = this.device.getName();
        }

        return name;
    }

    /**
     * Writes one byte per char and returns true when connected, even for empty text, which sends
     * nothing; it returns false when not connected or when the write throws, recording an
     * IOException's message.
     */
    public final synchronized boolean writeChars(String text) {
        boolean written = false;
        if (this.isConnected() && this.outputStream != null) {
            if (text.length() > 0) {
                try {
                    this.writeLength = text.length();
                    if (this.writeBuffer == null) {
                        this.writeBuffer = new byte[this.writeLength];
                    }

                    if (this.writeBuffer.length < this.writeLength) {
                        this.writeBuffer = new byte[this.writeLength];
                    }

                    this.writeIndex = 0;

                    while (this.writeIndex < this.writeLength) {
                        // Only the low 8 bits of each char are kept; for example 'é' (0xE9) goes
                        // out as 0xE9, but '€' (U+20AC) goes out as 0xAC.
                        this.writeBuffer[this.writeIndex] = (byte) (text.charAt(this.writeIndex) & 255);
                        ++this.writeIndex;
                    }

                    this.outputStream.write(this.writeBuffer, 0, this.writeLength);
                } catch (IOException e) {
                    this.setError(e.toString());
                    return written;
                } catch (Exception e) {
                    return written;
                }
            }

            written = true;
        }

        return written;
    }

    public final synchronized String getDeviceAddress() {
        String address;
        if (this.device == null) {
            address = "";
        } else {
            address = this.device.getAddress();
        }

        return address;
    }

    public final synchronized boolean writeLine(String text) {
        // Ends the line with a single '\n' (byte 10) and no '\r'.
        return this.writeChars(text + "\n");
    }

    public final synchronized void listen() {
        this.disconnect();
        this.lastCharWasCR = false;
        if (this.listenThread == null) {
            this.listenThread = new BluetoothAcceptThread(this);
            this.listenThread.start();
        }

        this.setState(2);
    }

    /**
     * Encodes the text as UTF-8 and puts byte 10 after it in the same buffer so that a single
     * write sends the whole line; for example "é" sends 0xC3 0xA9 0x0A with writeLength 3, and
     * empty text sends a lone newline.
     */
    public final synchronized boolean writeUtf8Line(String text) {
        boolean failed = false;
        boolean written = failed;
        if (this.isConnected()) {
            if (this.outputStream == null) {
                written = failed;
            } else {
                {
                    try {
                        byte[] bytes = text.getBytes("UTF-8");
                        this.writeLength = bytes.length + 1;
                        if (this.writeBuffer == null) {
                            this.writeBuffer = new byte[this.writeLength];
                        }

                        if (this.writeBuffer.length < this.writeLength) {
                            this.writeBuffer = new byte[this.writeLength];
                        }

                        this.writeIndex = 0;

                        while (this.writeIndex < bytes.length) {
                            this.writeBuffer[this.writeIndex] = bytes[this.writeIndex];
                            ++this.writeIndex;
                        }

                        this.writeBuffer[this.writeIndex] = 10;
                        this.outputStream.write(this.writeBuffer, 0, this.writeLength);
                    } catch (IOException e) {
                        this.setError(e.toString());
                        return failed;
                    } catch (Exception e) {
                        return failed;
                    }
                }

                written = true;
            }
        }

        return written;
    }

    /**
     * Does not wait: returns everything the read thread has buffered through readAll, or "" when
     * nothing is buffered, the link is down or the read thread throws.
     */
    public final synchronized String readAvailable() {
        String text;
        if (!this.isConnected()) {
            text = "";
        } else {
            try {
                int available = this.readThread.available();
                if (available > 0) {
                    text = this.readThread.readAll();
                } else {
                    text = "";
                }
            } catch (Exception e) {
                text = "";
            }
        }

        return text;
    }

    /**
     * Pulls one char at a time through readString(1) until '\r' or '\n'; for example, input
     * "ab\r\ncd\n" gives "ab" and then "cd", because the '\n' after the '\r' is skipped.
     */
    public final synchronized String readLine() {
        String line;
        if (!this.isConnected()) {
            line = "";
        } else {
            long deadline = System.currentTimeMillis() + this.timeout;
            StringBuffer buffer = new StringBuffer();

            do {
                String received = this.readString(1);
                if (received.length() == 1) {
                    char ch = received.charAt(0);
                    // A '\n' right after a '\r' belongs to the line already returned
                    if (!this.lastCharWasCR || ch != '\n') {
                        if (ch == '\n' || ch == '\r') {
                            if (ch == '\r') {
                                this.lastCharWasCR = true;
                            }

                            // A bare line ending returns "", the same value as a timeout with
                            // nothing received, so callers cannot tell the two apart.
                            return buffer.length() > 0 ? buffer.toString() : "";
                        }
                        buffer.append(ch);
                    }

                    this.lastCharWasCR = false;
                }
            } while (System.currentTimeMillis() <= deadline);

            line = buffer.length() > 0 ? buffer.toString() : "";
        }

        return line;
    }

    public final synchronized String readLineUtf8() {
        String text;
        if (!this.isConnected()) {
            text = "";
        } else {
            String line = this.readLine();
            byte[] bytes;
            // An empty line is returned as "" without decoding; a decoding failure records the
            // error and also gives "".
            if (line.length() <= 0) {
                text = "";
            } else {
                // Reinterprets the line's bytes (one char per byte, ISO-8859-1) as UTF-8,
                // undoing the byte-per-char read of readLine.
                bytes = line.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

                try {
                    text = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    this.setError(e.toString());
                    text = "";
                }
            }
        }

        return text;
    }
}
