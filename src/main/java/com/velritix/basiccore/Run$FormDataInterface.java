package com.velritix.basiccore;

import android.webkit.JavascriptInterface;

public class Run$FormDataInterface {
	final Run runner;

	public Run$FormDataInterface(Run runner) {
		this.runner = runner;
	}

	@JavascriptInterface
	public void processFormData(String varname, String formname, String data) {
		// Continues the program only while it is running and the pending form data has been
		// accepted.
		if (Run.running && Run.fulfillPendingFiles(varname, formname, data))
			Run.continueRun(this.runner);
	}
}
