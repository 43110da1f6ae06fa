/*
 * Sets up the game WebView with JavaScript, DOM storage, a client that serves bundled assets, a
 * chrome client for alerts and a bridge object named "JS_Int". The constructor builds the game URL
 * once from the lobby redirect URL, the language and a session id, and loadGame loads it.
 * Intercepted requests are matched by file name against the top-level asset list and sent to the
 * AssetLoader method for their extension. The step, credit-factor and bonus members pass straight
 * through to GamePrefs.
 */
package com.syridor.jackhammer2;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class GameManager {
	private GameActivity activity=null;
	private GamePrefs settings=null;
	private AssetLoader resourceLoader=null;
	private GameWebViewClient webViewClient=null;
	private GameChromeClient chromeClient=null;
	private GameViewJS_Interface jsInterface=null;
	private WebView webView=null;
	private String gameUrl=null;
	private int totalSteps;
	private int currentStep;
	/**
	 * Holds the names of files at the asset root, listed once at construction; interceptAsset
	 * consults it to decide what to serve locally.
	 */
	private ArrayList assetNames=null;

	public boolean stopped=false,paused=false;

	public void loadGame(){
		webView.loadUrl(gameUrl);
	}

	private boolean isAssetName(String name){
		return assetNames.contains(name);
	}
	private void loadAssetNames(){
		assetNames=new ArrayList();
		AssetManager assetManager = activity.getResources().getAssets();
		String [] assets=null;
		try{
			// list("") returns only the asset root, so files in subfolders are never matched, and
			// an IOException leaves the list empty so nothing is intercepted.
			assets=assetManager.list("");
			if (assets!=null){
				for (int i=0;i<assets.length;i++){
					assetNames.add(assets[i]);
				}
			}
		}catch (IOException e){
		}
	}
	private void loadSteps(){
		totalSteps=settings.getTotalSteps();
		currentStep=settings.getCurrentStep();
	}
	private String ensureSessionId(){
		// A new id is made only on the first launch; later launches reuse the stored id, or the
		// fixed default when none is stored.
		if (settings.isFirstLaunch()){
			createSessionId();
		}
		return settings.getSessionId();
	}
	private String getLobbyUrl(){
		return activity.getRedirectUrl();
	}
	private void createSessionId(){
		String sessionId="tlosk31id5iyfvdgksor3ddd";
		UUID uuid = UUID.randomUUID();
		try{
			// A UUID without hyphens has 32 hex characters, and substring(8) keeps the last 24.
			sessionId=uuid.toString().replaceAll("-","").substring(8);
		}catch (Exception e){
			sessionId="tlosk31id5iyfvdgksor3ddd";
		}
		settings.setSessionId(sessionId);
	}
	private void configureWebView(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// The page's scripts reach this object as window.JS_Int.
		webView.addJavascriptInterface(jsInterface,"JS_Int");
	}
	
	public GameManager(GameActivity _Activity,GamePrefs _Settings) {
		activity=_Activity;
		settings=_Settings;
		resourceLoader=new AssetLoader(activity,this);
		webView=activity.getGameView();
		webViewClient=new GameWebViewClient(activity,this);
		chromeClient=new GameChromeClient(activity,this);
		jsInterface=new GameViewJS_Interface(activity,this);
		// The URL is built before the WebView is configured; it calls back into the activity, so
		// the activity's AdManager must already exist.
		gameUrl=buildGameUrl();
		configureWebView();
		loadSteps();
		loadAssetNames();
	}
	
	public void pause(){
		paused=true;
	}
	public void resume(){
		paused=false;
		stopped=false;
	}
	public void markStopped(){
		stopped=true;
	}
	
	public void onReady(){
	}
	public int getCurrentStep(){
		return settings.getCurrentStep();
	}
	public void setCreditFactor(int creditFactor){
		settings.setCreditFactor(creditFactor);
	}
	public int getTotalSteps(){
		return settings.getTotalSteps();
	}
	public void incrementStep(){
		settings.advanceStep();
	}
	public void resetStep(){
		settings.resetStep();
	}
	public int getBonusCoins(){
		return settings.getBonusCoins();
	}
	public int getCreditFactor(){
		return settings.getCreditFactor();
	}
	public String buildGameUrl(){
		String url=""
				+ "https://static.operator.example/games/jackhammer2_mobile_html/game/jackhammer2_mobile_html.xhtml"
				+ "?gameId=jackhammer2_mobile_html_sw"
				+ "&server=https://game.operator.example/"
				+ "&operatorId=OPERATOR_ID";
		url+="&lobbyURL="+getLobbyUrl();
		url+="&lang="+activity.getLanguage();
		// Produces "sessId=DEMO-<24 hex characters>-EUR" from a generated id.
		url+="&sessId=DEMO-"+ensureSessionId()+"-EUR";
		return url;
	}
	public boolean canGoBack(){
		return webView.canGoBack();
	}
	public void goBack(){
		webView.goBack();
	}
	public WebResourceResponse interceptAsset(String name){
		WebResourceResponse res=null;
		if (isAssetName(name)){
			// idx>0 requires a dot after the first character, so names with no extension or a
			// leading dot return null; extensions match case-insensitively, and an unlisted one
			// also returns null, which lets the WebView load normally.
			int idx=name.lastIndexOf('.');
			if (idx>0){
				String ext=name.substring(idx+1);
				if (ext.equalsIgnoreCase("js")){
					res=resourceLoader.loadJs(name);
				}else if (ext.equalsIgnoreCase("css")){
					res=resourceLoader.loadCss(name);
				}else if (ext.equalsIgnoreCase("ttf")){
					res=resourceLoader.loadTtf(name);
				}else if (ext.equalsIgnoreCase("mp3")){
					res=resourceLoader.loadMp3(name);
				}else if (ext.equalsIgnoreCase("otf")){
					res=resourceLoader.loadOtf(name);
				}else if (ext.equalsIgnoreCase("xml")){
					res=resourceLoader.loadXml(name);
				}else if (ext.equalsIgnoreCase("json")){
					res=resourceLoader.loadJson(name);
				}else if (ext.equalsIgnoreCase("png")){
					res=resourceLoader.loadPng(name);
				}else if (ext.equalsIgnoreCase("jpg")){
					res=resourceLoader.loadJpg(name);
				}else if (ext.equalsIgnoreCase("htm")){
					res=resourceLoader.loadHtm(name);
				}
			}
		}
		return res;
	}
}
