package com.syridor.jackhammer2;

import android.util.Log;

public class GameViewJS_Interface {
	private GameActivity _Context=null;
	private GameManager _GameManager=null;

	public GameViewJS_Interface(GameActivity context,GameManager gameManager){
		_Context=context;
		_GameManager=gameManager;
	}

	public void Log(String text){
		Log.i("jslog", text);
	}
	
	public void ErrorLog(String text){
		_Context.logEvent(text,0);
	}

	public void OnBonusAction(){
		Log.i("jslog", "Give Bonus!!!");
	}

	public void IncrementStep(){
		_GameManager.incrementStep();
	}

	public void ResetCurrentStep(){
		_GameManager.resetStep();
	}
	
	public void OnGameClaim(){
		if (null!=_Context){
			_Context.claimAd();
		}
	}
	
	public void TrackClick(String button_name, String click_num){
		long total_clicks=Long.parseLong(click_num);
		_Context.trackClick(button_name,total_clicks);
	}

	public void TrackSplash(String splash_name, String splash_num){
		long total_splashes=Long.parseLong(splash_num);
		_Context.trackSplash(splash_name,total_splashes);
	}
	
	public void UpdateCreditsFactor(String bet_factor){
		int factor=0;
		try {
			factor=Integer.parseInt(bet_factor);
		}catch (NumberFormatException e){
			return;
		}
		_GameManager.setCreditFactor(factor);
	}
}
