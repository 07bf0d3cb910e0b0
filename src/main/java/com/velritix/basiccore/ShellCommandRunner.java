/*
 * Runs Run.commandText in an sh subprocess after a cd to basePath2/subDir and collects its
 * standard output and error. It then stores them into shellOutputVar and shellErrorVar and calls
 * schedulePost. The child's streams are closed and the process destroyed before the results are
 * stored.
 */
package com.velritix.basiccore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

final class ShellCommandRunner implements Runnable {
	final Run run;

	ShellCommandRunner(Run run) {
		this.run = run;
	}

	@Override
	public final void run() {
		// Both results stay empty unless they are set below; on any exception, errors holds the
		// exception message instead.
		String output = "";
		String errors = "";

		Process process = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			DataOutputStream shellInput = new DataOutputStream(process.getOutputStream());
			BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			shellInput.writeBytes("cd " + Run.basePath2 + "/" + Run.subDir + "\n");
			shellInput.writeBytes(this.run.commandText + "\n");
			// The trailing exit ends the shell, so its output stream reaches end of input and the
			// read loop below stops.
			shellInput.writeBytes("exit\n");
			shellInput.flush();
			// Both streams are read while the shell runs, then the exit is awaited.
			final StringBuffer errorBuffer = new StringBuffer();
			// Draining stderr on its own thread keeps a full error pipe from blocking the shell
			// while stdout is read here.
			Thread errorDrainer = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							String line = errorReader.readLine();
							if (line == null) {
								break;
							}

							errorBuffer.append(line + "\n");
						}
					} catch (IOException e) {
						// The stream was closed; nothing more to read.
					}
				}
			});
			errorDrainer.start();
			StringBuffer buffer = new StringBuffer();

			while (true) {
				String line = outputReader.readLine();
				if (line == null) {
					break;
				}

				buffer.append(line + "\n");
			}
			// Joining the drainer before errorBuffer is read guarantees the error text is
			// complete.
			errorDrainer.join();
			process.waitFor();
			// Output is kept only when firstVar is set, and errors only when both variables are
			// set.
			if (this.run.shellOutputVar != null) {
				output = buffer.toString();

				if (this.run.shellErrorVar != null) {
					errors = errorBuffer.toString();
				}
			}
		} catch (Exception e) {
			errors = e.getMessage();
		} finally {
			if (process != null) {
				closeQuietly(process.getOutputStream());
				closeQuietly(process.getInputStream());
				closeQuietly(process.getErrorStream());
				process.destroy();
			}
		}

		// The variables are written after cleanup, so they receive results even when the command
		// failed.
		if (this.run.shellOutputVar != null) {
			this.run.shellOutputVar.setString(output);
		}

		if (this.run.shellErrorVar != null) {
			this.run.shellErrorVar.setString(errors);
		}

		this.run.schedulePost();
	}

	private static void closeQuietly(Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
			// Ignored; the stream is no longer needed.
		}
	}
}
