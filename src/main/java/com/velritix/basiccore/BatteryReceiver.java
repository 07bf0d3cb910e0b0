/*
 * Copies five integer extras of each battery broadcast into static Run fields, with -1 when an
 * extra is missing: status into batteryLevel, level into batteryPlugged, scale into batteryMax,
 * temperature into batteryTemp and voltage into batteryStatus.
 */
package com.velritix.basiccore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {
	final Run run;

	BatteryReceiver(Run run) {
		this.run = run;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Run.batteryLevel = intent.getIntExtra("status", -1);
		Run.batteryPlugged = intent.getIntExtra("level", -1);
		Run.batteryMax = intent.getIntExtra("scale", -1);
		Run.batteryTemp = intent.getIntExtra("temperature", -1);
		Run.batteryStatus = intent.getIntExtra("voltage", -1);
	}
}
