/*
 * Builds GameActivity once per requested launch, tearing each earlier activity down, then prints
 * the last activity's game URL, every broadcast the application has sent, the newest dialog's
 * title and items, and the ad view's URL after the clock has advanced.
 */
package com.syridor.jackhammer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start: launches GameActivity under Robolectric (as many times as -Dlaunches says),
 * plays 30 seconds on the main looper's clock and prints what the app shows and logs.
 * Run: mvn -q test -Dtest=GameStart [-Dlaunches=3]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start(){
		// Sends all Log output, including the tracker and jslog lines, to standard output.
		ShadowLog.stream=System.out;
		ActivityController<GameActivity> controller=Robolectric.buildActivity(GameActivity.class).setup();
		// The first launch is built above, so launches=3 runs this loop for i=1 and i=2 and ends
		// on the third activity; the default of 1 skips it.
		for (int i=1;i<Integer.getInteger("launches",1);i++){
			controller.pause().stop().destroy();
			controller=Robolectric.buildActivity(GameActivity.class).setup();
		}
		GameActivity activity=controller.get();
		System.out.println("Game view loads: "+shadowOf(activity.getGameView()).getLastLoadedUrl());
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
			System.out.println("Broadcast: "+sent.getAction()+" \""+sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)+"\"");
		// Null when no dialog has been shown, as on the first two launches.
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		if (null!=dialog)
			System.out.println("Dialog: "+shadowOf(dialog).getTitle()+" "+Arrays.toString(shadowOf(dialog).getItems()));
		// Advancing the main looper by 30 s fires the splash ad timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		System.out.println("After 30 s the ad view loads: "+shadowOf(activity.getSyncView()).getLastLoadedUrl());
		controller.pause().stop();
	}
}
