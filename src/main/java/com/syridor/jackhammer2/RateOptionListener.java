/*
 * Handles a choice in the rate dialog: the RateManager learns the index, index 0 opens this app's
 * store page, and any failure to start it is ignored so the dialog is still dismissed.
 */
package com.syridor.jackhammer2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateOptionListener implements DialogInterface.OnClickListener {
	final RateManager rateManager;
	RateOptionListener(RateManager manager){
		rateManager=manager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		rateManager.onRateActionChosen(which);
		if (0==which){
			try{
				rateManager.activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="+rateManager.activity.getPackageName())));
			}catch (Exception e){
			}
		}
		dialog.dismiss();
	}
}
