/*
 * Reads a line with readLineUtf8 from Run.bluetoothConnections[btChannelIndex] into argVariable,
 * then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class FetchJsonTask implements Runnable {
    final Run owner;

    FetchJsonTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argVariable.setString(Run.bluetoothConnections[owner.btChannelIndex].readLineUtf8());
        owner.schedulePost();
    }
}
