/*
 * Tapping toolbar icon 0 must play the button sound only while the sound option is on, which is
 * checked by watching the shadow of that sound's own SoundPool.
 */
package com.prileren.solitaire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prileren.solitaire.game.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshOptions();
	}

	@Test
	public void gameSoundsPlayOnlyWhileSoundIsOn() {
		SolitaireView view = TestSupport.view(TestSupport.gameScreen(Game.SOLITAIRE).get());
		// Each Sound has its own pool, so this shadow sees plays of the button sound only.
		ShadowSoundPool button = shadowOf(view.getSounds().button.pool);

		Options.set("sound", false);
		TestSupport.tap(view, TestSupport.icon(view.getGame(), 0));
		assertFalse(button.wasResourcePlayed(R.raw.sound_button));

		Options.set("sound", true);
		TestSupport.tap(view, TestSupport.icon(view.getGame(), 0));
		assertTrue(button.wasResourcePlayed(R.raw.sound_button));
	}
}
