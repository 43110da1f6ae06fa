/*
 * Game WebView client. Links whose URL starts with the ad-engine prefix trigger the activity's ad
 * load instead of navigating. Each finished page is reported to analytics. Requests whose file
 * name matches a bundled asset are answered from the APK, and all others load normally.
 */
package com.syridor.jackhammer2;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GameWebViewClient extends WebViewClient {
	private GameActivity activity=null;
	private GameManager gameManager=null;

	public GameWebViewClient(GameActivity _Activity,GameManager _GameManager){
		activity=_Activity;
		gameManager=_GameManager;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean isOk=false;
		if (isAdUrl(url)){
			openAdUrl(url, view);
			isOk=true;
		}
		return isOk;
	}
	private void openAdUrl(String url,WebView view){
		activity.triggerAd();
	}
	private boolean isAdUrl(String url){
		if (null==url)
			return false;
		if (url.startsWith("http://engine.adzerk"))
			return true;
		return false;
	}
	@Override
	public void onPageFinished(WebView view, String url){
		if (null!=url)
			activity.trackAction("GAME_url_load_finished", url);
	}
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url){
		WebResourceResponse res=null;
		if (null==url || url.isEmpty()){
			res=super.shouldInterceptRequest(view, url);
		}else{
			String resourceUrl=url;
			// The query string is cut off so the file name alone is matched against the asset
			// list.
			if (url.contains("?")){
				try{
					resourceUrl=url.split("\\?")[0];
				}catch (Exception e){
					resourceUrl=url;
				}
			}
			String assetName=resourceUrl.substring(resourceUrl.lastIndexOf('/')+1, resourceUrl.length());
			res=gameManager.interceptAsset(assetName);
			// A null result falls back to the default network loading.
			if (null==res)
				res=super.shouldInterceptRequest(view, url);
		}
		return res;
	}
}
