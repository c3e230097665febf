/*
 * Keeps a Freecell score in a NonNegativeScore, whose dec and set clamp at zero. A move onto a
 * foundation earns 10; undo takes those 10 back, and undoing any other move costs 5. Serialization
 * writes only the score integer and rebuilds the holder on read, after a time below 1 has been
 * raised to 1 in bonus to avoid dividing by zero.
 */
package com.prileren.solitaire.score;

import com.prileren.solitaire.game.FreecellGame;
import com.prileren.solitaire.game.Move;

import java.io.IOException;

public class FreecellScore extends Score {
	private static final long serialVersionUID = 1L;

	protected NonNegativeScore score;

	public FreecellScore() {
		score = new NonNegativeScore();
	}

	@Override
	public int score() {
		return score.get();
	}

	@Override
	public Score reset() {
		score.reset();
		return this;
	}

	@Override
	public Score move(Move move) {
		if (isFoundation(move.to))
			score.inc(10);
		return this;
	}

	@Override
	public Score undo(Move move) {
		if (isFoundation(move.to))
			score.dec(10);
		else
			score.dec(5);
		return this;
	}

	@Override
	public Score bonus(int time, int moves) {
		if (time <= 0)
			time = 1;
		int timeBonus = 1000000 / time;
		// 52 moves give 8000, 100 moves give 8000 - 4800 = 3200, and from 120 moves on the value
		// goes negative and is clamped to 0.
		int movesBonus = 8000 - (moves * (moves - 52));
		movesBonus = movesBonus < 0 ? 0 : movesBonus;
		score.inc(timeBonus + movesBonus);
		return this;
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeInt(score.get());
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		score = new NonNegativeScore();
		score.set(in.readInt());
	}

	protected boolean isFoundation(int stack) {
		return FreecellGame.isFoundation(stack);
	}
}
