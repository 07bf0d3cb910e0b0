package com.velritix.basiccore;

/**
 * Opens socket connection socketIndex with the owner's five pending arguments, then requests a redraw.
 */
final class ArgsInvokeTask implements Runnable {
    final Run owner;

    ArgsInvokeTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].connect(owner.argText, owner.socketPort,
                owner.socketMode, owner.socketConnectTimeout, owner.socketReadTimeout);
        owner.schedulePost();
    }
}
