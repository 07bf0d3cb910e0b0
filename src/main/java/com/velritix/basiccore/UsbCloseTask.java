/*
 * Closes Run.usbSerialPorts[portIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class UsbCloseTask implements Runnable {
    final Run owner;

    UsbCloseTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.usbSerialPorts[owner.portIndex].close();
        owner.schedulePost();
    }
}
