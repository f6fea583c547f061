/*
 * Accelerometer listener that smooths the x and y readings and derives a motion term and a shake
 * flag. When gameSensorEnabled is set, it copies these into the game. Masterfld fields hold the
 * running values between events.
 */
package com.talrivo.watermobiledrink;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class TiltSensorListener implements SensorEventListener {
	final Masterfld activity;
	
	TiltSensorListener(Masterfld activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSensorChanged(final SensorEvent event) {
		// Low-pass filter that keeps 95% of the old value: from smoothY 0 with a steady reading of
		// 10, the first event gives 0.5 and the value then creeps toward 10.
		activity.smoothX = (activity.smoothX*0.95f)+(event.values[0]*0.05f);
		activity.smoothY = (activity.smoothY*0.95f)+(event.values[1]*0.05f);
		// Works out to 0.9 × (raw − previous delta): a steady x of 10 starting from 0 gives 9,
		// then 0.9, then 8.19.
		activity.accelDeltaX = event.values[0]-((activity.accelDeltaX*0.9f)+(event.values[0]*0.1f));
		activity.accelDeltaY = event.values[1]-((activity.accelDeltaY*0.9f)+(event.values[1]*0.1f));
		boolean shake = false;
		// Flags a shake when smoothY squared exceeds the raw y squared by more than 10.55.
		if((activity.smoothY*activity.smoothY)-(event.values[1]*event.values[1])>10.55)
			shake = true;
		// The running filter values still update when the flag is off; only the copy into the game
		// is skipped.
		if(activity.gameSensorEnabled){
		activity.game.tiltX = activity.smoothX;
		activity.game.tiltY = activity.smoothY;
		activity.game.motionX = activity.accelDeltaX;
		activity.game.motionY = activity.accelDeltaY;
		activity.game.shaken = shake;
		}
	}
	
	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {}
}
