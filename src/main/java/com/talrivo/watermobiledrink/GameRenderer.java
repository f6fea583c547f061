/*
 * OpenGL renderer for the Masterfld screen that drives the game object held by the activity.
 * onSurfaceCreated resets the intro, and onSurfaceChanged sets an orthographic projection 480
 * units high sized to the screen. onDrawFrame loads textures one step per frame until game.loaded
 * is set, and after that it only draws. The activity's paused, firstFrame and drawEnabled flags
 * decide whether anything is drawn.
 */
package com.talrivo.watermobiledrink;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer
{
	final Masterfld activity;
	float scale;
	boolean ready;
	boolean needsSurfaceInit;

	GameRenderer(Masterfld activity) {
		this.activity = activity;
		ready = false;
		needsSurfaceInit = true;
	}
	
	public void setGlView(Surfacemaster view) {
		glView = view;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if(!activity.paused){
			if(!activity.game.loaded){
				// Cleared before setupScene, so scene setup happens on the first unloaded frame
				// and is not repeated on later ones.
				if(needsSurfaceInit){
					needsSurfaceInit = false;
					activity.game.setupScene(gl);
				}
				// The first frame after launch only draws and returns, so texture loading starts
				// on the next frame.
				if(activity.firstFrame){
					activity.firstFrame = false;
					if(activity.drawEnabled)
						activity.game.drawFrame(gl);
					return;
				}
				if(activity.drawEnabled)
					activity.game.drawFrame(gl);
				// Loads one more texture on each frame while game.loaded is false, spreading the
				// loading across frames with a drawn frame between steps.
				activity.game.loadNextTexture(gl);
			}
			else {
				if(activity.drawEnabled)
					activity.game.drawFrame(gl);
			}
		}
	}
	
	GL10 gl;
	Surfacemaster glView;
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		activity.screenWidth = width;
		activity.screenHeight = height;
		// Half-width in world units for a fixed height of 480. At 480x800 this is 240*480/800 =
		// 144, so x spans -144 to 144 and backgroundScale is 0.9.
		scale = (240f*activity.screenWidth)/activity.screenHeight;
		activity.game.backgroundScale = scale/160f;
		gl.glViewport(0, 0, 
				activity.screenWidth, activity.screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glClearColor(0f, 0f, 0f, 1f);
        // The near and far planes at -8.5 and 8.5 bound the z range that drawn geometry can use.
        gl.glOrthof(-scale, scale, -240f, 240f, -8.5f, 8.5f);
        // These client states stay enabled for later draw calls, since nothing here turns them off
        // again.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs again after GL context loss, so the game returns to intro stage 0 with introActive set.
		this.gl = gl;
		activity.game.introStage = 0;
		activity.game.introActive = true;
	}
}
