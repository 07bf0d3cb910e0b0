package com.velritix.basiccore;

/**
 * Reads data from socket connection socketIndex into socketReadVar, then requests a redraw.
 */
final class ReadDataTask implements Runnable {
    final Run owner;

    ReadDataTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.socketReadVar.setString(Run.socketConnections[owner.socketIndex].readUtf());
        owner.schedulePost();
    }
}
