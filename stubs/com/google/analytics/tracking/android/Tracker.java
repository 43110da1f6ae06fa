/*
 * Stand-in for the Tracker of Google Analytics' Android SDK v2, a library that no registry serves.
 * It sends nothing: each event and timing is written to android.util.Log under the tag "tracker".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, long value){
		Log.i(EasyTracker.TAG, "event "+category+" | "+action+" | "+label+" | "+value);
	}
	public void sendTiming(String category, long millis, String name, String label){
		Log.i(EasyTracker.TAG, "timing "+category+" | "+millis+" ms | "+name+" | "+label);
	}
}
