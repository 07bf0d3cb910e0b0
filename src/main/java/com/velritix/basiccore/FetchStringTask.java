package com.velritix.basiccore;

/**
 * Stores the channel's fetched string, limited by btReadMaxChars, in argVariable, then requests a
 * redraw.
 */
final class FetchStringTask implements Runnable {
    final Run owner;

    FetchStringTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argVariable.setString(Run.bluetoothConnections[owner.btChannelIndex].readString(owner.btReadMaxChars));
        owner.schedulePost();
    }
}
