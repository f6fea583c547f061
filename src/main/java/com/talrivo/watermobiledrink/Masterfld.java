/*
 * Main game activity. It reads saved preferences, shows a banner ad, hosts the Surfacemaster GL
 * view with a GameRenderer drawing the shared DrinkRenderer game, and loads eight sound samples
 * through SoundManager. Package fields such as paused, firstFrame, drawEnabled, the screen size
 * and the tilt values are state shared with GameRenderer, TiltSensorListener and the game.
 * onCreate must run first because it builds the sound manager and view that onPause and onResume
 * use. onPause unloads the sounds, rewinds the game's loading and intro flags and finishes the
 * activity, while onResume resets game state and reloads the samples.
 */
package com.talrivo.watermobiledrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.s;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Timer;

public class Masterfld extends Activity {
	private Timer timer;
	public boolean timerRunning = false;
	public long timeOpened;
	public boolean inBackground;
	public boolean sessionStarted;
	public boolean glassBroken;
	boolean soundControl;
	long lastDrawTime;
	long lastTick;
	private AdView adView;
	SensorEventListener sensorListener;
	float[] sensorValues = new float[3];
	boolean active = true;
	boolean visible = true;

	/**
	 * Uses the first accelerometer reported. The listener is always created but is registered only
	 * when one exists.
	 */
	final void registerSensor() {
		SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		Sensor accelerometer = sensorList.isEmpty() ? null : sensorList.get(0);
	    this.sensorListener = new TiltSensorListener(this);
	    if(accelerometer!=null) 
	    sensorManager.registerListener(sensorListener, accelerometer,SensorManager.SENSOR_DELAY_FASTEST);
	    // Set even when no accelerometer was found; the listener then never fires, and the game's
	    // tilt fields keep whatever values they hold.
	    gameSensorEnabled = true;
	}

	final void openNestActive(){
		Intent intent = new Intent(this, NestActive.class);
		startActivity(intent);
	}

	int screenWidth;
	int screenHeight;
	public boolean paused = false;
	public boolean firstFrame = true;
	/**
	 * Created together with the activity, so the game object exists before onCreate wires it to
	 * the view and the renderer.
	 */
	DrinkRenderer game = new DrinkRenderer(this);
	GameRenderer renderer;
	Surfacemaster glView;

	/**
	 * Copies the array into a direct buffer in native byte order, which OpenGL array pointers
	 * need. It uses four bytes per float, so 3 floats take 12 bytes. The position is rewound to 0
	 * so readers start at the first element.
	 */
	FloatBuffer toFloatBuffer(float[] a) {  
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(a.length * 4);  
        byteBuffer.order(ByteOrder.nativeOrder());  
        FloatBuffer result = byteBuffer.asFloatBuffer();  
        result.put(a);  
        result.position(0);  
        return result;  
    } 

	private Tracker tracker;

	int showIntervalMillis;

	/**
	 * Unloads each sample from the old pool before reset() replaces it, then loads them all again.
	 */
	public void unloadSounds() {
		soundManager.unloadSound(R.raw.servo);
		soundManager.unloadSound(R.raw.data01);
		soundManager.unloadSound(R.raw.ch_fill);
		soundManager.unloadSound(R.raw.shakefizz);
		soundManager.unloadSound(R.raw.burp);
		soundManager.unloadSound(R.raw.breakglasss);
		soundManager.unloadSound(R.raw.moocompress);
		soundManager.unloadSound(R.raw.floop);
		soundManager.reset();

		soundManager.loadSound(R.raw.servo);
		soundManager.loadSound(R.raw.data01);
		soundManager.loadSound(R.raw.ch_fill);
		soundManager.loadSound(R.raw.shakefizz);
		soundManager.loadSound(R.raw.burp);
		soundManager.loadSound(R.raw.breakglasss);
		soundManager.loadSound(R.raw.moocompress);
		soundManager.loadSound(R.raw.floop);
	}

	public SoundManager soundManager;
	public void playSound(int resource) {
		soundManager.playSound(resource, 0);
	}
	SharedPreferences prefs;
	public int servoSoundId;
	public int dataSoundId;
	public int fillSoundId;
	public int shakeSoundId;
	public int burpSoundId;
	boolean soundsLoaded;
	/**
	 * Guarded by soundsLoaded, so one SoundManager is built per activity instance; the ids kept in
	 * the fields are raw resource ids, which SoundManager uses as its keys.
	 */
	public void loadSounds() {
		if (!soundsLoaded) {
			soundsLoaded = true;
			soundManager = new SoundManager(this);
			servoSoundId = R.raw.servo;
			soundManager.loadSound(servoSoundId);
			dataSoundId = R.raw.data01;
			soundManager.loadSound(dataSoundId);
			fillSoundId = R.raw.ch_fill;
			soundManager.loadSound(fillSoundId);
			shakeSoundId = R.raw.shakefizz;
			soundManager.loadSound(shakeSoundId);
			burpSoundId = R.raw.burp;
			soundManager.loadSound(burpSoundId);
			soundManager.loadSound(R.raw.breakglasss);
			soundManager.loadSound(R.raw.moocompress);
			soundManager.loadSound(R.raw.floop);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);     
	}

	float accelDeltaX;
	float accelDeltaY;
	float smoothX;
	float smoothY;
	boolean gameSensorEnabled;
	public boolean firstRun;
	boolean buttonEnabled;
	boolean introShown;
	boolean levelLow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				RatePrompt.onLaunch(this);
        tracker = ((WaterMobileAna) getApplication()).getTracker();
        tracker.a("WaterMobileDrink");
        tracker.a(new s().a());
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		showIntervalMillis = 86400000;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
		// Defaults to 1 when nothing is stored; on the first run it is then overwritten with the
		// current time.
		timeOpened = prefs.getLong("timeOpened", 1);
		firstRun = prefs.getBoolean("first_run_flag", true);
		buttonEnabled = prefs.getBoolean("button_pref", true);
		fillEnabled = prefs.getBoolean("fill_pref", true);
		burpEnabled = prefs.getBoolean("burp_pref", true);
		slimeEnabled = prefs.getBoolean("slime_pref", true);
		soundControl = prefs.getBoolean("sound_control", false);
		Time time = new Time();
		time.setToNow ();
		long millis = time.toMillis(true); 
		// On the first launch the current time is stored as timeOpened and the flag is cleared, so
		// later launches keep that original time.
		if(firstRun){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("timeOpened", millis);
			editor.putBoolean("first_run_flag", false);
			editor.commit();
			timeOpened = millis;
		}
		sessionStarted = true;
		setContentView(R.layout.main); 
		adView = this.findViewById(R.id.adView);
		adView.a(new com.google.android.gms.ads.f().a());
	    renderer = new GameRenderer(this);
	    glView = findViewById(R.id.BasicScreen);
	    // Requests 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil;
	    // GLSurfaceView requires this call before setRenderer.
	    glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    	glView.setRenderer(renderer);
    	// The view needs the game reference for touch handling, and the renderer keeps a reference
    	// to the view.
    	glView.setGame(game);
    	renderer.setGlView(glView);
		// Because the sounds are loaded here, the onResume that follows finds every sample already
		// in SoundManager's map and skips loading it again.
		loadSounds();
		drawEnabled = true;
	}

	boolean fillEnabled;
	boolean burpEnabled;
	public boolean slimeEnabled;
	boolean drawEnabled = true;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The purchase prompt is built for every selection but shown only for items 10798, 10799
		// and 10800.
		SharedPreferences.Editor editor = prefs.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Get full Milk with no ads!");
		builder.setPositiveButton("Buy Now", new BuyNowClickListener(this));
		builder.setNegativeButton("Cancel",
				new CancelClickListener(this));
		switch(item.getItemId()){
		case 10798:
			builder.setTitle("Button Sound only available in full iMilk");
			builder.show();
			break;
		case 10799:
			builder.setTitle("Fill Sound only available in full iMilk");
			builder.show();
			break;
		case 10800:
			builder.setTitle("Slime Disable only available in full iMilk");
			builder.show();
			break;	
		case 10801:
			// Burp toggling is ignored while the stored sound_control flag is true. Otherwise the
			// flipped value is saved, and the next onPrepareOptionsMenu shows the matching icon.
			if(!soundControl){
			if(burpEnabled==true)
				burpEnabled = false;
			else burpEnabled = true;
			editor.putBoolean("burp_pref", burpEnabled);
			editor.commit();
			}
			break;
		case 10802:
			// Hands a store search to whichever app handles the view intent.
			final Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=examplestudio"));
			startActivity(mIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause(){
		// The cancel call is skipped when timerRunning is false, so a timer that was never started
		// is not touched.
		if(timerRunning)
			timer.cancel();
		timerRunning = false;
		soundManager.unloadSound(R.raw.servo);
		soundManager.unloadSound(R.raw.data01);
		soundManager.unloadSound(R.raw.ch_fill);
		soundManager.unloadSound(R.raw.shakefizz);
		soundManager.unloadSound(R.raw.burp);
		soundManager.unloadSound(R.raw.breakglasss);
		soundManager.unloadSound(R.raw.moocompress);
		soundManager.unloadSound(R.raw.floop);
		// reset() replaces the SoundPool and empties the sound map, which lets onResume load every
		// sample again.
		soundManager.reset();
		// Rewinding loadStep and loaded makes GameRenderer load textures again from the start on
		// the next surface, because the GL context can be lost while paused.
		game.loadStep = 0;
		game.loaded = false;
		game.introStage = 0;
		game.introAdvance = false;
		game.introDone = false;
		game.introClosing = false;
		this.glView.onPause();
		if(this.adView!=null)
			this.adView.b();
		super.onPause();
		// The activity finishes whenever it is paused, so leaving the game screen ends it instead
		// of keeping it in the back stack.
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared and rebuilt each time the menu opens, so the burp item shows the sound-on or
		// sound-off icon that matches the current burpEnabled.
		menu.clear();  
		menu.add(0, 10802, 0, R.string.action_drinks).setIcon(android.R.drawable.ic_menu_search);
		if(burpEnabled==true)
			menu.add(0, 10801, 0, R.string.action_burp).setIcon(android.R.drawable.ic_lock_silent_mode_off);
		if(burpEnabled==false)
			menu.add(0, 10801, 0, R.string.action_burp).setIcon(android.R.drawable.ic_lock_silent_mode);
		menu.add(0, 10798, 0, R.string.action_button);
		menu.add(0, 10799, 0, R.string.action_fill);
		menu.add(0, 10800, 0, R.string.action_slime);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.glView.onResume();
		// Game state and the intro counter restart on each resume, before the samples load back
		// into the pool that onPause replaced.
		game.resetState();
		game.introTicks = 0;
		soundManager.loadSound(R.raw.servo);
		soundManager.loadSound(R.raw.data01);
		soundManager.loadSound(R.raw.ch_fill);
		soundManager.loadSound(R.raw.shakefizz);
		soundManager.loadSound(R.raw.burp);
		soundManager.loadSound(R.raw.breakglasss);
		soundManager.loadSound(R.raw.moocompress);
		soundManager.loadSound(R.raw.floop);
		glView.onResume();
		if (this.adView != null) {
			this.adView.a();
		}
	}
}
