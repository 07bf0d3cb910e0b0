/*
 * Reads from Run.usbSerialPorts[portIndex] with the limit usbReadMaxBytes into currentValue, then
 * calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class UsbReadTask implements Runnable {
    final Run owner;

    UsbReadTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.currentValue.setString(Run.usbSerialPorts[owner.portIndex].read(owner.usbReadMaxBytes));
        owner.schedulePost();
    }
}
