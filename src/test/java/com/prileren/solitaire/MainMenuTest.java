/*
 * Robolectric tests of the main menu after its splash. They cover the sound button toggling its
 * option and image, the rate button, the slide-in of the game buttons when the menu returns, and
 * the settings screen's categories. They also cover remove-ads, which takes effect only once a
 * purchase success is reported. Each test starts from fresh preferences, so options set by one
 * test do not leak into the next.
 */
package com.prileren.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private MainMenu menu;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshOptions();
		menu = TestSupport.mainMenu();
	}

	/**
	 * The drawable resource an image button currently shows, as Robolectric recorded it when the
	 * drawable was created.
	 */
	private int imageOf(int buttonId) {
		return shadowOf(((ImageButton) menu.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundButtonSwitchesTheSoundOptionAndItsImage() {
		assertEquals(R.drawable.main_menu_sound_on, imageOf(R.id.sound_button));

		menu.findViewById(R.id.sound_button).performClick();
		assertFalse(Options.sound);
		// Both the cached field and the stored preference change.
		assertFalse(Options.getBoolean("sound", true));
		assertEquals(R.drawable.main_menu_sound_off, imageOf(R.id.sound_button));

		menu.findViewById(R.id.sound_button).performClick();
		assertTrue(Options.sound);
		assertEquals(R.drawable.main_menu_sound_on, imageOf(R.id.sound_button));
	}

	@Test
	public void rateStartsTheMarket() {
		menu.findViewById(R.id.rate_button).performClick();

		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.prileren.solitaire", intent.getDataString());
	}

	@Test
	public void gameButtonsSlideUpFromTheirOwnHeightBelowOnReturningToTheMenu() {
		// A separate menu is built so that its pause, stop, restart and start run the return path;
		// the menu from setUp is not used here.
		ActivityController<MainMenu> screen = Robolectric.buildActivity(MainMenu.class).setup();
		TestSupport.idle(3000);
		screen.pause().stop().restart().start();
		View button = screen.get().findViewById(R.id.solitaire_button);
		int height = button.getLayoutParams().height;
		Animation slide = button.getAnimation();
		// The animation is given the button's own width and height and a 480 by 800 parent; its
		// start offset comes from the button height.
		slide.initialize(button.getLayoutParams().width, height, 480, 800);
		Transformation start = new Transformation();
		// Sampled at the current animation clock, which the test takes as the start of the slide.
		slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), start);

		float[] matrix = new float[9];
		start.getMatrix().getValues(matrix);
		// The first frame's Y translation equals the button's height, within half a pixel, so the
		// button starts one full height below its place.
		assertEquals(height, matrix[android.graphics.Matrix.MTRANS_Y], 0.5f);
	}

	/**
	 * Follows the settings button's intent into a real Preferences screen, after checking that the
	 * intent targets that class.
	 */
	private Preferences openSettings() {
		menu.findViewById(R.id.settings_button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	@Test
	public void settingsOpenWithEveryCategory() {
		Preferences settings = openSettings();

		assertNotNull(settings.findPreference("solitaire_category"));
		assertNotNull(settings.findPreference("spider_category"));
		assertNotNull(settings.findPreference("removead"));
		assertNotNull(settings.findPreference("card_back"));
	}

	@Test
	public void removeAdsStaysUnpaidUntilAPurchaseIsReported() {
		Preferences settings = openSettings();
		PreferenceScreen screen = settings.getPreferenceScreen();
		ViewGroup banner = menu.findViewById(R.id.admobbanner);
		// The banner container holds one ad view before any purchase.
		assertEquals(1, banner.getChildCount());

		settings.findPreference("removead").getOnPreferenceClickListener()
				.onPreferenceClick(settings.findPreference("removead"));
		TestSupport.idle(100);

		// The store logs that nothing was bought, and nothing changes: adfree stays false, the
		// remove-ads entry stays and the banner keeps its ad.
		assertTrue(ShadowLog.getLogsForTag("DoodleStore").stream()
				.anyMatch(log -> log.msg.equals("buy adfree: not purchased")));
		assertFalse(Options.getBoolean("adfree", false));
		assertNotNull(screen.findPreference("removead"));
		assertEquals(1, banner.getChildCount());

		// Reporting success on the first goods item sets adfree, empties the banner and removes
		// the entry from the open settings screen.
		StaticStore.goods[0].onPurchaseSuccess(null);

		assertTrue(Options.getBoolean("adfree", false));
		assertEquals(0, banner.getChildCount());
		assertNull(screen.findPreference("removead"));
	}
}
