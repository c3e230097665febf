package com.prileren.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Helpers for the tests: the app's screens started as the app starts them.
 */
public final class TestSupport {
	private TestSupport() {}

	/**
	 * Options caches the preferences in static fields, which outlive Robolectric's application of
	 * one test: each test starts with the preferences of its own application.
	 */
	public static void freshOptions() throws Exception {
		Field prefs = Options.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Field listeners = Options.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		Options.init(RuntimeEnvironment.getApplication());
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The main menu after its splash. */
	public static MainMenu mainMenu() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		idle(3000);
		return menu;
	}

	public static ActivityController<Solitaire> gameScreen(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Solitaire.class).putExtra("type", type);
		return Robolectric.buildActivity(Solitaire.class, intent).setup();
	}

	public static SolitaireView view(Solitaire screen) {
		return (SolitaireView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}
}
