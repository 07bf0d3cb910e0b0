/*
 * Releases Run's resource tables: for each non-null table, every element is closed or disconnected
 * and the table's paired reset method runs; resetTrackedState always runs last.
 */
package com.velritix.basiccore;

final class ResourceCleanupTask implements Runnable {
	final Run run;

	ResourceCleanupTask(Run run) {
		this.run = run;
	}

	@Override
	public final void run() {
		int i;
		if (Run.fileHandles != null) {
			// This loop and the socket, FTP and USB loops call each element without a null check,
			// so those tables must be fully filled whenever they are non-null; only the Bluetooth
			// table may hold gaps.
			for (i = 0; i < 10; ++i) {
				Run.fileHandles[i].close();
			}

			Run.resetFileHandles();
		}

		if (Run.slots != null) {
			for (i = 0; i < 10; ++i) {
				Run.slots[i].close();
			}

			Run.resetSlots();
		}

		if (Run.bluetoothConnections != null) {
			for (i = 0; i < 10; ++i) {
				if (Run.bluetoothConnections[i] != null) {
					Run.bluetoothConnections[i].disconnect();
					Run.bluetoothConnections[i] = null;
				}
			}

			Run.resetStatements();
		}

		if (Run.socketConnections != null) {
			for (i = 0; i < 1000; ++i) {
				Run.socketConnections[i].close();
			}

			Run.resetLabels();
		}

		if (Run.ftpClients != null) {
			for (i = 0; i < 10; ++i) {
				Run.ftpClients[i].disconnect();
			}

			Run.resetArrayVars();
		}

		if (Run.usbSerialPorts != null) {
			for (i = 0; i < 10; ++i) {
				Run.usbSerialPorts[i].close();
			}

			Run.resetStreams();
		}

		Run.resetTrackedState();
	}
}
