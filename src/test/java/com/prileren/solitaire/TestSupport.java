package com.prileren.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.size.SizeManager;
import com.prileren.solitaire.stack.CardStack;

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
		// With prefs null, init loads them again from the current application.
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
		// 3000 ms lets the splash pass before the menu is used.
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

	private static void touch(SolitaireView view, int action, PointF at) {
		// Down time, event time and meta state are all 0; only the action and the point matter.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
	}

	public static void tap(SolitaireView view, PointF at) {
		// A tap is DOWN then UP at the same point, with no MOVE in between.
		touch(view, MotionEvent.ACTION_DOWN, at);
		touch(view, MotionEvent.ACTION_UP, at);
	}

	public static void drag(SolitaireView view, PointF from, PointF to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
	}

	/** The middle of toolbar icon 0 (hint), 1 (undo), 3 (settings) or 4 (game menu). */
	public static PointF icon(Game game, int icon) {
		SizeManager sizes = game.getSizeManager();
		// Icons 0 and 1 are placed from the left margin, icons 3 and 4 from the right end. With
		// width 480, margin 10, icon widths 60 and spacing 8, icon 4 starts at 410 and icon 3 at
		// 342. Icon 2 is not placed and gets icon 0's position.
		int x = sizes.getIconMargin();
		if (icon == 1) {
			x += sizes.getIconWidth(0) + sizes.getIconSpacing();
		} else if (icon >= 3) {
			x = sizes.getToolbarWidth() - x - sizes.getIconWidth(4);
			if (icon == 3) {
				x -= sizes.getIconSpacing() + sizes.getIconWidth(3);
			}
		}
		return new PointF(sizes.getToolbarX() + x + sizes.getIconWidth(icon) / 2f,
				sizes.getToolbarY() + sizes.getToolbarHeight() / 2f);
	}

	/** A point on the card at index in the stack that the card above it does not cover. */
	public static PointF card(Game game, CardStack stack, int index) {
		PointF position = stack.getCardPosition(index);
		SizeManager sizes = game.getSizeManager();
		// Half a card across and half the hidden spacing down stays inside the strip the next card
		// leaves showing.
		return new PointF(position.x + sizes.getCardWidth() / 2f, position.y + sizes.getCardHiddenSpacing() / 2f);
	}

	public static void put(CardStack stack, Card... cards) {
		// Replaces the stack's cards with these, added bottom to top in argument order.
		stack.clear();
		for (Card card : cards) {
			stack.add(card);
		}
	}
}
