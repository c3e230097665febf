/*
 * Scores each move by classifying its source and destination with type(): waste to tableau +5,
 * waste or tableau to foundation +10, a tableau move that flips a card +5, foundation to tableau
 * -15, and recycling the waste -100 only when flipCount is 1. undo mirrors every rule with the
 * opposite sign, and all changes pass through a NonNegativeScore clamped at zero. Serialization
 * writes flipCount, then the score value.
 */
package com.prileren.solitaire.score;

import com.prileren.solitaire.game.Move;

import java.io.IOException;

public class SolitaireStandardScore extends AbstractSolitaireScore {
	private static final long serialVersionUID = 1L;

	protected NonNegativeScore score;
	protected int flipCount;

	public SolitaireStandardScore(int flipCount) {
		this.flipCount = flipCount;
		score = new NonNegativeScore();
	}

	@Override
	public int score() {
		return score.get();
	}

	@Override
	public synchronized Score reset() {
		score.reset();
		return this;
	}

	@Override
	public Score move(Move move) {
		int fromType = type(move.from);
		int toType = type(move.to);

		if (fromType == Waste) {
			if (toType == Tableau)
				score.inc(5);
			else if (toType == Foundation)
				score.inc(10);
			else if (toType == Recycle && flipCount == 1)
				score.dec(100);
		} else if (fromType == Tableau) {
			if (toType == Foundation)
				score.inc(10);
			if (move.flip)
				score.inc(5);
		} else if (fromType == Foundation) {
			if (toType == Tableau)
				score.dec(15);
		}

		return this;
	}

	@Override
	public Score undo(Move move) {
		int fromType = type(move.from);
		int toType = type(move.to);

		// In the recycle branch the refund is skipped at zero because clamping may have absorbed
		// the penalty: 40 points recycled become 0, and undoing leaves 0.
		if (fromType == Waste) {
			if (toType == Tableau)
				score.dec(5);
			else if (toType == Foundation)
				score.dec(10);
			else if (toType == Recycle && flipCount == 1 && score.get() > 0)
				score.inc(100);
		} else if (fromType == Tableau) {
			if (toType == Foundation)
				score.dec(10);
			if (move.flip)
				score.dec(5);
		} else if (fromType == Foundation) {
			if (toType == Tableau)
				score.inc(15);
		}

		return this;
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeInt(flipCount);
		out.writeInt(score.get());
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		flipCount = in.readInt();
		score = new NonNegativeScore();
		score.set(in.readInt());
	}
}
