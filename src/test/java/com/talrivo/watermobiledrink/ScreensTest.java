/*
 * Checks the screens, options menu, dialogs and analytics hits through Robolectric-built Masterfld
 * and NestActive. Tests set prefs before a launch to steer start-up, then read the prefs, started
 * intents, dialogs, ad view fields and "Tracker" log lines that result. Each launch() builds a
 * fresh Masterfld, which also counts as a launch in the rate prompt's own prefs.
 */
package com.talrivo.watermobiledrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The screens, menus and dialogs, through the activities as Robolectric builds them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * These must match the URIs that BuyNowClickListener and RateButtonListener build; the package
	 * name in the page URI comes from getPackageName.
	 */
	private static final String STORE_SEARCH = "https://play.google.com/store/apps/search?q=examplestudio";
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.talrivo.watermobiledrink";

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static Masterfld launch() {
		return Robolectric.buildActivity(Masterfld.class).setup().get();
	}

	/**
	 * Back-dates the stored first launch by hours times 3600000 ms, so 24 h gives 86400000,
	 * exactly the prompt threshold, and 23 h falls short of it.
	 */
	private static void firstLaunchedHoursAgo(long hours) {
		prefs("ratePrompt").edit().putLong("date_firstlaunch", System.currentTimeMillis() - hours * 3600000).commit();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks one new start, and
	 * the intent must be ACTION_VIEW.
	 */
	private static String openedPage(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * findViewsWithText also matches text that only contains the query, for example the dialog
	 * title "Rate this app" for "Rate", so only a Button whose text is exactly equal is clicked.
	 */
	private static void click(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(text)) view.performClick();
		}
	}

	/**
	 * A hit counts only if a "Tracker" log message equals the given text exactly.
	 */
	private static boolean logged(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.equals(hit)) return true;
		}
		return false;
	}

	@Test
	public void masterfldStartRecordsTheFirstRunReadsSettingsSendsTheHitAndJoinsViewRendererAndGame() {
		// Turns fill off and sound control on before the first launch, so the start-up settings
		// can be checked against them.
		prefs("myAppPrefs").edit().putBoolean("fill_pref", false).putBoolean("sound_control", true).commit();
		Masterfld first = launch();
		assertTrue(prefs("myAppPrefs").contains("timeOpened"));
		assertEquals(first.timeOpened, prefs("myAppPrefs").getLong("timeOpened", 1));
		assertFalse(prefs("myAppPrefs").getBoolean("first_run_flag", true));
		assertFalse(first.fillEnabled);
		assertTrue(first.soundControl && first.burpEnabled && first.buttonEnabled && first.slimeEnabled);
		assertTrue(logged("WaterMobileDrink {&t=screenview}"));
		assertEquals(1, ((AdView) first.findViewById(R.id.adView)).loadRequests);
		assertSame(first.game, first.glView.game);
		assertSame(first.glView, first.renderer.glView);
		assertSame(first, first.renderer.activity);
		// An unload count of 1 for each of the eight sounds shows each was loaded exactly once at
		// start-up.
		for (int sound : new int[] { R.raw.servo, R.raw.data01, R.raw.ch_fill, R.raw.shakefizz, R.raw.burp,
				R.raw.breakglasss, R.raw.moocompress, R.raw.floop }) {
			assertEquals(1, first.soundManager.unloadSound(sound));
		}

		// A stored timeOpened survives later launches unchanged.
		prefs("myAppPrefs").edit().putLong("timeOpened", 12345).commit();
		assertEquals(12345, launch().timeOpened);
		assertEquals(12345, prefs("myAppPrefs").getLong("timeOpened", 1));
	}

	@Test
	public void ratePromptShowsFromTheThirdLaunchADayAfterTheFirstUntilNoThanks() {
		// Trace: launch 1 has count 1 and stores the time. Launch 2 has count 2, so there is no
		// prompt even after 24 h. Launch 3 has count 3 but only 23 h have passed, so there is no
		// prompt. Launch 4 has count 4 at 24 h, so the prompt shows.
		launch();
		firstLaunchedHoursAgo(24);
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		firstLaunchedHoursAgo(23);
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		firstLaunchedHoursAgo(24);

		Masterfld activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog, "Rate");
		assertEquals(STORE_PAGE, openedPage(activity));
		// "Rate" leaves the dialog open, and "Remind me later" only closes it, so counting goes
		// on.
		click(dialog, "Remind me later");
		assertFalse(dialog.isShowing());

		// The next launch shows a new dialog. "No, thanks" sets dontshowagain, so the launch after
		// that creates no dialog.
		launch();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != dialog && again.isShowing());
		click(again, "No, thanks");
		assertFalse(again.isShowing());
		assertTrue(prefs("ratePrompt").getBoolean("dontshowagain", false));
		launch();
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void optionsMenuOpensDrinksTogglesBurpAndOffersTheFullVersion() {
		Masterfld activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		// Menu id 10802 is "Drinks" and 10801 is the burp toggle. While burp is on, the toggle
		// shows the sound-on icon.
		assertEquals("Drinks", menu.findItem(10802).getTitle().toString());
		assertEquals(android.R.drawable.ic_lock_silent_mode_off,
				shadowOf(menu.findItem(10801).getIcon()).getCreatedFromResId());
		assertTrue(shadowOf(activity).clickMenuItem(10802));
		assertEquals(STORE_SEARCH, openedPage(activity));

		// Each click of 10801 flips burp_pref and burpEnabled. Re-preparing the menu shows the
		// "Burp" title with the silent icon while burp is off.
		shadowOf(activity).clickMenuItem(10801);
		assertFalse(prefs("myAppPrefs").getBoolean("burp_pref", true));
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Burp", menu.findItem(10801).getTitle().toString());
		assertEquals(android.R.drawable.ic_lock_silent_mode,
				shadowOf(menu.findItem(10801).getIcon()).getCreatedFromResId());
		shadowOf(activity).clickMenuItem(10801);
		assertTrue(activity.burpEnabled);
		assertTrue(prefs("myAppPrefs").getBoolean("burp_pref", false));

		Object settings = new java.util.HashMap<String, Object>(prefs("myAppPrefs").getAll());
		String[] titles = { "Button Sound", "Fill Sound", "Slime Disable" };
		// Ids 10798 to 10800 each open a full-version dialog. The positive button opens the store
		// search, and the negative one only closes it.
		for (int i = 0; i < 3; i++) {
			MenuItem item = menu.findItem(10798 + i);
			assertEquals(titles[i], item.getTitle().toString());
			assertTrue(activity.onOptionsItemSelected(item));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(titles[i] + " only available in full iMilk", shadowOf(dialog).getTitle().toString());
			if (i == 0) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Idling the main looper lets the queued click and dismiss work run before the
				// started intent and dialog state are checked.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(STORE_SEARCH, openedPage(activity));
			} else {
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(dialog.isShowing());
		}
		// None of these menu actions may change a stored setting.
		assertEquals(settings, prefs("myAppPrefs").getAll());
	}

	@Test
	public void burpToggleIsIgnoredWhileSoundControlIsSet() {
		// With sound_control set, the burp item must neither change burpEnabled nor write
		// burp_pref.
		prefs("myAppPrefs").edit().putBoolean("sound_control", true).commit();
		Masterfld activity = launch();
		shadowOf(activity).clickMenuItem(10801);
		assertTrue(activity.burpEnabled);
		assertFalse(prefs("myAppPrefs").contains("burp_pref"));
	}

	/**
	 * The interstitial is loaded once at start. The button logs an event, loads again, and starts
	 * Masterfld; the rate button opens the store page.
	 */
	@Test
	public void nestActiveShowsTheInterstitialThenOpensMasterfldAndRatesTheApp() {
		ActivityController<NestActive> controller = Robolectric.buildActivity(NestActive.class).setup();
		NestActive activity = controller.get();
		AdView banner = (AdView) activity.findViewById(R.id.adView);
		assertTrue(logged("iChocolateFreeSecondActivity {&t=screenview}"));
		assertEquals(1, banner.loadRequests);
		assertEquals(1, activity.interstitialAd.loadRequests);
		assertEquals("ca-app-pub-0000000000000000/0000000000", activity.interstitialAd.unitId);

		activity.findViewById(R.id.load_interstitial_button).performClick();
		assertTrue(logged("iChocolateFreeSecondActivity {&t=event, &ec=Action, &ea=Click, &el=iChocolateFreeInterstitialButton}"));
		assertEquals(2, activity.interstitialAd.loadRequests);
		assertEquals(Masterfld.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.ratebutton).performClick();
		assertEquals(STORE_PAGE, openedPage(activity));

		// Pause and resume drive the banner's paused flag, and resuming does not load another
		// interstitial; destroy marks the banner destroyed.
		controller.pause();
		assertTrue(banner.paused);
		controller.resume();
		assertFalse(banner.paused);
		assertEquals(2, activity.interstitialAd.loadRequests);
		controller.pause().stop().destroy();
		assertTrue(banner.destroyed);
	}

	/**
	 * With only create run, no interstitial load has been requested, and the button must open
	 * Masterfld at once.
	 */
	@Test
	public void interstitialButtonWithNoneLoadedOpensMasterfldAtOnce() {
		NestActive activity = Robolectric.buildActivity(NestActive.class).create().get();
		activity.findViewById(R.id.load_interstitial_button).performClick();
		assertEquals(0, activity.interstitialAd.loadRequests);
		assertEquals(Masterfld.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Repeat calls to getTracker must return the same tracker.
	 */
	@Test
	public void applicationHandsOutOneTracker() {
		WaterMobileAna app = (WaterMobileAna) RuntimeEnvironment.getApplication();
		assertSame(app.getTracker(), app.getTracker());
	}
}
