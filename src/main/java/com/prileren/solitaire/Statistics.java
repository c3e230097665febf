/*
 * Keeps per-variant game statistics in the Options key-value store and shows them on a screen.
 * Each variant (draw-1 and draw-3 solitaire, Vegas, freecell, spider with 1 to 4 suits) has its
 * own key prefix. getPrefix maps a finished Game to that prefix, and win and lose update counters,
 * best values and streaks through one Editor that is committed at the end. onCreate reads the same
 * keys back for the type that show passes in the "type" extra. Vegas games take a separate path
 * that tracks money instead of time and moves.
 */
package com.prileren.solitaire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.game.SolitaireGame;
import com.prileren.solitaire.game.SpiderGame;
import com.prileren.solitaire.score.SolitaireVegasScore;
import com.prileren.solitaire.util.ActivityUtils;
import com.prileren.solitaire.util.FormatUtils;
import com.prileren.solitaire.util.MathUtils;

public class Statistics extends Activity {
	public static final String TAG = "Statistics";

	public static final String vegas_money = "stat_vegas_money";

	private static final String high_score = "high_score";
	private static final String played = "played";
	private static final String won = "won";
	private static final String best_time = "best_time";
	private static final String total_time = "total_time";
	private static final String best_moves = "best_moves";
	/**
	 * This stored key text must stay exactly as it is; changing it would orphan totals already
	 * saved under it.
	 */
	private static final String total_moves = "total_mvoes";
	private static final String streak = "streak";
	private static final String win_streak = "win_streak";
	private static final String lose_streak = "lose_streak";

	private static final String win_money = "win_money";
	private static final String lose_money = "lose_money";
	private static final String money = "money";

	private static final String vegas = "stat_vegas_";
	private static final String solitaire_1 = "stat_solitaire_1_";
	private static final String solitaire_3 = "stat_solitaire_3_";
	private static final String freecell = "stat_freecell_";
	private static final String spider_1 = "stat_spider_1_";
	private static final String spider_2 = "stat_spider_2_";
	private static final String spider_3 = "stat_spider_3_";
	private static final String spider_4 = "stat_spider_4_";

	/**
	 * Each prefix array is parallel to the id array of the same variant below it: onCreate pairs
	 * prefix i with view block i, so both must keep the same order and length.
	 */
	private static String[] solitaires = new String[]{solitaire_1, solitaire_3};
	private static String[] freecells = new String[]{freecell};
	private static String[] spiders = new String[]{spider_1, spider_2, spider_3, spider_4};

	private static int[] solitaire_ids = new int[]{R.id.draw_1, R.id.draw_3};
	private static int[] freecell_ids = new int[]{R.id.freecell};
	private static int[] spider_ids = new int[]{R.id.spider_1_suit, R.id.spider_2_suits, R.id.spider_3_suits, R.id.spider_4_suits};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Options.init(this);
		ActivityUtils.setOrientation(this, Options.orientation);

		// any type other than solitaire and freecell shows spider
		int type = getIntent().getIntExtra("type", Game.SOLITAIRE);

		String[] p;
		int[] ids;
		if (type == Game.SOLITAIRE) {
			setContentView(R.layout.statistics_solitaire);
			p = solitaires;
			ids = solitaire_ids;
		} else if (type == Game.FREECELL) {
			setContentView(R.layout.statistics_freecell);
			p = freecells;
			ids = freecell_ids;
		} else {
			setContentView(R.layout.statistics_spider);
			p = spiders;
			ids = spider_ids;
		}

		for (int i = 0; i < p.length; i++) {
			String prefix = p[i];
			// Every block reuses the same child ids, so each stat view is looked up inside its own
			// block rather than across the whole screen.
			View view = findViewById(ids[i]);

			text(view, R.id.high_score, Options.getInt(prefix + high_score));
			int play = Options.getInt(prefix + played);
			text(view, R.id.game_played, play);
			int win = Options.getInt(prefix + won);
			text(view, R.id.game_won, win);
			text(view, R.id.win_percentage, percentage(win, play));
			text(view, R.id.shortest_winning_time, FormatUtils.time(Options.getInt(prefix + best_time)));
			// Averages are computed only over wins. With zero wins, divide returns 0 instead of
			// dividing by zero.
			text(view, R.id.average_winning_time, FormatUtils.time(divide(Options.getInt(prefix + total_time), win)));
			text(view, R.id.fewest_wining_moves, Options.getInt(prefix + best_moves));
			text(view, R.id.average_wining_moves, divide(Options.getInt(prefix + total_moves), win));
			text(view, R.id.longest_winning_streak, Options.getInt(prefix + win_streak));
			text(view, R.id.longest_losing_streak, Options.getInt(prefix + lose_streak));
			text(view, R.id.current_streak, Options.getInt(prefix + streak));
		}

		// Only the solitaire layout has a Vegas block, and it shows money rather than time and
		// moves.
		if (type == Game.SOLITAIRE) {
			View view = findViewById(R.id.vegas);
			String prefix = vegas;

			// Vegas high score defaults to the starting score when nothing is stored, matching the
			// default used in vegas().
			text(view, R.id.high_score, FormatUtils.vegasScore(Options.getInt(prefix + high_score, SolitaireVegasScore.INIT_SCORE)));
			int play = Options.getInt(prefix + played);
			text(view, R.id.game_played, play);
			int win = Options.getInt(prefix + won);
			text(view, R.id.game_won, win);
			text(view, R.id.win_percentage, percentage(win, play));
			text(view, R.id.most_money_won, FormatUtils.vegasScore(Options.getInt(prefix + win_money)));
			text(view, R.id.most_money_lost, FormatUtils.vegasScore(Options.getInt(prefix + lose_money)));
			text(view, R.id.current_money, FormatUtils.vegasScore(Options.getInt(prefix + money)));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Keys.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	public static void show(Context context, int type) {
		Intent intent = new Intent(context, Statistics.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private static void text(View view, int viewId, int value) {
		text(view, viewId, Integer.toString(value));
	}

	private static void text(View view, int viewId, String value) {
		((TextView) view.findViewById(viewId)).setText(value);
	}

	/**
	 * Guards against a zero divisor, for example when nothing has been played or won yet;
	 * divide(25, 0) gives 0.
	 */
	private static int divide(int dividend, int divisor) {
		return (divisor == 0) ? 0 : MathUtils.divideAndRound(dividend, divisor);
	}

	/**
	 * Scales by 100 before dividing. For example, 3 wins of 4 plays gives divide(300, 4) = 75,
	 * shown as "75%"; 0 plays gives "0%".
	 */
	private static String percentage(int dividend, int divisor) {
		return divide(dividend * 100, divisor) + "%";
	}

	private static void addInt(Editor editor, String key) {
		addInt(editor, key, 1);
	}

	private static void addInt(Editor editor, String key, int value) {
		editor.putInt(key, Options.getInt(key) + value);
	}

	private static void setLarger(Editor editor, String key, int value) {
		if (value > Options.getInt(key)) {
			editor.putInt(key, value);
		}
	}

	private static void setSmaller(Editor editor, String key, int value) {
		// Defaults to Integer.MAX_VALUE so the first recorded value always wins. For example, a
		// first winning time of 95 is stored because 95 < MAX_VALUE.
		if (value < Options.getInt(key, Integer.MAX_VALUE)) {
			editor.putInt(key, value);
		}
	}

	/**
	 * Returns false and records nothing for easter-egg games or variants with no prefix; Vegas
	 * games are handed to vegas().
	 */
	public static boolean win(Game game) {
		if (game.isEasterEgg()) {
			return false;
		}
		String prefix = getPrefix(game);
		if (prefix == null) {
			return false;
		}

		if (prefix.equals(vegas)) {
			return vegas(game);
		}

		Editor editor = Options.edit();

		setLarger(editor, prefix + high_score, game.getScore());
		// A win counts as a play here, because lose only counts plays for lost games.
		addInt(editor, prefix + played);
		addInt(editor, prefix + won);
		setSmaller(editor, prefix + best_time, game.getTime());
		addInt(editor, prefix + total_time, game.getTime());
		setSmaller(editor, prefix + best_moves, game.getMoves());
		addInt(editor, prefix + total_moves, game.getMoves());
		// Positive streaks count wins and negative ones count losses. A win after a streak of -3
		// gives max(-3, 0) + 1 = 1; a win after 2 gives 3.
		int new_streak = Math.max(Options.getInt(prefix + streak), 0) + 1;
		editor.putInt(prefix + streak, new_streak);
		setLarger(editor, prefix + win_streak, new_streak);
		
		editor.commit();
		return true;
		
	}

	public static boolean lose(Game game) {
		if (game.isEasterEgg()) {
			return false;
		}
		String prefix = getPrefix(game);
		if (prefix == null) {
			return false;
		}

		if (prefix.equals(vegas)) {
			vegas(game);
			return true;
		}

		Editor editor = Options.edit();
		addInt(editor, prefix + played);
		// Mirrors the win streak. A loss after 2 gives min(2, 0) - 1 = -1, and another loss gives
		// -2, which records a longest losing streak of 2.
		int new_streak = Math.min(Options.getInt(prefix + streak), 0) - 1;
		editor.putInt(prefix + streak, new_streak);
		setLarger(editor, prefix + lose_streak, -new_streak);
		
		editor.commit();
		return true;
		
		}

	private static boolean vegas(Game game) {
		int score = game.getScore();
		// A Vegas game counts as won when its final score is not negative, so a score of 0 is a
		// win. This is decided before any cumulative money is added.
		boolean win = score >= 0;

		Editor editor = Options.edit();
		addInt(editor, vegas + played);
		if (win) {
			addInt(editor, vegas + won);
		}
		// Compares against the starting score when no high score is stored, matching the default
		// shown in onCreate.
		if (score > Options.getInt(vegas + high_score, SolitaireVegasScore.INIT_SCORE)) {
			editor.putInt(vegas + high_score, score);
		}
		if (Options.vegas_cumulative) {
			// In cumulative mode the stored money and best win or loss use the running total. For
			// example, a score of 40 with 100 already held gives money of 140.
			score += Options.vegas_money;
		}
		editor.putInt(vegas + money, score);
		if (win) {
			setLarger(editor, vegas + win_money, score);
		} else {
			setLarger(editor, vegas + lose_money, -score);
		}
		
		editor.commit();
		return true;
		}

	private static String getPrefix(Game game) {
		if (game.getType() == Game.SOLITAIRE) {
			// Vegas mode is checked before draw-three, so a Vegas game is filed under Vegas
			// whatever its draw count. Spider suit counts outside 1 to 4, and any other game type,
			// give null.
			SolitaireGame solitaireGame = (SolitaireGame) game;
			if (solitaireGame.isVegasMode()) {
				return vegas;
			} else if (solitaireGame.isDrawThree()) {
				return solitaire_3;
			} else {
				return solitaire_1;
			}
		} else if (game.getType() == Game.FREECELL) {
			return freecell;
		} else if (game.getType() == Game.SPIDER) {
			SpiderGame spiderGame = (SpiderGame) game;
			int s = spiderGame.getSuits();
			if (s == 1) {
				return spider_1;
			} else if (s == 2) {
				return spider_2;
			} else if (s == 3) {
				return spider_3;
			} else if (s == 4) {
				return spider_4;
			}
		}

		return null;
	}
}
