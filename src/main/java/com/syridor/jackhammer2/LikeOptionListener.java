/*
 * Handles a pick from the "like" list: index 0 or 1 opens the rate dialog, every pick is reported
 * by index, and then the dialog is dismissed.
 */
package com.syridor.jackhammer2;

import android.content.DialogInterface;

class LikeOptionListener implements DialogInterface.OnClickListener {
	final RateManager rateManager;
	LikeOptionListener(RateManager manager){
		rateManager=manager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (1>=which)
			rateManager.showRateDialog();
		rateManager.trackRateChoice(which);
		dialog.dismiss();
	}
}
