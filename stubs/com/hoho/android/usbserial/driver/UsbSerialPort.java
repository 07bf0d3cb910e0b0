/*
 * Stand-in for the USB-serial driver library (usb-serial-for-android), which no package registry
 * here serves. It holds only what the project calls. The port behaves as a serial adapter with a
 * loopback plug: bytes written come back to read, DTR is wired to DSR and CD, RTS to CTS, and RI
 * stays off.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;

public class UsbSerialPort {

    private final UsbSerialDriver driver;
    private final Object lock = new Object();
    private byte[] pending = new byte[0];
    private volatile boolean open = false;
    private boolean dtr = false;
    private boolean rts = false;

    UsbSerialPort(UsbSerialDriver driver) {
        this.driver = driver;
    }

    /** Opens the port of a device that the manager lists. */
    public void open(UsbManager manager) throws IOException {
        if (open) {
            throw new IOException("Already open");
        }
        if (manager == null || !manager.getDeviceList().containsKey(driver.getDevice().getDeviceName())) {
            throw new IOException("Device not found");
        }
        synchronized (lock) {
            pending = new byte[0];
            open = true;
        }
    }

    public void close() throws IOException {
        checkOpen();
        synchronized (lock) {
            open = false;
            dtr = false;
            rts = false;
            lock.notifyAll();
        }
    }

    /** stopBits 1, 2 or 3 (1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        checkOpen();
        if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3 || parity < 0 || parity > 4) {
            throw new IllegalArgumentException("Invalid line parameters");
        }
    }

    /** Writes the first length bytes of src; the loopback takes them at once. */
    public void write(byte[] src, int length, int timeout) throws IOException {
        checkOpen();
        synchronized (lock) {
            byte[] joined = Arrays.copyOf(pending, pending.length + length);
            System.arraycopy(src, 0, joined, pending.length, length);
            pending = joined;
            lock.notifyAll();
        }
    }

    /**
     * Waits up to timeout ms (0: no limit) for bytes and copies at most dest.length of them into
     * dest. Returns their count, 0 when none came in time, -1 once the port is closed.
     */
    public int read(byte[] dest, int timeout) throws IOException {
        synchronized (lock) {
            long end = System.currentTimeMillis() + timeout;
            while (open && pending.length == 0) {
                long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return 0;
                }
                try {
                    lock.wait(timeout > 0 ? left : 0);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            if (!open) {
                return -1;
            }
            int n = Math.min(dest.length, pending.length);
            System.arraycopy(pending, 0, dest, 0, n);
            pending = Arrays.copyOfRange(pending, n, pending.length);
            return n;
        }
    }

    public void setDTR(boolean value) throws IOException {
        checkOpen();
        dtr = value;
    }

    public void setRTS(boolean value) throws IOException {
        checkOpen();
        rts = value;
    }

    public boolean getDTR() throws IOException {
        checkOpen();
        return dtr;
    }

    public boolean getDSR() throws IOException {
        checkOpen();
        return dtr;
    }

    public boolean getCD() throws IOException {
        checkOpen();
        return dtr;
    }

    public boolean getCTS() throws IOException {
        checkOpen();
        return rts;
    }

    public boolean getRI() throws IOException {
        checkOpen();
        return false;
    }

    private void checkOpen() throws IOException {
        if (!open) {
            throw new IOException("Port not open");
        }
    }
}
