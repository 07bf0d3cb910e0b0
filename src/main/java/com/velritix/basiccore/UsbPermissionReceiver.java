/*
 * Finishes a USB serial open once the permission answer arrives, and ignores other broadcast
 * actions. A grant opens port portIndex on a new thread, while a refusal sets the port's error to
 * Permission Denied and calls schedulePost at once.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

final class UsbPermissionReceiver extends BroadcastReceiver {
    final Run owner;

    UsbPermissionReceiver(Run owner) {
        this.owner = owner;
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.velritix.basiccore.USB_SERIAL_PERMISSION".equals(action)) {
            synchronized (this) {
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (granted) {
                    // The open runs on its own thread, not the receiver's, and UsbPermissionTask
                    // calls schedulePost when it finishes.
                    new Thread(new UsbPermissionTask(this)).start();
                } else {
                    Run.usbSerialPorts[owner.portIndex].setError("Permission Denied ");
                    owner.schedulePost();
                }
            }
        }
    }
}
