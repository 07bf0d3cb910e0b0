/*
 * Runnable that reads a string from the USB serial port at owner.portIndex into owner.currentValue
 * and then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class DeferredRunTask implements Runnable {
    final Run owner;

    DeferredRunTask(final Run run) {
        super();
        this.owner = run;
    }

    public final void run() {
        this.owner.currentValue.setString(Run.usbSerialPorts[this.owner.portIndex].readString());
        this.owner.schedulePost();
    }
}
