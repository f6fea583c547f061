/*
 * Runs the app end to end the way a user would and prints each stage. It resolves the launcher
 * intent, lets the splash hand over to Masterfld, and then drives Masterfld through a Device. The
 * Device feeds the GL surface, frames, a tap and accelerometer readings until the glass is filled,
 * poured empty and NestActive is started. Each step depends on the game flags set by the step
 * before it.
 */
package com.talrivo.watermobiledrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app the way the launcher does and plays one short game, printing each step.
 * Run alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static void step(String text) {
		System.out.println("[start] " + text);
	}

	@Test
	public void launcherOpensTheGameAndAGlassIsFilledAndDrunk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher entry must resolve to SplashActivity, or the rest of the run would start
		// from the wrong screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		step("launcher intent: " + launch.getComponent().getShortClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		step("splash shown, waiting for SplashDelayThread");
		Intent next = null;
		// SplashDelayThread starts Masterfld from its own thread, so this polls up to 200 times at
		// 50 ms, about 10 s in all, before failing.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("SplashDelayThread did not start Masterfld", next);
		assertEquals(Masterfld.class.getName(), next.getComponent().getClassName());
		// Rebuilds Masterfld with the exact intent the splash sent, so the activity under test is
		// started as it would be on a device.
		Device device = new Device(next);
		step("Masterfld started");
		device.surface();
		step("surface created and changed to 480x800");
		step("loaded after " + device.framesUntilLoaded() + " frames; accelerometer registered: "
				+ device.sensors.hasListener(device.activity.sensorListener));
		while (!device.game.introDone) device.frame();
		device.touch(0, android.view.MotionEvent.ACTION_UP);
		step("magic button shown and tapped");
		do device.frame(); while (device.game.introActive);
		step("drink scene started, level " + device.game.level);
		device.upright();
		while (!device.game.ready) device.frame();
		step("glass full, level " + device.game.level);
		while (!device.game.empty) {
			device.pour();
			// Level is printed only at multiples of 40, which keeps the pour log short.
			if (device.game.level % 40 == 0) step("tilted, level " + device.game.level);
		}
		step("glass empty, level " + device.game.level);
		device.drawUntilNestActive();
		Intent nest = shadowOf(device.activity).getNextStartedActivity();
		assertNotNull("NestActive was not started", nest);
		assertEquals(NestActive.class.getName(), nest.getComponent().getClassName());
		// NestActive is expected once the empty glass has been held for 150 ticks.
		assertEquals(150, device.game.emptyTicks);
		step("NestActive started");
	}
}
