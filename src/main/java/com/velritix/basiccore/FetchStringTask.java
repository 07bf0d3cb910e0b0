package com.velritix.basiccore;

/**
 * Stores the channel's fetched string, limited by bigMaxDigits, in argVariable, then requests a
 * redraw.
 */
final class FetchStringTask implements Runnable {
    final Run owner;

    FetchStringTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argVariable.setString(Run.statements[owner.btChannelIndex].readString(owner.bigMaxDigits));
        owner.schedulePost();
    }
}
