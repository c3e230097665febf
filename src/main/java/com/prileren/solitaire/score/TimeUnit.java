/*
 * Counts whole units: time() returns the full units since the last mark and advances the mark,
 * keeping the leftover; with unit 10, mark 0 and time 27 it returns 2 and marks 20.
 */
package com.prileren.solitaire.score;

public class TimeUnit {
	protected int pastTime;
	protected int unitTime;

	public TimeUnit(int unit) {
		if (unit <= 0)
			throw new IllegalArgumentException("Unit <= 0: " + unit);
		this.unitTime = unit;
	}

	public int time(int time) {
		int past = time - pastTime;
		if (past >= unitTime) {
			pastTime = time - past % unitTime;
			return past / unitTime;
		}
		return 0;
	}

	public void reset() {
		pastTime = 0;
	}

	public void setPastUnits(int u) {
		pastTime = u * unitTime;
	}

	public int getPastUnits() {
		return pastTime / unitTime;
	}
}
