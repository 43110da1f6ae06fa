/*
 * Runs a two-step prompt: a "like" list, then, for the top two answers, a rate list handled by
 * RateOptionListener. The prompt appears only when GamePrefs reports eligibility and neither flag
 * blocks it. pause sets dismissed, the activity's onStop sets rated, and resume clears both.
 */
package com.syridor.jackhammer2;

import android.app.AlertDialog;

public class RateManager {
	GameActivity activity=null;
	private GamePrefs settings=null;
	public boolean rated=false,dismissed=false;

	public RateManager(GameActivity _Activity,GamePrefs _Settings){
		activity=_Activity;
		settings=_Settings;
	}
	
	public void showRatePrompt(){
		if (settings.isRateEligible() && !rated && !dismissed){
			// The opt-out is stored before the dialog shows, so the next launch computes rating as
			// not eligible even if this dialog closes without a choice.
			settings.disableRating();
			AlertDialog.Builder choiceBuilder=new AlertDialog.Builder(activity);
			choiceBuilder.setTitle(R.string.like_title)
			.setItems(R.array.like_options, new LikeOptionListener(this));
			AlertDialog likeDialog=choiceBuilder.create();
			likeDialog.show();
		}
	}
	
	final void trackRateChoice(int choice){
		String text=null;
		switch(choice){
		case 0:
			text="rater_cool";
			break;
		case 1:
			text="rater_nice";
			break;
		case 2:
			text="rater_could_be_better";
			break;
		case 3:
			text="rater_waste_of_time";
			break;
		default:
			text="unknown_rate_button";
			break;
		}
		// The choice index also serves as the click total sent to analytics.
		activity.trackClick(text,choice);
	}

	protected void onRateActionChosen(int choice){
		String choiceText="unknown_rate_button";
		switch(choice){
		case 0:
			choiceText="rater_action_why_not";
			break;
		case 1:
			choiceText="rater_action_no_thanks";
			break;
		}
		activity.trackClick(choiceText,choice);
	}
	protected void showRateDialog(){
		if (!rated && !dismissed){
			AlertDialog.Builder rateBuilder=new AlertDialog.Builder(activity);
			rateBuilder.setTitle(R.string.rate_title)
			.setItems(R.array.rate_options, new RateOptionListener(this));
			AlertDialog rateDialog=rateBuilder.create();
			rateDialog.show();
		}
	}
	public void pause(){
		dismissed=true;
	}
	public void resume(){
		rated=false;
		dismissed=false;
	}
	public void markRated(){
		rated=true;
	}
}
