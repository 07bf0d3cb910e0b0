/*
 * Stand-in for the USB-serial driver library (usb-serial-for-android), which no package registry
 * here serves. It holds only what the project calls. Every device that Android's UsbManager lists
 * gets a driver whose port acts as a serial adapter with a loopback plug.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

    /** Driver for the device, or null when there is no device. */
    public static UsbSerialDriver probeDevice(UsbDevice device) {
        return device == null ? null : new UsbSerialDriver(device);
    }

    /** The device's serial number, or null when it has none. */
    public static String getSerial(UsbDevice device) {
        return device.getSerialNumber();
    }
}
