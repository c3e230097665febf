package com.prileren.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: builds the main menu, lets its splash pass and
 * prints the buttons it shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// 3000 ms lets the splash pass, the same wait as TestSupport.mainMenu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

		System.out.println("Main menu shows:");
		print(menu.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		} else if (view.isShown() && view.isClickable() && view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()));
		}
	}
}
