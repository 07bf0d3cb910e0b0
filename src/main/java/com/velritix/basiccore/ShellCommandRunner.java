package com.velritix.basiccore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

final class ShellCommandRunner implements Runnable {
	final Run run;

	ShellCommandRunner(Run run) {
		this.run = run;
	}

	@Override
	public final void run() {
		String output = "";
		String errors = "";

		try {
			// Commands run in a plain sh shell started from the directory made of basePath2 and
			// subDir.
			Process process = Runtime.getRuntime().exec("sh");
			DataOutputStream shellInput = new DataOutputStream(process.getOutputStream());
			BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			shellInput.writeBytes("cd " + Run.basePath2 + "/" + Run.subDir + "\n");
			shellInput.writeBytes(this.run.commandText + "\n");
			shellInput.writeBytes("exit\n");
			shellInput.flush();
			// Waits for exit before reading, so very large output could fill the pipe and block
			// the process.
			process.waitFor();
			// Output is read only when firstVar is set, and errors only when both variables are
			// set.
			if (this.run.firstVar != null) {
				StringBuffer buffer = new StringBuffer();

				while (true) {
					String line = outputReader.readLine();
					if (line == null) {
						break;
					}

					buffer.append(line + "\n");
				}
				output = buffer.toString();

				if (this.run.endVar != null) {
					StringBuffer errorBuffer = new StringBuffer();

					while (true) {
						String line = errorReader.readLine();
						if (line == null) {
							break;
						}

						errorBuffer.append(line + "\n");
					}
					errors = errorBuffer.toString();
				}
			}
		} catch (Exception e) {
			// On failure the exception message replaces any error text.
			errors = e.getMessage();
		}

		if (this.run.firstVar != null) {
			this.run.firstVar.setString(output);
		}

		if (this.run.endVar != null) {
			this.run.endVar.setString(errors);
		}

		// A redraw is requested on every path, even after a failure.
		this.run.schedulePost();
	}
}
