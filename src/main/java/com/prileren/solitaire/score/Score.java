/*
 * Serializable base for scoring rules: move, undo, time and bonus do nothing by default and return
 * this so calls chain, and subclasses override the events they score.
 */
package com.prileren.solitaire.score;

import com.prileren.solitaire.game.Move;

import java.io.Serializable;

public abstract class Score implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract int score();

	public abstract Score reset();

	public Score move(Move move) {
		return this;
	}

	public Score undo(Move move) {
		return this;
	}

	public Score time(int time) {
		return this;
	}

	public Score bonus(int time, int moves) {
		return this;
	}
}
