/*
 * Wraps the app-private SharedPreferences file named after the package. Each construction counts
 * one launch, records the first-launch time if none is stored, and commits. It then computes sync
 * and rate eligibility once from stored opt-out flags, the launch count and the time since first
 * launch; these cached answers stay fixed for the object's life. Other members read counters and
 * game values with fallback defaults and write them through the shared editor, committing at once.
 */
package com.syridor.jackhammer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GamePrefs {
	private GameActivity activity=null;
	private SharedPreferences prefs=null;
	private SharedPreferences.Editor editor=null;
	public boolean stopped=false,paused=false;
	private String syncStartDate;
	/**
	 * minRateLaunches of 3 means rating is offered from the third launch on, and zero delays mean
	 * no waiting time after the first launch.
	 */
	private long minSyncLaunches,syncDelayDays,rateDelayDays,minRateLaunches;
	private boolean syncEligible,rateEligible;
	private static String packageName=null;

	public GamePrefs(GameActivity _Activity) {
		activity=_Activity;
		syncStartDate="04/02/2013";
		minSyncLaunches=0;
		syncDelayDays=0;
		rateDelayDays=0;
		minRateLaunches=3;
		packageName=activity.getApplicationContext().getPackageName();
		prefs=activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		editor=prefs.edit();
		// The commit comes before the eligibility checks because editor changes are not visible
		// through prefs until committed, so the checks see this launch's count.
		incrementLaunchCount();
		ensureFirstLaunchDate();
		editor.commit();
		syncEligible = computeSyncEligible();
		rateEligible = computeRateEligible();
	}
	private void incrementLaunchCount(){
		// This replaces the constructor's editor; ensureFirstLaunchDate writes into the same one
		// and both changes are committed together.
		editor=prefs.edit();
		long currentCount=prefs.getLong("launch_count",0);
		currentCount=currentCount+1;
		editor.putLong("launch_count", currentCount);
	}
	private void ensureFirstLaunchDate(){
		if (null!=editor){
			long firstLaunch=prefs.getLong("date_firstlaunch", 0);
			// The first-launch time is written only when none is stored, so it keeps its value
			// across launches.
			if (firstLaunch==0){
				long now=System.currentTimeMillis();
				editor.putLong("date_firstlaunch", now);
			}
		}
	}
	private boolean computeSyncEligible(){
		boolean eligible=false;
		boolean dontSync=prefs.getBoolean("dontsync", false);
		if (!dontSync){
			SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
			// The start date is read as day/month/year, and sync is allowed only from that date
			// on.
			Date startDate=dateFormat.parse(syncStartDate,new ParsePosition(0));
			if (System.currentTimeMillis()>=startDate.getTime()){
				if (prefs.getLong("launch_count", 0)>=minSyncLaunches){
					long firstLaunchDate=prefs.getLong("date_firstlaunch", 0);
					// Example: a delay of 2 days would be 172800000 ms after the first launch;
					// with the current 0 the check passes at once.
					long minLaunchDelay=syncDelayDays*DateUtils.DAY_IN_MILLIS;
					long now=System.currentTimeMillis();
					if (now>=(firstLaunchDate+minLaunchDelay)){
						eligible=true;
					}
				}
			}
		}
		return eligible;
	}
	private boolean computeRateEligible(){
		boolean eligible=false;
		boolean dontRate=prefs.getBoolean("dontrate", false);
		if (!dontRate){
			// Example: with no "dontrate" flag and zero delay, a launch count of 2 gives false and
			// 3 gives true.
			if (prefs.getLong("launch_count", 0)>=minRateLaunches){
				long firstLaunchDate=prefs.getLong("date_firstlaunch", 0);
				long minLaunchDelay=rateDelayDays*DateUtils.DAY_IN_MILLIS;
				long now=System.currentTimeMillis();
				if (now>=(firstLaunchDate+minLaunchDelay)){
					eligible=true;
				}
			}
		}
		return eligible;
	}

	public void setPaused(){
		paused=true;
	}
	public void setStopped(){
		stopped=true;
	}
	public void setResumed(){
		paused=false;
		stopped=false;
	}
	public void setCreditFactor(int creditFactor){
		if (null!=editor){
			editor.putInt("game_credit_factor", creditFactor);
			editor.commit();
		}
	}
	public void setSessionId(String sessionId){
		if (null!=editor){
			editor.putString("gamesessid", sessionId);
			editor.commit();
		}
	}
	public boolean isSyncEnabled(){
		return syncEligible;
	}
	public boolean isRateEligible(){
		return rateEligible;
	}
	public void disableRating(){
		if (null!=editor){
			editor.putBoolean("dontrate", true);
			editor.commit();
		}
	}
	public boolean isFirstLaunch(){
		// A missing count defaults to 1 and so counts as a first launch; after construction the
		// stored count is at least 1.
		return 1==prefs.getLong("launch_count", 1);
	}
	public String getSessionId(){
		// Falls back to a fixed id string when no session id has been stored.
		return prefs.getString("gamesessid", "tlosk31id5iyfvdgksor3ddd");
	}
	public int getCurrentStep(){
		return prefs.getInt("current_game_step", 1);
	}
	public int getTotalSteps(){
		return prefs.getInt("total_game_steps", 5);
	}
	public void advanceStep(){
		if (null!=editor){
			int current=prefs.getInt("current_game_step", 1);
			current=current+1;
			editor.putInt("current_game_step", current);
			editor.commit();
		}
	}
	public void resetStep(){
		if (null!=editor){
			editor.putInt("current_game_step", 1);
			editor.commit();
		}		
	}
	public int getBonusCoins(){
		return prefs.getInt("game_bonus_coins", 1500);
	}
	public int getCreditFactor(){
		return prefs.getInt("game_credit_factor", 40000);
	}
	public boolean shouldShowShortcut(){
		return isFirstLaunch();
	}
	public void incrementSyncLaunch(){
		if (null!=editor){
			// A missing count reads as 1, so the first increment stores 2.
			int sync_launch_count=prefs.getInt("sync_launch_count", 1);
			sync_launch_count=sync_launch_count+1;
			editor.putInt("sync_launch_count", sync_launch_count);
			editor.commit();
		}
	}
	public int getSyncLaunchCount(){
		return prefs.getInt("sync_launch_count", 1);
	}
	public long getLaunchCount(){
		return prefs.getLong("launch_count", 1);
	}
	public boolean isLaunchTracked(){
		long nlaunch=prefs.getLong("launch_count", 1);
		// One flag per launch number, such as "Launch_no_5", so each launch is tracked at most
		// once.
		String gaKey="Launch_no_"+String.valueOf(nlaunch);
		return prefs.getBoolean(gaKey, false);
	}
	public void markLaunchTracked(){
		if (null!=editor){
			long nlaunch=prefs.getLong("launch_count", 1);
			String gaKey="Launch_no_"+String.valueOf(nlaunch);
			editor.putBoolean(gaKey, true);
			editor.commit();
		}
	}
	public String launchKey(){
		long nlaunch=prefs.getLong("launch_count", 1);
		return "Launch_no_"+String.valueOf(nlaunch);
	}
}
