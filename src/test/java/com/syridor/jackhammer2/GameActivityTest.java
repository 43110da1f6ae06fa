/*
 * Robolectric tests that drive GameActivity through its lifecycle and check what it loads, sends
 * and stores: the game URL and its session, the shortcut broadcast, assets served to the game
 * view, ads in the sync view, the JavaScript bridge, alerts, the back key and the rating dialogs.
 * Robolectric gives each test a fresh application, so every test starts at launch 1, and within a
 * test each launch() is one launch higher. Tracker output is read back from the log, and timed
 * behaviour is checked by advancing the main looper's clock.
 */
package com.syridor.jackhammer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Base ad request URL; each expectation appends keywords(launch, splash) to it.
	 */
	private static final String AD_URL="http://engine.adzerk.net/s/NETWORK_ID/0/20/FLIGHT_ID";

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the returned activity is in
	 * the foreground.
	 */
	private static ActivityController<GameActivity> launch(){
		return Robolectric.buildActivity(GameActivity.class).setup();
	}
	/**
	 * Last URL passed to loadUrl on the view, or null if nothing was loaded yet; tests use null to
	 * mean no ad was shown.
	 */
	private static String loaded(WebView view){
		return shadowOf(view).getLastLoadedUrl();
	}
	/**
	 * Expected keyword query: launch number, SDK level, splash count, a fixed tablet_false and the
	 * device maker. For example, keywords(2,1) gives "?keywords=gamel_2,buildv_", then the SDK
	 * level, then ",splashl_1,tablet_false,vendor_" and the maker.
	 */
	private static String keywords(int launch,int splash){
		return "?keywords=gamel_"+launch+",buildv_"+Build.VERSION.SDK_INT+",splashl_"+splash
				+",tablet_false,vendor_"+Build.MANUFACTURER;
	}
	/**
	 * The activity's own preferences file, named after the package, where the step counter, credit
	 * factor and dontrate flag are read.
	 */
	private static SharedPreferences prefs(GameActivity activity){
		return activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
	}
	/**
	 * Messages logged under "tracker", in order. Tracker writes each event as "event category |
	 * action | label | value", so assertions compare whole lines.
	 */
	private static List<String> tracked(){
		List<String> hits=new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tracker"))
			hits.add(item.msg);
		return hits;
	}
	/**
	 * Counts exact matches, so a test can check that an event was sent a set number of times
	 * rather than merely at least once.
	 */
	private static int count(List<String> hits,String hit){
		int n=0;
		for (String h : hits)
			if (h.equals(hit))
				n++;
		return n;
	}
	/**
	 * Runs tasks already queued on the main looper. AlertDialog delivers button clicks through a
	 * handler, so their effects are only visible after this.
	 */
	private static void idle(){
		shadowOf(Looper.getMainLooper()).idle();
	}
	/**
	 * Advances the main looper's clock by the given seconds, running each delayed task that comes
	 * due, such as the splash ad timer.
	 */
	private static void idleFor(long seconds){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
	/**
	 * Removes and returns the oldest activity start not yet read, so each Intent is seen once and
	 * null means none since the last call.
	 */
	private static Intent nextStarted(GameActivity activity){
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchLoadsGameWithLobbyLanguageAndSession(){
		GameActivity first=launch().get();
		String url=loaded(first.getGameView());
		assertTrue(url, url.startsWith("https://static.operator.example/games/jackhammer2_mobile_html/game/"
				+"jackhammer2_mobile_html.xhtml?gameId=jackhammer2_mobile_html_sw&server=https://game.operator.example/"
				+"&operatorId=OPERATOR_ID&lobbyURL=http://engine.adzerk.net/s/redirect/NETWORK_ID/0/20/FLIGHT_ID"
				+keywords(1,1)+"&lang=en&sessId=DEMO-"));
		// The session id is 24 lowercase hex digits between DEMO- and -EUR; the group is kept to
		// compare with the next launch.
		Matcher session=Pattern.compile("&sessId=DEMO-([0-9a-f]{24})-EUR$").matcher(url);
		assertTrue(url, session.find());

		// A second launch in the same test counts as launch 2 in the lobby keywords but must reuse
		// the first session id, so the session outlives the activity.
		String again=loaded(launch().get().getGameView());
		assertTrue(again, again.contains("lobbyURL=http://engine.adzerk.net/s/redirect/NETWORK_ID/0/20/FLIGHT_ID"+keywords(2,1)));
		assertTrue(again, again.endsWith("&sessId=DEMO-"+session.group(1)+"-EUR"));
	}

	@Test
	public void firstLaunchOnlyInstallsShortcut(){
		GameActivity activity=launch().get();
		// Both launches share one application, so its broadcast list covers every launch in this
		// test.
		List<Intent> sent=shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent shortcut=sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Game", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon=shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.syridor.jackhammer2:drawable/ic_launcher", icon.resourceName);
		Intent target=shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GameActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, target.getAction());

		// The second launch must add no broadcast: the shortcut is installed on the first launch
		// only.
		launch();
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void gameFilesAreServedFromAssets() throws Exception{
		WebView game=launch().get().getGameView();
		WebViewClient client=shadowOf(game).getWebViewClient();

		// A request with a query string still maps to the .css asset; its bytes are copied out and
		// compared with the asset file's text.
		WebResourceResponse css=client.shouldInterceptRequest(game, "https://static.operator.example/game/game.css?v=7");
		assertEquals("text/css", css.getMimeType());
		InputStream in=css.getData();
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		for (int b=in.read(); b>=0; b=in.read())
			out.write(b);
		assertEquals("body { color: #222; }\n", out.toString("UTF-8"));
		assertEquals("image/png", client.shouldInterceptRequest(game, "https://static.operator.example/img/logo.png").getMimeType());

		// A missing asset and an extension with no loader both give null, which leaves the WebView
		// to fetch the URL itself.
		assertNull(client.shouldInterceptRequest(game, "https://static.operator.example/game/missing.css"));
		assertNull(client.shouldInterceptRequest(game, "https://static.operator.example/game/notes.txt?x=1"));
	}

	@Test
	public void adLinkInGameLoadsAdIntoSyncView(){
		GameActivity activity=launch().get();
		WebView game=activity.getGameView();
		WebViewClient client=shadowOf(game).getWebViewClient();

		// Links outside the ad engine return false so the game view follows them itself, and the
		// sync view stays empty.
		assertFalse(client.shouldOverrideUrlLoading(game, "https://game.operator.example/next"));
		assertNull(loaded(activity.getSyncView()));

		// An ad engine link is taken over: the game view stays put and the sync view loads the ad
		// URL for launch 1, splash 1.
		assertTrue(client.shouldOverrideUrlLoading(game, "http://engine.adzerk.net/r?e=1"));
		assertEquals(AD_URL+keywords(1,1), loaded(activity.getSyncView()));
	}

	@Test
	public void splashAdAfterThirtySecondsOfPlay(){
		GameActivity activity=launch().get();
		// At 29 s the timer has not fired; one more second reaches 30 s and the first splash ad
		// loads.
		idleFor(29);
		assertNull(loaded(activity.getSyncView()));
		idleFor(1);
		assertEquals(AD_URL+keywords(1,1), loaded(activity.getSyncView()));
		// Each further ad load raises the splash count, from splashl_1 to splashl_2.
		activity.triggerAd();
		assertEquals(AD_URL+keywords(1,2), loaded(activity.getSyncView()));
	}

	@Test
	public void splashTimerWaitsWhileAway(){
		ActivityController<GameActivity> controller=launch();
		GameActivity activity=controller.get();
		idleFor(10);
		// Pausing also pauses the sync view, and the 60 s spent away must not fire the ad timer.
		controller.pause();
		assertTrue(shadowOf(activity.getSyncView()).wasOnPauseCalled());
		idleFor(60);
		assertNull(loaded(activity.getSyncView()));
		// After resuming, the ad has loaded within 30 s of play.
		controller.resume();
		idleFor(30);
		assertEquals(AD_URL+keywords(1,1), loaded(activity.getSyncView()));
	}

	@Test
	public void claimOpensTheLinkFollowedInTheAd(){
		ActivityController<GameActivity> controller=launch();
		GameActivity activity=controller.get();
		WebView sync=activity.getSyncView();
		GameViewJS_Interface js=(GameViewJS_Interface)shadowOf(activity.getGameView()).getJavascriptInterface("JS_Int");
		// Before any ad click there is no link to open, so a claim starts nothing.
		js.OnGameClaim();
		assertNull(nextStarted(activity));

		activity.triggerAd();
		// A click inside the ad is caught: the sync view keeps the ad URL and the link is stored
		// for the next claim.
		assertTrue(shadowOf(sync).getWebViewClient().shouldOverrideUrlLoading(sync, "https://ads.example/click?id=9"));
		assertEquals(AD_URL+keywords(1,1), loaded(sync));
		js.OnGameClaim();
		Intent view=nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://ads.example/click?id=9", view.getDataString());

		// Loading a new ad clears the stored link, so a claim right after it starts nothing.
		activity.triggerAd();
		js.OnGameClaim();
		assertNull(nextStarted(activity));

		// Even with a link stored, a claim made while the activity is paused and stopped opens
		// nothing.
		shadowOf(sync).getWebViewClient().shouldOverrideUrlLoading(sync, "https://ads.example/click?id=10");
		controller.pause().stop();
		js.OnGameClaim();
		assertNull(nextStarted(activity));
	}

	@Test
	public void javaScriptBridgeReachesStepsCreditsAndTracker(){
		GameActivity activity=launch().get();
		GameViewJS_Interface js=(GameViewJS_Interface)shadowOf(activity.getGameView()).getJavascriptInterface("JS_Int");
		// The step reads as 1 when unset, so two increments store 3 and a reset stores 1 again.
		js.IncrementStep();
		js.IncrementStep();
		assertEquals(3, prefs(activity).getInt("current_game_step", 1));
		js.ResetCurrentStep();
		assertEquals(1, prefs(activity).getInt("current_game_step", 1));

		// A numeric string is parsed and saved; a non-numeric one is ignored and the saved 250
		// stays.
		js.UpdateCreditsFactor("250");
		assertEquals(250, prefs(activity).getInt("game_credit_factor", 40000));
		js.UpdateCreditsFactor("lots");
		assertEquals(250, prefs(activity).getInt("game_credit_factor", 40000));

		// TrackClick and TrackSplash send the number as both label and value, so "4" gives "| 4 |
		// 4", while ErrorLog sends 0 for both. Each event's category carries the launch number.
		js.TrackClick("spin", "4");
		js.TrackSplash("bonus_splash", "2");
		js.ErrorLog("reel_error");
		List<String> hits=tracked();
		assertTrue(hits.contains("event Launch No 1 | spin | 4 | 4"));
		assertTrue(hits.contains("event Launch No 1 | bonus_splash | 2 | 2"));
		assertTrue(hits.contains("event Launch No 1 | reel_error | 0 | 0"));

		// Page logging and the bonus action both write to the "jslog" tag in call order.
		js.Log("page says hi");
		js.OnBonusAction();
		List<ShadowLog.LogItem> page=ShadowLog.getLogsForTag("jslog");
		assertEquals("page says hi", page.get(0).msg);
		assertEquals("Give Bonus!!!", page.get(1).msg);
	}

	@Test
	public void jsAlertShowsDialogOnlyWhileInFront(){
		ActivityController<GameActivity> controller=launch();
		GameActivity activity=controller.get();
		WebView game=activity.getGameView();
		// One-element array so the anonymous receiver can hand the result back to the test.
		final boolean[] confirmed={false};
		JsResult result=new JsResult(new JsResult.ResultReceiver(){
			@Override
			public void onJsResultComplete(JsResult done){
				confirmed[0]=done.getResult();
			}
		});
		// While the activity is in front the alert is handled: true is returned and a dialog with
		// the page's message is shown.
		assertTrue(shadowOf(game).getWebChromeClient().onJsAlert(game, "https://game", "Jackpot!", result));
		AlertDialog alert=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Jackpot!", shadowOf(alert).getMessage());
		// The positive button confirms the JsResult; idle() lets the queued click run before the
		// check.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		// Once paused, and again once stopped, alerts are declined with false and no new dialog
		// appears: the latest dialog is still the first one.
		controller.pause();
		assertFalse(shadowOf(game).getWebChromeClient().onJsAlert(game, "https://game", "away", result));
		controller.stop();
		assertFalse(shadowOf(game).getWebChromeClient().onJsAlert(game, "https://game", "away", result));
		assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());

		// Back in front, alerts are handled again.
		controller.restart().resume();
		assertTrue(shadowOf(game).getWebChromeClient().onJsAlert(game, "https://game", "back", result));
		assertEquals("back", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backKeyGoesBackThenAsksBeforeExit(){
		GameActivity activity=launch().get();
		WebView game=activity.getGameView();
		// Two history entries give the game view a page to go back to.
		shadowOf(game).pushEntryToHistory("https://game.operator.example/page1");
		shadowOf(game).pushEntryToHistory("https://game.operator.example/page2");
		KeyEvent back=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history, back is consumed by one goBack call and no exit dialog is shown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(game).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This press, sent as a down and up pair through dispatchKeyEvent, opens the exit question
		// instead of finishing.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog ask=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.before_exit_question), shadowOf(ask).getMessage());
		// The negative answer keeps the activity running; a later positive answer finishes it.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Reaches the third launch, the first that shows the like dialog, whose first item is "Cool!";
	 * launches 1 and 2 show none.
	 */
	private static GameActivity thirdLaunch(){
		launch();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GameActivity activity=launch().get();
		AlertDialog like=ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(like);
		assertEquals(activity.getString(R.string.like_title), shadowOf(like).getTitle());
		assertEquals("Cool!", shadowOf(like).getItems()[0]);
		return activity;
	}

	@Test
	public void likedGameOffersStorePageOnce(){
		GameActivity activity=thirdLaunch();
		AlertDialog like=ShadowAlertDialog.getLatestAlertDialog();
		// "Cool!" opens the rate dialog with two items. Its item 0 opens the store page for this
		// package, and both choices are tracked with 0 as label and value.
		shadowOf(like).clickOnItem(0);
		AlertDialog rate=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_title), shadowOf(rate).getTitle());
		assertEquals(2, shadowOf(rate).getItems().length);
		shadowOf(rate).clickOnItem(0);
		Intent store=nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.syridor.jackhammer2", store.getDataString());
		assertTrue(tracked().contains("event Launch No 3 | rater_cool | 0 | 0"));
		assertTrue(tracked().contains("event Launch No 3 | rater_action_why_not | 0 | 0"));

		// A fourth launch shows no dialog, since the latest dialog is still the rate dialog.
		launch();
		assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lukewarmChoicesOpenNoStore(){
		GameActivity activity=thirdLaunch();
		// Two item-1 choices on the latest dialog end with rater_action_no_thanks tracked and no
		// store page opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(nextStarted(activity));
		assertTrue(tracked().contains("event Launch No 3 | rater_action_no_thanks | 1 | 1"));

		// The old dialogs are cleared and the dontrate flag is set back to false, so launch 4
		// shows the like dialog again.
		ShadowAlertDialog.reset();
		prefs(activity).edit().putBoolean("dontrate", false).commit();
		launch();
		AlertDialog like=ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 opens no further dialog and is tracked with 2 as label and value.
		shadowOf(like).clickOnItem(2);
		assertEquals(like, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(tracked().contains("event Launch No 4 | rater_could_be_better | 2 | 2"));
	}

	@Test
	public void lifecycleIsTrackedAndLaunchOncePerNumber(){
		ActivityController<GameActivity> controller=launch();
		// A pause, stop, restart and resume cycle gives a second start and resume and one pause
		// and stop, but the Launch_no_1 event only once.
		controller.pause().stop().restart().resume();
		List<String> hits=tracked();
		assertEquals(2, count(hits, "activity start GameActivity"));
		assertTrue(hits.contains("activity stop GameActivity"));
		assertEquals(2, count(hits, "event Launch No 1 | onstart | 0 | 0"));
		assertEquals(2, count(hits, "event Launch No 1 | onresume | 0 | 0"));
		assertEquals(1, count(hits, "event Launch No 1 | onpause | 0 | 0"));
		assertEquals(1, count(hits, "event Launch No 1 | onstop | 0 | 0"));
		assertEquals(1, count(hits, "event Launch No 1 | Launch_no_1 | 1 | 1"));

		// A new activity is a new launch and sends Launch_no_2 once.
		launch();
		assertEquals(1, count(tracked(), "event Launch No 2 | Launch_no_2 | 1 | 1"));
	}
}
