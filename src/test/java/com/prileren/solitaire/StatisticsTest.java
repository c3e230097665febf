/*
 * Opens the statistics screen for each game type and reads one figure from one section. Values
 * stored under the stat_ keys must be shown in their formats: money with a sign, times as minutes
 * and seconds, a win percentage and move counts. Figures that were never set show as zero.
 */
package com.prileren.solitaire;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshOptions();
	}

	/**
	 * Builds a new statistics activity for each call, with the type extra, and returns the text of
	 * one figure inside one section.
	 */
	private static String shown(int type, int section, int figure) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Statistics.class).putExtra("type", type);
		Activity statistics = Robolectric.buildActivity(Statistics.class, intent).setup().get();
		return ((TextView) statistics.findViewById(section).findViewById(figure)).getText().toString();
	}

	@Test
	public void eachGameTypeShowsTheFiguresStoredUnderItsKeys() {
		Options.set("stat_vegas_high_score", -12);
		Options.set("stat_solitaire_3_best_time", 125);
		Options.set("stat_freecell_played", 8);
		Options.set("stat_freecell_won", 3);
		Options.set("stat_spider_4_best_moves", 120);

		assertEquals("-$12", shown(1, R.id.vegas, R.id.high_score));
		// 125 seconds shows as 2:05.
		assertEquals("2:05", shown(1, R.id.draw_3, R.id.shortest_winning_time));
		assertEquals("0:00", shown(1, R.id.draw_1, R.id.shortest_winning_time));
		// 3 won of 8 played is 37.5%, shown as 38%.
		assertEquals("38%", shown(2, R.id.freecell, R.id.win_percentage));
		assertEquals("120", shown(3, R.id.spider_4_suits, R.id.fewest_wining_moves));
		assertEquals("0", shown(3, R.id.spider_2_suits, R.id.fewest_wining_moves));
	}
}
