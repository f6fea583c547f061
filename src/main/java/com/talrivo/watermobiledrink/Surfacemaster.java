/*
 * GL view for the game screen that turns touches into flags on the DrinkRenderer given to setGame.
 * Each accepted touch clears breakSoundPlayed, and lifting the finger also sets introAdvance.
 */
package com.talrivo.watermobiledrink;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Surfacemaster extends GLSurfaceView implements
	SurfaceHolder.Callback {
	
	/**
	 * Must be set before the first touch, because onTouchEvent reads it without a null check.
	 */
	DrinkRenderer game;
	
	public void setGame(DrinkRenderer game) {
		this.game = game;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Ignored only for long presses once the intro is over
		if(!(event.getEventTime()-event.getDownTime()>2000&&!game.introActive)){
			game.breakSoundPlayed = false;
				if(event.getAction() == MotionEvent.ACTION_UP)
					game.introAdvance = true;
		}
		// Always consumes the event, so the view keeps receiving the rest of each gesture.
		return true;
	}
	
	Surfacemaster(Context context) {
		super(context);
	}
	
	public Surfacemaster(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
}
