/*
 * Reads a line with plain readLine from Run.bluetoothConnections[btChannelIndex] into argVariable,
 * then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class FetchListTask implements Runnable {
    final Run owner;

    FetchListTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argVariable.setString(Run.bluetoothConnections[owner.btChannelIndex].readLine());
        owner.schedulePost();
    }
}
