/*
 * Checks the game's behaviour through a Robolectric-built Masterfld, with a Device standing in for
 * the GL surface, sensor and touch screen. Each test advances the game by whole frames and reads
 * DrinkRenderer's flags and counters, the recorded GL calls of the last frame, and the SoundPool
 * playback counts. Helpers such as toDrinkScene and fill must run in order: loading, then intro,
 * then tap, then the upright fill, because each waits on the flag the previous stage sets.
 */
package com.talrivo.watermobiledrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's jobs, through Masterfld as Robolectric builds it, with the Device playing the phone. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Writes the setting before the Device builds the activity, so Masterfld's start-up reads the
	 * changed value.
	 */
	private static Device deviceWithPrefs(String key, boolean value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("myAppPrefs", 0).edit().putBoolean(key, value).commit();
		return new Device();
	}

	@Test
	public void loadingScreenShowsUntilAllStepsAreLoadedThenTheButtonFlipsInAndATapStartsTheDrink() {
		Device device = new Device();
		device.surface();
		DrinkRenderer game = device.game;
		int frames = 0;
		int spriteFrames = 0;
		while (!game.loaded) {
			device.frame();
			frames++;
			assertTrue(device.drew(game.textures[6]));
			assertEquals(game.loaded, device.sensors.hasListener(device.activity.sensorListener));
			// Load steps 9 to 98 each draw one sprite frame, at index loadStep minus 9: step 9
			// draws frameTextures[0] and step 98 draws frameTextures[89], which makes 90 frames.
			if (game.loadStep > 8 && game.loadStep <= 98) {
				assertTrue(device.drew(game.frameTextures.get(game.loadStep - 9)));
				spriteFrames++;
			}
		}
		// Loading takes exactly 101 frames. The sensor listener registers on the same frame that
		// sets loaded, never earlier.
		assertEquals(101, frames);
		assertEquals(90, spriteFrames);
		assertEquals(2130837624, R.drawable.sprite_00);
		assertEquals(2130837713, R.drawable.sprite_89);
		assertTrue(device.sensors.hasListener(device.activity.sensorListener, device.accelerometer));

		// The first frame after loading plays the servo sound once and draws the button texture.
		device.frame();
		assertEquals(1, device.plays(R.raw.servo));
		assertTrue(device.drew(game.textures[5]));
		while (!game.introDone) device.frame();
		assertTrue(device.gpu.calls.contains("glRotatef[0.0, 0.0, 1.0, 0.0]"));
		device.touch(0, MotionEvent.ACTION_UP);
		device.frame();
		assertEquals(1, device.plays(R.raw.data01));
		assertTrue(game.introClosing);
		assertEquals(2, game.introStage);
		// The tap frame counts as the first closing frame, so the button's closing animation is
		// expected to take 91 frames in all, ending at a 90-degree turn.
		int closingFrames = 1;
		while (game.introActive) {
			device.frame();
			closingFrames++;
		}
		assertTrue(device.gpu.calls.contains("glRotatef[90.0, 0.0, 1.0, 0.0]"));
		assertEquals(91, closingFrames);
		device.frame();
		assertTrue(device.drew(game.textures[0]));
	}

	@Test
	public void noServoOrDataSoundWithTheButtonSoundOff() {
		Device device = deviceWithPrefs("button_pref", false);
		device.toDrinkScene();
		assertEquals(0, device.plays(R.raw.servo) + device.plays(R.raw.data01));
	}

	@Test
	public void glassFillsThreeAFrameWithTheFillSoundOnceThenShowsSlimeFadingIn() {
		Device device = new Device();
		device.toDrinkScene();
		device.upright();
		DrinkRenderer game = device.game;
		int level = game.level;
		device.frame();
		// While filling, the level rises by 3 each frame.
		assertEquals(level + 3, game.level);
		assertTrue(device.drew(game.textures[3]));
		while (!game.ready) device.frame();
		// Filling stops at 252, which is 84 frames of 3 from an empty glass. The fill sound has
		// played once by then.
		assertEquals(252, game.level);
		assertEquals(1, device.plays(R.raw.ch_fill));
		device.frame();
		assertTrue(device.drew(game.textures[1]));
		float brightness = game.brightness;
		device.frame();
		assertTrue(game.brightness > brightness);
		assertEquals(252, game.level);
	}

	@Test
	public void tiltingPoursTheGlassEmptyThenBurpsAndOpensNestActive() {
		Device device = new Device();
		device.fill();
		DrinkRenderer game = device.game;
		device.pour();
		// Two pours are made before checking pouring, and the loop then waits for the flag. The
		// fizz is expected once, and each pour frame after that drops the level by 2.
		device.pour();
		while (!game.pouring) device.pour();
		assertEquals(1, device.plays(R.raw.shakefizz));
		int level = game.level;
		device.pour();
		assertEquals(level - 2, game.level);
		while (!game.empty) device.pour();
		assertTrue(game.level < 60);
		while (game.emptyTicks < 59) device.frame();
		assertEquals(0, device.plays(R.raw.burp));
		device.frame();
		assertEquals(1, device.plays(R.raw.burp));
		assertNull(shadowOf(device.activity).peekNextStartedActivity());
		device.drawUntilNestActive();
		assertEquals(150, game.emptyTicks);
		Intent next = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(NestActive.class.getName(), next.getComponent().getClassName());
		// Sound playback must still work after the hand-off to NestActive; one servo playback is
		// expected on record.
		device.activity.playSound(R.raw.servo);
		assertEquals(1, device.plays(R.raw.servo));

		// resetState must allow a second full fill and pour to reach NestActive again.
		game.resetState();
		device.upright();
		while (!game.ready) device.frame();
		while (!game.empty) device.pour();
		device.drawUntilNestActive();
		assertNotNull(shadowOf(device.activity).getNextStartedActivity());
	}

	@Test
	public void noBurpWithTheBurpSettingOff() {
		Device device = deviceWithPrefs("burp_pref", false);
		device.fill();
		while (!device.game.empty) device.pour();
		device.drawUntilNestActive();
		assertEquals(0, device.plays(R.raw.burp));
	}

	@Test
	public void shakingReversesTheSpriteWithTheFizzThenBreaksAndDrainsTheGlass() {
		Device device = new Device();
		device.fill();
		DrinkRenderer game = device.game;
		while (game.shakeCount < 15) device.shake();
		assertEquals(0, device.plays(R.raw.shakefizz));
		device.shake();
		assertTrue(game.reversing && game.fastAnimation);
		assertEquals(0, game.frameDelay);
		assertEquals(1, device.plays(R.raw.shakefizz));
		while (game.shakeCount < 90) device.shake();
		assertEquals(0, device.plays(R.raw.breakglasss));
		assertEquals(252, game.level);
		device.shake();
		assertEquals(1, device.plays(R.raw.breakglasss));
		assertTrue(device.drew(game.textures[7]));
		int level = game.level;
		device.frame();
		assertEquals(level - 1, game.level);
		while (!game.empty) device.frame();
		assertTrue(device.drew(game.textures[7]));
		device.drawUntilNestActive();
		assertNotNull(shadowOf(device.activity).getNextStartedActivity());
	}

	@Test
	public void shakesWithThirtyStillFramesBetweenNeverReverseTheSprite() {
		Device device = new Device();
		device.fill();
		// Each burst has 10 shakes, under the 16 that trigger the fizz, followed by 31 upright
		// frames. The count is expected to fall back to 0 between bursts rather than add up to 30
		// across them.
		for (int burst = 0; burst < 3; burst++) {
			for (int i = 0; i < 10; i++) device.shake();
			device.upright();
			for (int i = 0; i < 31; i++) device.frame();
		}
		assertEquals(0, device.plays(R.raw.shakefizz));
		assertEquals(0, device.game.shakeCount);
	}

	@Test
	public void aTapAdvancesTheIntroAndLongPressesAreIgnoredOnceItIsOver() {
		Device device = new Device();
		device.surface();
		// The touch helper sets downTime 0 and eventTime to heldMillis, so heldMillis is the press
		// length. A DOWN alone does nothing, and during the intro even a 2500 ms press advances
		// it.
		device.touch(0, MotionEvent.ACTION_DOWN);
		assertFalse(device.game.introAdvance);
		device.touch(2500, MotionEvent.ACTION_UP);
		assertTrue(device.game.introAdvance);
		device.toDrinkScene();
		// Once the drink scene is running, a 2500 ms press is ignored but a 100 ms tap still sets
		// introAdvance.
		device.touch(2500, MotionEvent.ACTION_UP);
		assertFalse(device.game.introAdvance);
		device.touch(100, MotionEvent.ACTION_UP);
		assertTrue(device.game.introAdvance);
	}

	@Test
	public void pauseUnloadsSoundsResetsLoadingPausesTheBannerAndFinishesAndResumeResetsTheDrink() {
		Device device = new Device();
		device.fill();
		device.controller.pause();
		Masterfld activity = device.activity;
		// An unload count of 0 shows the pause already unloaded these sounds. Loading is reset to
		// step 0, the banner is paused, and the activity is finishing.
		assertEquals(0, activity.soundManager.unloadSound(R.raw.servo) + activity.soundManager.unloadSound(R.raw.floop));
		assertFalse(device.game.loaded);
		assertEquals(0, device.game.loadStep);
		assertTrue(((com.google.android.gms.ads.AdView) activity.findViewById(R.id.adView)).paused);
		assertTrue(activity.isFinishing());

		// Resume starts the drink again from an empty glass and reloads the sounds so they can be
		// played.
		device.controller.resume();
		assertEquals(0, device.game.level);
		assertFalse(device.game.ready);
		activity.playSound(R.raw.servo);
		activity.playSound(R.raw.data01);
		assertEquals(2, device.plays(R.raw.servo) + device.plays(R.raw.data01));
	}

	@Test
	public void soundManagerLoadsOncePlaysOnlyLoadedEnabledSoundsAndReleasesSafely() {
		SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
		sounds.loadSound(R.raw.servo);
		// A first load of burp returns a value above 1, and loading it again returns 1. Playing
		// floop, which was never loaded, records nothing, and neither does playing while
		// soundEnabled is false.
		assertTrue(sounds.loadSound(R.raw.burp) > 1);
		assertEquals(1, sounds.loadSound(R.raw.burp));
		sounds.playSound(R.raw.burp, 0);
		sounds.playSound(R.raw.floop, 0);
		sounds.soundEnabled = false;
		sounds.playSound(R.raw.burp, 0);
		sounds.soundEnabled = true;
		assertEquals(1, shadowOf(Device.pool(sounds)).getResourcePlaybacks(R.raw.burp).size());
		assertFalse(shadowOf(Device.pool(sounds)).wasResourcePlayed(R.raw.floop));

		// A second unload of the same sound returns 0. reset must swap in a new SoundPool that can
		// load and play again.
		assertEquals(1, sounds.unloadSound(R.raw.burp));
		assertEquals(0, sounds.unloadSound(R.raw.burp));
		android.media.SoundPool old = Device.pool(sounds);
		sounds.reset();
		assertNotSame(old, Device.pool(sounds));
		assertTrue(sounds.loadSound(R.raw.burp) > 0);
		sounds.loadSound(R.raw.servo);
		sounds.playSound(R.raw.servo, 0);
		assertTrue(shadowOf(Device.pool(sounds)).wasResourcePlayed(R.raw.servo));

		// releasePool is called twice to show that a repeat release and a later playSound both
		// return without throwing once the pool is null.
		sounds.releasePool();
		sounds.releasePool();
		assertNull(Device.pool(sounds));
		sounds.playSound(R.raw.burp, 0);
	}

	@Test
	public void surfaceChangeSetsViewportProjectionAndBackgroundScale() {
		Device device = new Device();
		device.activity.renderer.onSurfaceChanged(device.gpu.gl, 480, 800);
		assertTrue(device.gpu.calls.contains("glViewport[0, 0, 480, 800]"));
		// On a 480x800 surface the ortho box is 240 high on each side of centre and 240*480/800 =
		// 144 wide on each side, which keeps the aspect ratio of the viewport. The background
		// scale is expected to be 0.9.
		assertTrue(device.gpu.calls.contains("glOrthof[-144.0, 144.0, -240.0, 240.0, -8.5, 8.5]"));
		assertEquals(0.9f, device.game.backgroundScale, 1e-6f);
	}
}
