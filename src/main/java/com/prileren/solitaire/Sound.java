package com.prileren.solitaire;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * One short sound loaded from a raw resource; play() plays it at once, whatever the options say.
 */
public class Sound
{
	/**
	 * Package-visible so tests can reach each sound's pool.
	 */
	final SoundPool pool;
	private final int soundId;

	private Sound(Context context, int rawId)
	{
		// The pool holds one stream at most, so starting a sound again takes the stream of the
		// earlier play.
		pool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build()).build();
		// SoundPool loads asynchronously, so a play() before the load finishes is silent.
		soundId = pool.load(context, rawId, 1);
	}

	// The volume keys control the music stream, which the sounds play on
	public static void volumeControl(Activity activity)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public static Sound create(Context context, int rawId)
	{
		return new Sound(context, rawId);
	}

	public void play()
	{
		// Full volume on both channels, priority 1, no loop and normal rate.
		pool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	public void recycle()
	{
		pool.release();
	}
}
