/*
 * Hosts the game and ad WebViews from one layout and builds the shared GamePrefs along with the
 * ad, game and rating managers. It forwards each lifecycle callback to all of them. onCreate
 * counts the launch, builds the managers, arms the ad timer, loads the game page and may show the
 * rating prompt. Every tracked event goes to analytics twice, once as an event and once as a
 * timing measured from the first report. The back key steps back through the game page's history
 * and asks for confirmation before exiting.
 */
package com.syridor.jackhammer2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

public class GameActivity extends Activity {

	private GameManager gameManager=null;
	private GamePrefs settings=null;
	protected boolean gameStarted=false;
	private AdManager adManager=null;
	private RateManager rateManager=null;
	private long startTime=0;
	private Handler uiHandler=new Handler();
	public WebView getSyncView(){
		return findViewById(R.id.SyncView);
	}
	public WebView getGameView(){
		return findViewById(R.id.GameView);
	}
	public GameActivity() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initManagers must run first, because it sets the layout that the other managers take
		// their WebViews from.
		initManagers();
		adManager.startTimeout();
		gameManager.loadGame();
		rateManager.showRatePrompt();

	}
	private void initManagers(){
		// The content view is set before any manager is built, because AdManager and GameManager
		// look up their WebViews by id.
		setContentView(R.layout.activity_game);
		// The GamePrefs constructor increments the stored launch count, so every launch-count read
		// during this launch sees the new number.
		settings=new GamePrefs(this);
		gameStarted=false;
		adManager=new AdManager(this,settings);
		// GameManager has to come after AdManager: its constructor builds the game URL through
		// getRedirectUrl, which reads adManager.
		gameManager=new GameManager(this,settings);
		rateManager=new RateManager(this,settings);
		// The shortcut is requested only when the stored launch count is 1.
		if (settings.shouldShowShortcut()){
			createShortcut();
		}
	}
	private void createShortcut(){
		Intent shortcutIntent=new Intent(this.getApplicationContext(),GameActivity.class);   
		shortcutIntent.setAction(Intent.ACTION_MAIN);  
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,this.getString(R.string.shortcut_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this.getApplicationContext(),R.drawable.ic_launcher); 
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconResource);
		// This launcher broadcast asks the home screen to add an icon that starts this activity
		// with ACTION_MAIN.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		this.getApplicationContext().sendBroadcast(intent);  
	}
	
	private void trackEvent(String category, String action, String label){
		Tracker tracker=EasyTracker.getTracker();
		// The first timing report sets the reference time, so it reports 0 and a report 2500 ms
		// later reports 2500.
		if (0==startTime)
			startTime=System.currentTimeMillis();
		long since_start=System.currentTimeMillis()-startTime;
		tracker.sendTiming(category, since_start, action, label);
	}
	
	private String launchLabel(){
		// On the fourth launch this gives "Launch No 4".
		return "Launch No "+String.valueOf(settings.getLaunchCount());
	}
	private void trackLaunch(){
		// A "Launch_no_N" flag records that the launch event was sent, so a later onStart in the
		// same launch, for example after onStop, does not send it again.
		if (!settings.isLaunchTracked()){
			logEvent(settings.launchKey(),1);
			settings.markLaunchTracked();
		}
	}
	public void trackAction(String action_name,String total_steps){
		Tracker tracker=EasyTracker.getTracker();
		String label=launchLabel();
		// The step total is sent as the label string with a value of 0, unlike the other track
		// methods, which also send their total as the value.
		tracker.sendEvent(label,action_name,total_steps,0L);
		trackEvent(label,action_name,total_steps);
	}
	
	public void trackClick(String btn_name,long click_total){
		Tracker tracker=EasyTracker.getTracker();
		String label=launchLabel();
		tracker.sendEvent(label,btn_name,String.valueOf(click_total),click_total);
		trackEvent(label,btn_name,String.valueOf(click_total));
	}
	
	public void trackSplash(String splash_name,long splash_total){
		Tracker tracker=EasyTracker.getTracker();
		String label=launchLabel();
		tracker.sendEvent(label,splash_name,String.valueOf(splash_total),splash_total);
		trackEvent(label,splash_name,String.valueOf(splash_total));
	}
	
	public void logEvent(String event_name,long event_total){
		Tracker tracker=EasyTracker.getTracker();
		String label=launchLabel();
		tracker.sendEvent(label,event_name,String.valueOf(event_total),event_total);
		trackEvent(label,event_name,String.valueOf(event_total));
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=false;
		switch(keyCode){
		default:
			res=super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			logEvent("on_back_key_down",0);
			// Back first walks the game page's history, and only when none is left does the exit
			// dialog appear; both paths return true to consume the key.
			if (gameManager.canGoBack()){
				gameManager.goBack();
				res=true;
			}else{
				// The dialog cannot be cancelled, so the user must choose: "yes" finishes the
				// activity through ExitListener and "no" just closes it.
				new AlertDialog.Builder(this)
				.setMessage(R.string.before_exit_question)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new ExitListener(this))
				.setNegativeButton(R.string.no, null)
				.show();
				res=true;
			}
			break;
		}
		return res;
	}
	@Override
	public void onStart(){
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		trackLaunch();
		logEvent("onstart",0);
	}
	@Override
	protected void onStop(){
		super.onStop();
		settings.setStopped();
		adManager.onStopped();
		gameManager.markStopped();
		// Setting rated here makes showRateDialog show nothing until onResume clears the flag
		// again.
		rateManager.markRated();
		logEvent("onstop",0);
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		settings.setPaused();
		adManager.pause();
		gameManager.pause();
		rateManager.pause();
		logEvent("onpause",0);
	}
	@Override
	public void onResume() {
	super.onResume();
		settings.setResumed();
		adManager.resume();
		gameManager.resume();
		rateManager.resume();
		logEvent("onresume",0);
	}
	public void onGameReady(){
		gameManager.onReady();
		adManager.onAdShown();
		// Marks the game as started once the page reports ready; the ad side does nothing here.
		gameStarted=true;
	}
	public void triggerAd(){
		adManager.triggerAd();
	}
	public String getRedirectUrl(){
		return adManager.getRedirectUrl();	
	}
	public String getLanguage(){
		String lang="en";
		try{
			// The language is the part of the default locale before the first underscore, so
			// "de_DE" gives "de"; "iw" is replaced by "en", and any exception also gives "en".
			lang=Locale.getDefault().toString().split("_")[0];
			if ("iw".equals(lang))
				lang="en";
		}catch (Exception e){
			lang="en";
		}
		return lang;
	}
	public void claimAd(){
		adManager.openClickUrl();
	}
}
