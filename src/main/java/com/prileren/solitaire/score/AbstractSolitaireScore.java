package com.prileren.solitaire.score;

public abstract class AbstractSolitaireScore extends Score {
	private static final long serialVersionUID = 1L;

	protected final static int Unknown = -1;
	protected final static int Recycle = 0;
	protected final static int Waste = 1;
	protected final static int Foundation = 2;
	protected final static int Tableau = 3;

	/**
	 * Stack indexes 0-6 are tableau, 7-10 foundations, 11 recycle and 12 waste; anything else maps
	 * to Unknown.
	 */
	protected int type(int stack) {
		if (stack >= 0 && stack <= 6)
			return Tableau;
		if (stack >= 7 && stack <= 10)
			return Foundation;
		if (stack == 12)
			return Waste;
		if (stack == 11)
			return Recycle;
		return Unknown;
	}
}
