/*
 * Stand-in for the analytics tracker's manager, a library that no registry serves under this name.
 * It sends nothing: each activity start and stop is written to android.util.Log under the tag "tracker".
 */
package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

public class n {
	static final String TAG="tracker";
	private static final n manager=new n();
	private static final bm tracker=new bm();

	public static n a(){
		return manager;
	}
	public static bm b(){
		return tracker;
	}
	public void a(Activity activity){
		Log.i(TAG, "activity start "+activity.getLocalClassName());
	}
	public void b(Activity activity){
		Log.i(TAG, "activity stop "+activity.getLocalClassName());
	}
}
