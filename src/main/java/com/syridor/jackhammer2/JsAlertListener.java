/*
 * OK-button handler for the alert dialog; it confirms the JsResult, which lets the page's alert()
 * call return.
 */
package com.syridor.jackhammer2;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertListener implements DialogInterface.OnClickListener {
	final GameChromeClient chromeClient;
	private final JsResult result;
	JsAlertListener(GameChromeClient client,JsResult jsResult){
		chromeClient=client;
		result=jsResult;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
