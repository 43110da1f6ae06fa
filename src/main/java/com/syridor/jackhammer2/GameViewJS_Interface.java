/*
 * Bridge object that the game page calls as JS_Int. Logging and tracking calls go to the
 * activity's analytics. Step and credit calls go to GameManager, which stores them in GamePrefs,
 * and OnGameClaim asks the activity to open the ad's click URL.
 */
package com.syridor.jackhammer2;

import android.util.Log;

public class GameViewJS_Interface {
	private GameActivity activity=null;
	private GameManager gameManager=null;

	public GameViewJS_Interface(GameActivity _Activity,GameManager _GameManager){
		activity=_Activity;
		gameManager=_GameManager;
	}

	public void Log(String text){
		Log.i("jslog", text);
	}
	
	public void ErrorLog(String text){
		activity.logEvent(text,0);
	}

	public void OnBonusAction(){
		Log.i("jslog", "Give Bonus!!!");
	}

	public void IncrementStep(){
		gameManager.incrementStep();
	}

	public void ResetCurrentStep(){
		gameManager.resetStep();
	}
	
	public void OnGameClaim(){
		if (null!=activity){
			activity.claimAd();
		}
	}
	
	public void TrackClick(String button_name, String click_num){
		// The count arrives as text and is parsed as a decimal long before being reported.
		long total_clicks=Long.parseLong(click_num);
		activity.trackClick(button_name,total_clicks);
	}

	public void TrackSplash(String splash_name, String splash_num){
		long total_splashes=Long.parseLong(splash_num);
		activity.trackSplash(splash_name,total_splashes);
	}
	
	public void UpdateCreditsFactor(String bet_factor){
		int factor=0;
		try {
			// A factor that does not parse is ignored, leaving the stored factor unchanged.
			factor=Integer.parseInt(bet_factor);
		}catch (NumberFormatException e){
			return;
		}
		gameManager.setCreditFactor(factor);
	}
}
