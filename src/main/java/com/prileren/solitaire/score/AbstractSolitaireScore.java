package com.prileren.solitaire.score;

import com.prileren.solitaire.game.SolitaireGame;

public abstract class AbstractSolitaireScore extends Score {
	private static final long serialVersionUID = 1L;

	protected final static int Unknown = -1;
	protected final static int Recycle = 0;
	protected final static int Waste = 1;
	protected final static int Foundation = 2;
	protected final static int Tableau = 3;

	/**
	 * The deck, which the waste is recycled onto, counts as Recycle; any other index maps to
	 * Unknown.
	 */
	protected int type(int stack) {
		if (SolitaireGame.isStack(stack))
			return Tableau;
		if (SolitaireGame.isFoundation(stack))
			return Foundation;
		if (SolitaireGame.isWaste(stack))
			return Waste;
		if (SolitaireGame.isDeck(stack))
			return Recycle;
		return Unknown;
	}
}
