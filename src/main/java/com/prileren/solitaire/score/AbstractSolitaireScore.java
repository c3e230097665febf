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
		if (stack >= SolitaireGame.STACK_0 && stack <= SolitaireGame.STACK_6)
			return Tableau;
		if (stack >= SolitaireGame.FOUNDATION_0 && stack <= SolitaireGame.FOUNDATION_3)
			return Foundation;
		if (stack == SolitaireGame.WASTE)
			return Waste;
		if (stack == SolitaireGame.DECK)
			return Recycle;
		return Unknown;
	}
}
