/*
 * Keeps page links from loading: each URL a page tries to open is stored as the ad manager's click
 * URL, prepareLoad clears that URL before a new load, and pause, resume and stop act on the
 * activity's sync view.
 */
package com.syridor.jackhammer2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebClient extends WebViewClient {
	private GameActivity activity=null;
	private AdManager adManager=null;

	public AdWebClient(GameActivity _Activity,AdManager _AdManager){
		activity=_Activity;
		adManager=_AdManager;
	}
	public void prepareLoad(){
		adManager.setClickUrl(null);
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		adManager.setClickUrl(url);
		return true;
	}
	public void pause(){
		activity.getSyncView().onPause();
	}
	public void resume(){
		activity.getSyncView().onResume();
	}
	public void stop(){
		activity.getSyncView().stopLoading();
	}
}
