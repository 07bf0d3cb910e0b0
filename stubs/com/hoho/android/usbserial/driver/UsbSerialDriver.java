/*
 * Stand-in for the USB-serial driver library (usb-serial-for-android), which no package registry
 * here serves. It holds only what the project calls: a driver for one USB device with one port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port;

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new UsbSerialPort(this);
    }

    public UsbDevice getDevice() {
        return device;
    }

    /** The driver's (first) port. */
    public UsbSerialPort getPort() {
        return port;
    }
}
