/*
 * Shows the page's JavaScript alert() as a native dialog while the game is neither paused nor
 * stopped. Otherwise it returns false and leaves the alert to the WebView's default handling. The
 * dialog cannot be cancelled, so only OK closes it and confirms the result.
 */
package com.syridor.jackhammer2;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GameChromeClient extends WebChromeClient {
	private GameActivity activity=null;
	private GameManager gameManager=null;

	public GameChromeClient(GameActivity _Activity,GameManager _GameManager){
		activity=_Activity;
		gameManager=_GameManager;
	}
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (!gameManager.stopped && !gameManager.paused){
			new AlertDialog.Builder(activity)
			.setTitle("javaScript dialog")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new JsAlertListener(this,result))
			.setCancelable(false)
			.create()
			.show();
			return true;
		}
		return false;
	}
}
