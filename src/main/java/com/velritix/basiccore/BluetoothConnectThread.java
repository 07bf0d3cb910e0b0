/*
 * Opens an outgoing RFCOMM connection to one device and reports the result to the service. The
 * constructor stores the device and a new client socket in the service's fields. run stops
 * discovery and then makes the blocking connect. On failure it sets state 2, records the error and
 * calls listen. On success it clears service.connectThread and calls connected. Each outcome
 * checks, under the service lock, that this thread is still service.connectThread, so a thread
 * that has been replaced drops its result.
 */
package com.velritix.basiccore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

final class BluetoothConnectThread extends Thread {

	final BluetoothConnection service;

	private final BluetoothSocket socket;

	public void run() {
		setName("ConnectThread");

		// With no adapter or no socket, run returns without changing the service state.
		if (service.adapter == null) {
			return;
		}

		// Discovery is stopped before the blocking connect, because an active discovery slows
		// connection setup.
		service.adapter.cancelDiscovery();

		if (socket == null) {
			return;
		}

		try {
			socket.connect();
		} catch (Exception e) {
			closeSocket();
			synchronized (service) {
				// If the service has moved on to another connect thread, the failure is not
				// reported.
				if (service.connectThread != this) {
					return;
				}
			}
			service.setState(2);
			service.setError(e.toString());
			service.listen();
			return;
		}

		synchronized (service) {
			if (service.connectThread != this) {
				closeSocket();
				return;
			}
			// Cleared inside the lock so the identity check and the hand-off cannot interleave
			// with a replacement.
			service.connectThread = null;
		}

		service.connected(socket, service.device);
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (Exception e2) {
			service.setError(e2.toString());
		}
	}

	/**
	 * Closes the service's socket, which is this thread's socket unless another instance was
	 * constructed since. Closing it makes a pending connect throw.
	 */
	public void cancel() {
		try {
			if (service.socket != null) {
				service.socket.close();
			}
		} catch (Exception e) {
			service.setError(e.toString());
		}
	}

	public BluetoothConnectThread(BluetoothConnection s, BluetoothDevice device) {
		super();
		this.service = s;
		service.device = device;
		BluetoothSocket tmp = null;
		// Cleared first, so a failed socket creation leaves null and run returns early.
		service.socket = null;
		try {
			tmp = device.createRfcommSocketToServiceRecord(service.uuid);
		} catch (Exception e) {
			service.setError(e.toString());
		}
		service.socket = tmp;
		this.socket = tmp;
	}
}
