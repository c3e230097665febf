/*
 * Holds a serializable snapshot of a game: its score, elapsed time, move count and type, the cards
 * as arrays of suits, ranks and face state with per-stack counts, and the undo history as arrays
 * of Move fields. The fields are public and plain, and each game fills its own StateExtra
 * subclass.
 */
package com.prileren.solitaire.game;

import com.prileren.solitaire.score.Score;

import java.io.Serializable;

public class State implements Serializable {
	/**
	 * Changing this value makes states serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 7898260254198607888L;

	public Score score; // the score object
	public StateExtra extra; // the extra info
	public long time; // the time the game is played
	public int moves; // the number of moves
	public int type; // the game type

	// cards
	public int[] cardSuits;
	public int[] cardRanks;
	public boolean[] cardVisibles;
	public int[] cardCounts;
	public int[] deckCardSuits;
	public int[] deckCardRanks;

	// undo stack
	public boolean[] undoContinuous;
	public boolean[] undoFlip;
	public int[] undoFrom;
	public int[] undoTo;
	public int[] undoCount;

	/**
	 * An empty base type. Each game subclasses it for its own fields and casts the extra back to
	 * that subclass on restore.
	 */
	public static class StateExtra implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	public static class FreecellExtra extends StateExtra {
		private static final long serialVersionUID = 1L;
		public int gameNum;
	}

	public static class SpiderExtra extends StateExtra {
		private static final long serialVersionUID = 1L;
		public int suits;
	}

	/**
	 * These fields hold SolitaireGame's flipCount, vegasMode and pass.
	 */
	public static class SolitaireExtra extends StateExtra {
		private static final long serialVersionUID = 1L;
		public int flipCount;
		public boolean vegasMode;
		public int pass;
	}
}
