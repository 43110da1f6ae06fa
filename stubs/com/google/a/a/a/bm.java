/*
 * Stand-in for the analytics tracker, a library that no registry serves under this name.
 * It sends nothing: each event and timing is written to android.util.Log under the tag "tracker".
 */
package com.google.a.a.a;

import android.util.Log;

public class bm {
	public void a(String category, String action, String label, long value){
		Log.i(n.TAG, "event "+category+" | "+action+" | "+label+" | "+value);
	}
	public void a(String category, long millis, String name, String label){
		Log.i(n.TAG, "timing "+category+" | "+millis+" ms | "+name+" | "+label);
	}
}
