package com.talrivo.watermobiledrink;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Sounds are keyed by raw resource id and map to SoundPool sample ids.
 */
public class SoundManager implements Serializable
{
	private Context context;
	private boolean poolReady = true;
	@SuppressWarnings("rawtypes")
	private HashMap loadedSounds;
	@SuppressWarnings("rawtypes")
	private HashMap streamIds;
	public boolean soundEnabled = true;
	private SoundPool soundPool;

	@SuppressWarnings({ "deprecation", "rawtypes" })
	public SoundManager(final Context context)
	{
		this.context = context;
		// Up to 32 simultaneous streams on the notification stream.
		this.soundPool = new SoundPool(32, AudioManager.STREAM_NOTIFICATION, 0);
		this.loadedSounds = new HashMap();
		this.streamIds = new HashMap();
	}

	@SuppressWarnings("unchecked")
	public int loadSound(final int resId)
	{
		// A resource that is already loaded returns 1, not its stored sample id.
		int soundId = 1;
		if (!this.loadedSounds.containsKey(new Integer(resId))) {
			soundId = this.soundPool.load(this.context, resId, 1);
			this.loadedSounds.put(new Integer(resId), new Integer(soundId));
		}
		return soundId;
	}

	public void reset()
	{
		this.recreatePool();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void playSound(final int resId, final int loopCount)
	{
		if (!this.soundEnabled||this.soundPool == null) {
			return;
		}
		final AudioManager mgr = (AudioManager)this.context.getSystemService("audio");
		// Stream 5 is STREAM_NOTIFICATION.
		final float streamVolume = mgr.getStreamVolume(5);
		if (this.loadedSounds.get(resId) != null) {
			final int streamId = this.soundPool.play((int)this.loadedSounds.get(resId), streamVolume, streamVolume, 0, loopCount, 1.0f);
			// Only the first stream id per resource is kept, and later plays do not replace it.
			if (!this.streamIds.containsKey(new Integer(resId))) {
				this.streamIds.put(new Integer(resId), new Integer(streamId));
			}
		}
	}

	/**
	 * Returns 1 if a sample was unloaded and 0 if the resource was not loaded.
	 */
	public int unloadSound(final int resId)
	{
		final Integer soundId = (Integer)this.loadedSounds.remove(new Integer(resId));
		if (soundId == null) {
			return 0;
		}
		this.soundPool.unload((int)soundId);
		return 1;
	}

	/**
	 * Drops every sample and forgets loadedSounds, so each resource loads again into the new pool.
	 */
	public void recreatePool()
	{
		if (this.poolReady) {
			this.releasePool();
			this.soundPool = new SoundPool(32, 5, 100);
			this.loadedSounds.clear();
		}
	}

	/**
	 * Safe to call twice. Once the pool is null, playSound returns early.
	 */
	public void releasePool()
	{
		if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
	}
}
