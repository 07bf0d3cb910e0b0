/*
 * Pulls bytes from service.inputStream in chunks of up to 16384 bytes and queues each byte as one
 * char, 0 to 255, in the pending buffer. Other threads drain that buffer through available, read
 * and readAll. Appends and removals lock this thread object, so read and readAll never see a chunk
 * half-appended. The loop runs until stopped is set or the service's input stream becomes null.
 */
package com.velritix.basiccore;

import android.util.Log;

import java.io.IOException;

final class BluetoothReadThread extends Thread {

	final BluetoothConnection service;
	/**
	 * volatile because another thread sets it to end the loop.
	 */
	volatile boolean stopped = false;
	/**
	 * Reused for every read, so it does not allocate per chunk.
	 */
	private byte readBuffer[] = new byte[16384];
	private StringBuffer pending = new StringBuffer();

	public void run() {
		Log.i("BluetoothService", "BEGIN mConnectedThread");

		while (service.inputStream != null && !stopped) {
			try {
				// Read from the InputStream
				if (pending.length() < 16384) {
					// Reads are skipped once 16384 chars are already queued, so pending stays near
					// that size.
					int amt = service.inputStream.read(readBuffer, 0, 16384);

					// A negative count at end of stream appends nothing.
					if (amt > 0) {
						synchronized (this) {
							for (int i = 0; i < amt; i++)
								pending.append((char) (readBuffer[i] & 0xff));
						}
					}
				} else {
					service.setError("Read Buffer Overflow");
				}

			} catch (IOException e) {
				// An IOException sets the service to state 2, but the loop continues as long as
				// inputStream is non-null.
				service.setState(2);
			} catch (Exception ex) {
				service.setError(ex.toString());
			}
		}
		// After the loop the buffers are null, so read and readAll then return an empty string.
		readBuffer = null;
		pending = null;
	}

	/**
	 * Returns 0 once the loop has ended and pending is null.
	 */
	public int available() {
		int result = 0;
		try {
			if (pending != null)
				result = pending.length();
		} catch (Exception e) {
			service.setError(e.toString());
		}

		return result;
	}

	/**
	 * Removes up to datanum chars from the front of the queue. For example, with "ABCDE" pending,
	 * read(3) returns "ABC" and leaves "DE".
	 */
	public String read(int datanum) {
		if (pending == null || pending.length() <= 0) {
			return "";
		} else {
			char[] data;
			synchronized (this) {
				int amt = Math.min(pending.length(), datanum);

				data = new char[amt];

				pending.getChars(0, amt, data, 0);
				pending.delete(0, amt);
			}
			return new String(data);
		}
	}

	/**
	 * Swaps in a fresh buffer under the lock, so bytes that arrive afterwards are kept for the
	 * next call.
	 */
	public String readAll() {
		String result = "";
		if (pending != null && pending.length() > 0) {
			synchronized (this) {
				result = pending.toString();
				pending = new StringBuffer();
			}

		}
		return result;
	}

	public BluetoothReadThread(BluetoothConnection s) {
		super();
		this.service = s;
	}
}
