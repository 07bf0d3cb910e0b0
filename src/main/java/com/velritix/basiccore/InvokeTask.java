/*
 * Connects Run.socketConnections[socketIndex] with argText, socketPort, socketMode and both
 * timeouts. Unlike ArgsInvokeTask, it does not call schedulePost afterwards.
 */
package com.velritix.basiccore;

final class InvokeTask implements Runnable {
    final Run owner;

    InvokeTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].connect(owner.argText, owner.socketPort,
                owner.socketMode, owner.socketConnectTimeout, owner.socketReadTimeout);
    }
}
