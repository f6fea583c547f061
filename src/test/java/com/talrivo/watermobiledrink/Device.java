package com.talrivo.watermobiledrink;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import gpu.RecordingGL10;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays the device's part for a Masterfld that Robolectric builds: the GPU (the GL stand-in handed
 * to the activity's own GameRenderer), the accelerometer and the touch screen.
 */
final class Device {
	final ActivityController<Masterfld> controller;
	final Masterfld activity;
	final DrinkRenderer game;
	final RecordingGL10 gpu = new RecordingGL10();
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	final ShadowSensorManager sensors;

	Device(Intent intent) {
		controller = Robolectric.buildActivity(Masterfld.class, intent).setup();
		activity = controller.get();
		game = activity.game;
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
	}

	Device() {
		this(null);
	}

	void surface() {
		activity.renderer.onSurfaceCreated(gpu.gl, null);
		activity.renderer.onSurfaceChanged(gpu.gl, 480, 800);
	}

	private int frames;

	/** One vsync: 17 ms have passed since the last frame. The record keeps this frame's calls. */
	void frame() {
		if (++frames > 2000) throw new AssertionError("the game is stuck");
		activity.lastDrawTime -= 17;
		gpu.calls.clear();
		activity.renderer.onDrawFrame(gpu.gl);
	}

	int framesUntilLoaded() {
		int frames = 0;
		while (!game.loaded) {
			frame();
			frames++;
		}
		return frames;
	}

	/** Loads, lets the button flip in, taps it and draws until the drink scene starts. */
	void toDrinkScene() {
		surface();
		framesUntilLoaded();
		while (!game.introDone) frame();
		touch(0, MotionEvent.ACTION_UP);
		do frame(); while (game.introActive);
	}

	void fill() {
		toDrinkScene();
		upright();
		while (!game.ready) frame();
	}

	/** Draws until the activity starts another one, for at most 150 frames. */
	void drawUntilNestActive() {
		for (int i = 0; i < 150 && shadowOf(activity).peekNextStartedActivity() == null; i++) frame();
	}

	void touch(long heldMillis, int action) {
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(0, heldMillis, action, 100, 100, 0));
	}

	void accelerate(float x, float y) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, 0 }).setTimestamp(System.nanoTime()).build());
	}

	void upright() {
		accelerate(0, 9.8f);
	}

	/** One frame with the phone turned on its side. */
	void pour() {
		accelerate(9.8f, 0);
		frame();
	}

	/** One frame with a shake: a jolt up, then a drop. */
	void shake() {
		accelerate(0, 20);
		accelerate(0, 0);
		frame();
	}

	int plays(int resId) {
		return shadowOf(pool(activity.soundManager)).getResourcePlaybacks(resId).size();
	}

	static SoundPool pool(SoundManager soundManager) {
		try {
			Field pool = SoundManager.class.getDeclaredField("soundPool");
			pool.setAccessible(true);
			return (SoundPool) pool.get(soundManager);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	boolean drew(int texture) {
		return gpu.calls.contains("glBindTexture[3553, " + texture + "]");
	}
}
