/*
 * Positions solitaire piles. Portrait uses seven columns: foundations on the top row from column
 * 0, the waste near column 4, any other pile at column 6, and the tableau on a second row.
 * Landscape fits four card rows between status bar and toolbar, with foundations down the left
 * edge and tableau columns in the middle.
 */
package com.prileren.solitaire.size;

import com.prileren.solitaire.game.SolitaireGame;
import com.prileren.solitaire.util.MathUtils;

public class SolitaireSizeManager extends SizeManager {
	static final int lineSpacingRatio = 6;
	static final int stackVSpacingRatio = 49;

	int vSpacing;
	int row2Y;
	int wasteX;
	int wasteCardOffsetX;

	static final int stdWasteCardOffsetX = 29;

	@Override
	protected void recalcCard() {
		if (portrait()) {
			autoCalcCard(7);
			row2Y = stateHeight + cardHeight + MathUtils.divideAndRound(cardHeight, lineSpacingRatio);
			wasteCardOffsetX = MathUtils.divideAndRound(cardWidth * stdWasteCardOffsetX,
					StdSize.cardWidth);
			// wasteCardOffsetX scales the 29-unit standard fan step; a span of one card plus two
			// steps is centred on the gap between columns 4 and 5.
			wasteX = columnX(4) + (cardWidth + spacing - wasteCardOffsetX * 2 + 1) / 2;
		} else {
			int cardsHeight = screenHeight - stateHeight - toolbarHeight;
			int lineHeight = cardsHeight / 4;
			vSpacing = MathUtils.divideAndRound(lineHeight, stackVSpacingRatio + 1);
			cardHeight = lineHeight - vSpacing;
			cardWidth = calculatedCardWidth();
			spacing = MathUtils.divideAndRound(cardWidth * 2, StdSize.stackSpacingRatio);
			// The same fitting as the Freecell layout: a wider gap first, then a narrower one,
			// then 10-column width sizing with the margin moved one column right.
			if (cardWidth * 10 + spacing * 9 > screenWidth) {
				spacing = MathUtils.divideAndRound(cardWidth, StdSize.stackSpacingRatio);
			}
			if (cardWidth * 10 + spacing * 9 <= screenWidth) {
				margin = (screenWidth - cardWidth * 8 - spacing * 7) / 2;
			} else {
				autoCalcCard(10);
				vSpacing = MathUtils.divideAndCeil(cardHeight, stackVSpacingRatio);
				margin += cardWidth + spacing;
			}
			wasteCardOffsetX = MathUtils.divideAndRound(cardWidth * stdWasteCardOffsetX,
					StdSize.cardWidth);
			// The fanned waste ends one gap from the right edge, and the other pile, two steps
			// further right, ends at the same place.
			wasteX = screenWidth - spacing - cardWidth - wasteCardOffsetX * 2;
		}
	}

	@Override
	public int getStackX(int stack) {
		if (portrait()) {
			if (SolitaireGame.isStack(stack)) {
				return columnX(stack);
			} else if (SolitaireGame.isFoundation(stack)) {
				return columnX(stack - SolitaireGame.FOUNDATION_0);
			} else if (SolitaireGame.isWaste(stack)) {
				return wasteX;
			} else
				return columnX(6);
		} else {
			if (SolitaireGame.isStack(stack))
				return columnX(stack);
			else if (SolitaireGame.isFoundation(stack))
				return 0;
			else if (SolitaireGame.isWaste(stack))
				return wasteX;
			return wasteX + wasteCardOffsetX * 2;
		}
	}

	@Override
	public int getStackY(int stack) {
		if (portrait()) {
			return SolitaireGame.isStack(stack) ? row2Y : stateHeight;
		} else {
			// In landscape the other pile's top sits one and a half card heights above the
			// toolbar, and the waste sits one card height plus three gaps higher.
			if (SolitaireGame.isStack(stack))
				return stateHeight;
			else if (SolitaireGame.isFoundation(stack))
				return stateHeight + (cardHeight + vSpacing) * (stack - SolitaireGame.FOUNDATION_0);
			else if (SolitaireGame.isWaste(stack))
				return getToolbarY() - cardHeight / 2 - cardHeight * 2 - spacing * 3;
			return getToolbarY() - cardHeight / 2 - cardHeight;
		}
	}

	public int getWasteCardOffsetX() {
		return wasteCardOffsetX;
	}
}
