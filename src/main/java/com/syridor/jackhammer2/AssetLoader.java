/*
 * Wraps files from the app's assets as WebResourceResponses for a WebView. Each public loader
 * fixes the MIME type for one file type, with UTF-8 for text types and a null encoding for binary
 * ones such as fonts, images and audio.
 */
package com.syridor.jackhammer2;

import android.webkit.WebResourceResponse;

import java.io.IOException;

public class AssetLoader {
	private GameActivity activity=null;

	public AssetLoader(GameActivity _Activity,GameManager _GameManager){
		activity=_Activity;
	}
	private WebResourceResponse load(String name,String mimeType,String encoding){
		try{
			// The asset stream is opened here and read later through the response. An asset that
			// cannot be opened gives null instead of an exception, and every loader passes that
			// null on.
			return new WebResourceResponse(mimeType,encoding,activity.getAssets().open(name));
		}catch (IOException e){
			return null;
		}
	}
	public WebResourceResponse loadJs(String name){
		return load(name,"application/javascript","UTF-8");
	}
	public WebResourceResponse loadCss(String name){
		return load(name,"text/css","UTF-8");
	}
	public WebResourceResponse loadTtf(String name){
		return load(name,"font/ttf",null);
	}
	public WebResourceResponse loadMp3(String name){
		return load(name,"audio/mpeg",null);
	}
	public WebResourceResponse loadOtf(String name){
		return load(name,"font/otf",null);
	}
	public WebResourceResponse loadXml(String name){
		return load(name,"text/xml","UTF-8");
	}
	public WebResourceResponse loadJson(String name){
		return load(name,"application/json","UTF-8");
	}
	public WebResourceResponse loadPng(String name){
		return load(name,"image/png",null);
	}
	public WebResourceResponse loadJpg(String name){
		return load(name,"image/jpeg",null);
	}
	public WebResourceResponse loadHtm(String name){
		return load(name,"text/html","UTF-8");
	}
}
