/*
 * Moves into SpiderGame.RECYCLE add 100, deals from SpiderGame.DECK are free, and every other move
 * costs 1. Undo takes back the 100 for recycle moves but refunds nothing otherwise, charging one
 * more point unless the move is flagged continuous. Serialization stores just the score.
 */
package com.prileren.solitaire.score;

import com.prileren.solitaire.game.Move;
import com.prileren.solitaire.game.SpiderGame;

import java.io.IOException;

/**
 * Starts at 500 after reset; each run moved to the recycle pile gets 100 points.
 */
public class SpiderScore extends Score {
	private static final long serialVersionUID = 1L;

	protected int score;

	@Override
	public int score() {
		return score;
	}

	@Override
	public Score reset() {
		score = 500;
		return this;
	}

	@Override
	public Score move(Move move) {
		if (move.to == SpiderGame.RECYCLE)
			score += 100;
		else if (move.from != SpiderGame.DECK)
			score--;
		return this;
	}

	@Override
	public Score undo(Move move) {
		if (move.to == SpiderGame.RECYCLE)
			score -= 100;
		else if (!move.continuous)
			score--;
		return this;
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeInt(score);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		score = in.readInt();
	}
}
