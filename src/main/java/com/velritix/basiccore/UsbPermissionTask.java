package com.velritix.basiccore;

/**
 * Opens stream portIndex with the owner's stored device and settings once permission has been
 * granted.
 */
final class UsbPermissionTask implements Runnable {
    final UsbPermissionReceiver receiver;

    UsbPermissionTask(UsbPermissionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Run.streams[receiver.owner.portIndex].open(
                receiver.owner.dataSource, receiver.owner.sockIndex,
                receiver.owner.sockCount, receiver.owner.errorLine,
                receiver.owner.fileCount, receiver.owner.pollCount);
        receiver.owner.schedulePost();
    }
}
