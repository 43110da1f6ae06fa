/*
 * Dialog button handler that finishes the given activity; the exit prompt uses it for its "yes"
 * button.
 */
package com.syridor.jackhammer2;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	ExitListener(GameActivity gameActivity){
		activity=gameActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
