package com.velritix.basiccore;

/**
 * Reads everything from socket connection socketIndex into socketReadVar, then requests a redraw.
 */
final class ReadAllTask implements Runnable {
    final Run owner;

    ReadAllTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.socketReadVar.setString(Run.socketConnections[owner.socketIndex].readLine());
        owner.schedulePost();
    }
}
