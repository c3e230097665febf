/*
 * Loads the nine game sounds once, each in its own Sound. They play only while Options.sound is
 * true, and the flag is read at each play, so a changed option takes effect at once. release frees
 * every one of the nine pools.
 */
package com.prileren.solitaire;

import android.content.Context;

/**
 * The game screen's sounds, each played only while the sound option is on.
 */
public class Sounds
{
	final Sound button;
	final Sound drop;
	final Sound pick;
	final Sound dropFailed;
	final Sound win;
	final Sound flip;
	final Sound flipOver;
	final Sound deal;
	final Sound recycle;

	public Sounds(Context context)
	{
		button = Sound.create(context, R.raw.sound_button);
		drop = Sound.create(context, R.raw.sound_drop);
		pick = Sound.create(context, R.raw.sound_pick);
		dropFailed = Sound.create(context, R.raw.sound_drop_failed);
		win = Sound.create(context, R.raw.sound_win);
		flip = Sound.create(context, R.raw.sound_flip);
		flipOver = Sound.create(context, R.raw.sound_flip_over);
		deal = Sound.create(context, R.raw.sound_deal);
		recycle = Sound.create(context, R.raw.sound_recycle);
	}

	/**
	 * Checking the option at play time rather than at load keeps every sound loaded, so turning
	 * sound back on needs no reload.
	 */
	private static void play(Sound sound)
	{
		if(Options.sound)
		{
			sound.play();
		}
	}

	public void playButtonSound() { play(button); }

	public void playDropSound() { play(drop); }

	public void playPickSound() { play(pick); }

	public void playDropFailedSound() { play(dropFailed); }

	public void playWinSound() { play(win); }

	public void playFlipSound() { play(flip); }

	public void playFlipOverSound() { play(flipOver); }

	public void playDealSound() { play(deal); }

	public void playRecycleSound() { play(recycle); }

	public void release()
	{
		for(Sound sound : new Sound[] { button, drop, pick, dropFailed, win, flip, flipOver, deal, recycle })
		{
			sound.recycle();
		}
	}
}
