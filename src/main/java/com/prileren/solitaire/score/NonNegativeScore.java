/*
 * Holds an integer score; set and dec replace any result below zero with zero, while inc adds
 * unchecked.
 */
package com.prileren.solitaire.score;

public class NonNegativeScore {
	protected int score;

	public int get() {
		return score;
	}

	public void set(int s) {
		score = s;
		if (s < 0)
			score = 0;
	}

	public void inc(int s) {
		score += s;
	}

	public void dec(int s) {
		score -= s;
		if (score < 0)
			score = 0;
	}

	public void reset() {
		score = 0;
	}
}
