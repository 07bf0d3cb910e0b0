/*
 * Reads a line from Run.usbSerialPorts[portIndex] into currentValue, then calls
 * owner.schedulePost.
 */
package com.velritix.basiccore;

final class UsbReadAllTask implements Runnable {
    final Run owner;

    UsbReadAllTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.currentValue.setString(Run.usbSerialPorts[owner.portIndex].readLine());
        owner.schedulePost();
    }
}
