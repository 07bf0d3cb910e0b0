package com.velritix.basiccore;

/**
 * After permission is granted, opens Run.usbSerialPorts[portIndex] with the owner's device name,
 * baud rate, data bits, stop bits, parity and timeout, then calls schedulePost.
 */
final class UsbPermissionTask implements Runnable {
    final UsbPermissionReceiver receiver;

    UsbPermissionTask(UsbPermissionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Run.usbSerialPorts[receiver.owner.portIndex].open(
                receiver.owner.usbDeviceName, receiver.owner.usbBaudRate,
                receiver.owner.usbDataBits, receiver.owner.usbStopBits,
                receiver.owner.usbParity, receiver.owner.usbTimeout);
        receiver.owner.schedulePost();
    }
}
