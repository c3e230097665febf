/*
 * Adds a time penalty to standard scoring: time() converts the running time into whole 10-unit
 * steps through TimeUnit and deducts 2 points per step, and bonus adds 700000 / time once time
 * reaches 30.
 */
package com.prileren.solitaire.score;

import java.io.IOException;

public class SolitaireTimedScore extends SolitaireStandardScore {
	private static final long serialVersionUID = 1L;

	private static final int UNIT = 10;
	protected TimeUnit timeUnit;

	public SolitaireTimedScore(int flipCount) {
		super(flipCount);
		timeUnit = new TimeUnit(UNIT);
	}

	@Override
	public synchronized Score reset() {
		super.reset();
		timeUnit.reset();
		return this;
	}

	@Override
	public synchronized Score time(int time) {
		int unit = timeUnit.time(time);
		if (unit > 0)
			score.dec(unit * 2);
		return this;
	}

	@Override
	public Score bonus(int time, int moves) {
		if (time >= 30)
			score.inc(700000 / time);
		return this;
	}

	/**
	 * Only the elapsed unit count is written here; Java serialization runs the superclass's
	 * writeObject for flipCount and score separately.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeInt(timeUnit.getPastUnits());
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		timeUnit = new TimeUnit(UNIT);
		timeUnit.setPastUnits(in.readInt());
	}
}
