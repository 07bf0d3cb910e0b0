/*
 * Stand-in for the USB-serial driver library (usb-serial-for-android), which no package registry
 * here serves. It holds only what the project calls: run on an executor, it reads the port and
 * hands each batch of received bytes to the listener until it is stopped or the port closes.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    /** How long one read waits, so that stop() is seen soon. */
    private static final int READ_WAIT_MILLIS = 200;

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int len = port.read(buffer, READ_WAIT_MILLIS);
                if (len < 0) {
                    break;
                }
                if (len > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (Exception e) {
            if (running) {
                listener.onRunError(e);
            }
        }
    }
}
