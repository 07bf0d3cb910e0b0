package com.velritix.basiccore;

/**
 * Reads bigCount units from socket connection socketIndex into socketReadVar, then requests a redraw.
 */
final class ReadStringTask implements Runnable {
    final Run owner;

    ReadStringTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.socketReadVar.setString(Run.socketConnections[owner.socketIndex].readChars(owner.bigCount));
        owner.schedulePost();
    }
}
