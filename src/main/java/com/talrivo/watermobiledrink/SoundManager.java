/*
 * Wraps a SoundPool keyed by raw resource ids. loadSound loads a resource once and records its
 * pool id, playSound plays it at the notification stream's current volume, and unloadSound frees
 * one sample. recreatePool releases the pool, builds a new one and forgets every mapping, so
 * samples must be loaded again before they can play. Masterfld sets the order: it loads in
 * onCreate and onResume, and unloads and resets in onPause.
 */
package com.talrivo.watermobiledrink;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.Serializable;
import java.util.HashMap;

public class SoundManager implements Serializable
{
	private Context context;
	private boolean poolReady = true;
	/**
	 * Maps a resource id to its SoundPool sound id; loadSound and playSound both check for an
	 * entry here.
	 */
	private HashMap<Integer, Integer> loadedSounds;
	/**
	 * Maps a resource id to the stream id of that resource's first play; later plays do not
	 * replace it.
	 */
	private HashMap<Integer, Integer> streamIds;
	public boolean soundEnabled = true;
	private SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public SoundManager(final Context context)
	{
		this.context = context;
		this.soundPool = new SoundPool(32, AudioManager.STREAM_NOTIFICATION, 0);
		this.loadedSounds = new HashMap<>();
		this.streamIds = new HashMap<>();
	}

	public int loadSound(final int resId)
	{
		int soundId = 1;
		// A resource already in the map is not loaded again, and 1 is returned instead of its
		// stored id.
		if (!this.loadedSounds.containsKey(resId)) {
			soundId = this.soundPool.load(this.context, resId, 1);
			this.loadedSounds.put(resId, soundId);
		}
		return soundId;
	}

	public void reset()
	{
		this.recreatePool();
	}

	public void playSound(final int resId, final int loopCount)
	{
		// Plays nothing while sound is disabled, or after releasePool has set the pool to null.
		if (!this.soundEnabled||this.soundPool == null) {
			return;
		}
		final AudioManager mgr = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		final float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// Resources that are not loaded are skipped silently.
		if (this.loadedSounds.get(resId) != null) {
			final int streamId = this.soundPool.play(this.loadedSounds.get(resId), streamVolume, streamVolume, 0, loopCount, 1.0f);
			if (!this.streamIds.containsKey(resId)) {
				this.streamIds.put(resId, streamId);
			}
		}
	}

	public int unloadSound(final int resId)
	{
		// Returns 1 when a sample was freed and 0 when the resource was not loaded, for example on
		// a second unload of the same id.
		final Integer soundId = this.loadedSounds.remove(resId);
		if (soundId == null) {
			return 0;
		}
		this.soundPool.unload(soundId);
		return 1;
	}

	/**
	 * Drops every sample and forgets loadedSounds, so each resource loads again into the new pool.
	 */
	public void recreatePool()
	{
		if (this.poolReady) {
			this.releasePool();
			this.soundPool = new SoundPool(32, AudioManager.STREAM_NOTIFICATION, 100);
			this.loadedSounds.clear();
		}
	}

	public void releasePool()
	{
		if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
	}
}
