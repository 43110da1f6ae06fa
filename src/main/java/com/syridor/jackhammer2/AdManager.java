/*
 * Shows an ad page in the activity's sync WebView and runs a timeout that posts AdTimeoutTask. The
 * ad and redirect URLs get a keyword query built from launch counts and device details. When sync
 * is enabled, startTimeout arms the timer, pause banks the time already run and cancels it, and
 * resume re-arms it for what is left. triggerAd drops any pending timeout and loads the ad at
 * once, and openClickUrl hands the stored click URL to an outside viewer unless the activity is
 * stopped.
 */
package com.syridor.jackhammer2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class AdManager {
	GameActivity activity=null;
	private GamePrefs settings=null;
	private WebView webView=null;
	private String adUrl=null;
	public String redirectUrl=null;
	public boolean stopped=false,paused=false;
	private Handler handler=null;
	/**
	 * elapsedMs sums the running time of earlier spans across pauses, startedAt marks the start of
	 * the current span, and loadStartedAt holds the time of the first load only.
	 */
	private long adTimeoutMs=0,startedAt=0,elapsedMs=0,loadStartedAt=0;
	private AdWebClient adClient=null;
	private String clickUrl=null;

	private Runnable timeoutTask=new AdTimeoutTask(this);

	public AdManager(GameActivity _Activity,GamePrefs _Settings){
		activity=_Activity;
		settings=_Settings;
		webView=activity.getSyncView();
		handler=new Handler();
		adClient=new AdWebClient(activity,this);
		adTimeoutMs=30000;
		initUrls();
		// adClient is already built at this point, because configureWebView installs it as the
		// WebView's client.
		configureWebView();
	}
	
	private void initUrls(){
		adUrl="http://engine.adzerk.net/s/NETWORK_ID/0/20/FLIGHT_ID";
		redirectUrl="http://engine.adzerk.net/s/redirect/NETWORK_ID/0/20/FLIGHT_ID";
	}
	private void configureWebView(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(adClient);
	}
	final void loadAd(){
		adClient.prepareLoad();
		webView.loadUrl(buildAdUrl());
		// Only the first load sets this, so later loads keep the original start time.
		if (0==loadStartedAt)
			loadStartedAt=System.currentTimeMillis();
	}
	
	private void pauseTimer(){
		accumulateElapsed();
		cancelTimeout();
	}
	
	private void resumeTimer(){
		markStart();
		scheduleTimeout();
	}

	private void scheduleTimeout(){
		// Example: with a 30000 ms timeout and 12000 ms already run before a pause, resume posts
		// the task after 18000 ms; a negative remainder posts nothing.
		long remaining=(adTimeoutMs-elapsedMs);
		if (remaining>=0){
			// Removing first keeps at most one pending copy of the task.
			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, remaining);	
		}
	}
	
	private void cancelTimeout(){
		handler.removeCallbacks(timeoutTask);
	}
	
	private void accumulateElapsed(){
		elapsedMs+=(System.currentTimeMillis()-startedAt);
	}

	private void markStart(){
		startedAt=System.currentTimeMillis();
	}

	private String buildQuery(){
		String query="?keywords=";
		// Builds comma-separated pairs such as
		// "?keywords=gamel_3,buildv_19,splashl_1,tablet_false,vendor_<manufacturer>".
		query+="gamel_"+String.valueOf(settings.getLaunchCount());
		query+=",buildv_"+String.valueOf(Build.VERSION.SDK_INT);
		query+=",splashl_"+String.valueOf(settings.getSyncLaunchCount());
		query+=",tablet_"+String.valueOf(activity.getResources().getBoolean(R.bool.isTablet));
		query+=",vendor_"+String.valueOf(Build.MANUFACTURER);
		return query;
	}
	public String buildRedirectUrl(){
		return redirectUrl+buildQuery();
	}
	public String buildAdUrl(){
		return adUrl+buildQuery();
	}
	public void startTimeout(){
		// Sync eligibility is computed once when GamePrefs is built, so when it is false the timer
		// is never armed and pause and resume skip all timer work.
		if (settings.isSyncEnabled()){
			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, adTimeoutMs);
			markStart();
		}
	}
	public void setClickUrl(String url){
		clickUrl=url;
	}
	public void pause(){
		paused=true;
		if (settings.isSyncEnabled()){
			adClient.pause();
			pauseTimer();
		}
	}
	public void resume(){
		paused=false;
		stopped=false;
		if (settings.isSyncEnabled()){
			adClient.resume();
			resumeTimer();
		}
	}
	public void onStopped(){
		stopped=true;
		if (settings.isSyncEnabled()){
			adClient.stop();
		}
	}
	public void onAdShown(){
	}
	public void triggerAd(){
		// Cancels the pending timeout so it cannot fire after this explicit load.
		handler.removeCallbacks(timeoutTask);
		loadAd();
		activity.logEvent("ad_is_triggered_NOT_from_splash",0);
	}
	public void openClickUrl(){
		// Opening is skipped while stopped or when no click URL is set, and any exception from
		// startActivity, such as having no app to handle the URL, is swallowed.
		if (!stopped && null!=clickUrl && !clickUrl.isEmpty()){
			try{
				activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(clickUrl)));
			}catch (Exception e){
			}
		}
	}
	public String getRedirectUrl(){
		return buildRedirectUrl();
	}
	public void recordSyncLaunch(){
		settings.incrementSyncLaunch();
	}
}
