/*
 * Runs a server loop that listens for incoming RFCOMM connections under the service's uuid and
 * either hands each accepted socket to the service or closes it. Opening the server socket is
 * retried every 500 ms until it succeeds, and each failure is reported through setError. The loop
 * ends when service.state becomes 4, when cancel is called, or when accept throws. cancel and the
 * publication of serverSocket both lock this object, so a concurrent cancel either sees null or
 * closes the socket that was just created.
 */
package com.velritix.basiccore;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class BluetoothAcceptThread extends Thread {
	final BluetoothConnection service;

	private boolean cancelled = false;
	private BluetoothServerSocket serverSocket = null;

	public void run() {
		setName("AcceptThread");

		// The state and the cancel flag are checked before each attempt to create the server
		// socket and before each accept.
		while ((service.state != 4) && !cancelled) {
			if (serverSocket == null) {
				try {
					BluetoothServerSocket created = service.adapter
							.listenUsingRfcommWithServiceRecord(
									"VelritixBasicBluetooth", service.uuid);
					// Same monitor as the synchronized cancel, so cancel can close a socket
					// created here.
					synchronized (this) {
						serverSocket = created;
					}
				} catch (IOException e) {
					service.setError(e.toString());
					try {
						java.lang.Thread.sleep(500);
					} catch (InterruptedException eb) {
					}
				}
				// The conditions are checked again before accept is called on the new socket.
				continue;
			}
			BluetoothSocket socket = null;
			try {
				// accept blocks; closing the server socket from cancel on another thread makes it
				// throw, and the loop then breaks.
				socket = serverSocket.accept();
			} catch (IOException e) {
				service.setError(e.toString());
				break;
			}

			if (socket != null) {
				// Holding the service lock keeps state from changing between this check and the
				// hand-off.
				synchronized (service) {
					switch (service.state) {
					// In states 1 and 4 the accepted socket is closed, and only states 2 and 3
					// pass it to service.connected.
					case 1:
					case 4:
						try {
							socket.close();
						} catch (IOException e) {
							service.setError(e.toString());
						}
						break;
					case 2:
					case 3:

						service.connected(socket, socket.getRemoteDevice());
						break;
					}
				}
			}

		}
		// cancel sets serverSocket to null after closing it, so a later call closes nothing twice.
		cancel();
	}

	public synchronized void cancel() {
		cancelled = true;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				service.setError(e.toString());
			}
		}
		serverSocket = null;
	}

	public BluetoothAcceptThread(BluetoothConnection s) {
		super();
		this.service = s;
		cancelled = false;
	}
}
