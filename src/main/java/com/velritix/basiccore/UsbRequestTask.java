package com.velritix.basiccore;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;

import java.util.Collection;

/**
 * Opens USB port portIndex at once if permission is already held; otherwise it asks the system for
 * permission.
 */
final class UsbRequestTask implements Runnable {
    final Run owner;

    UsbRequestTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (UsbSerialPort.hasPermission(owner.usbDeviceName)) {
            Run.usbSerialPorts[owner.portIndex].open(
                    owner.usbDeviceName, owner.usbBaudRate, owner.usbDataBits,
                    owner.usbStopBits, owner.usbParity, owner.usbTimeout);
            owner.schedulePost();
        } else {
            // the permission broadcast continues the open once granted
            String devName = owner.usbDeviceName;
            PendingIntent intent = owner.pendingIntent;
            boolean requested = false;
            if (UsbSerialPort.usbManager != null) {
                try {
                    // Every attached device whose name equals usbDeviceName gets a permission
                    // request. An error while listing devices sends none.
                    Collection<UsbDevice> devices = UsbSerialPort.usbManager.getDeviceList().values();
                    for (UsbDevice d : devices) {
                        String s = d.getDeviceName();
                        if (s.equals(devName)) {
                            UsbSerialPort.usbManager.requestPermission(d, intent);
                            requested = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // With no request out, no broadcast will come: the open fails at once with the
            // port's error and the program goes on.
            if (!requested) {
                Run.usbSerialPorts[owner.portIndex].open(
                        owner.usbDeviceName, owner.usbBaudRate, owner.usbDataBits,
                        owner.usbStopBits, owner.usbParity, owner.usbTimeout);
                owner.schedulePost();
            }
        }
    }
}
