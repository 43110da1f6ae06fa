/*
 * Stand-in for the EasyTracker of Google Analytics' Android SDK v2, a library that no registry serves.
 * It sends nothing: each activity start and stop is written to android.util.Log under the tag "tracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	static final String TAG="tracker";
	private static final EasyTracker instance=new EasyTracker();
	private static final Tracker tracker=new Tracker();

	public static EasyTracker getInstance(){
		return instance;
	}
	public static Tracker getTracker(){
		return tracker;
	}
	public void activityStart(Activity activity){
		Log.i(TAG, "activity start "+activity.getLocalClassName());
	}
	public void activityStop(Activity activity){
		Log.i(TAG, "activity stop "+activity.getLocalClassName());
	}
}
