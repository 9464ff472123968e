package de.cyvovo.medpex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

// Note: This class needs to be added to AndroidManifest to make it work!
public class InstallReceiver extends BroadcastReceiver {

	/**
	 * Hands one broadcast to both trackers in order. If the first throws, the second never runs.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// google play conversion tracker
		new com.google.ads.conversiontracking.InstallReceiver().onReceive(context, intent);
		// adjust referrer tracking
		new ReferrerReceiver().onReceive(context, intent);
	}
}
