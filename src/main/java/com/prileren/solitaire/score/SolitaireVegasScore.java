/*
 * The score starts at INIT_SCORE after reset and changes only when a card crosses a foundation
 * boundary: +5 entering a foundation from another pile, -5 leaving one. undo replays the move with
 * from and to swapped, which reverses each change exactly, and nothing clamps the score, so it can
 * be negative.
 */
package com.prileren.solitaire.score;

import com.prileren.solitaire.game.Move;

import java.io.IOException;

public class SolitaireVegasScore extends AbstractSolitaireScore {
	private static final long serialVersionUID = 1L;

	public final static int INIT_SCORE = -52;
	protected int score;

	@Override
	public int score() {
		return score;
	}

	@Override
	public Score reset() {
		score = INIT_SCORE;
		return this;
	}

	@Override
	public Score move(Move move) {
		move(move.from, move.to);
		return this;
	}

	@Override
	public Score undo(Move move) {
		move(move.to, move.from);
		return this;
	}

	protected void move(int from, int to) {
		int fType = type(from);
		int tType = type(to);
		if (fType != Foundation && tType == Foundation)
			score += 5;
		else if (fType == Foundation && tType != Foundation)
			score -= 5;
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeInt(score);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		score = in.readInt();
	}
}
