/*
 * Positions Freecell piles for the current orientation. Portrait divides the width into 8 columns,
 * placing non-tableau piles on the top row at column stack % 8 and tableau columns on a second
 * row. Landscape sizes cards so four rows fit between status bar and toolbar, stacking foundations
 * down the left edge, cells down the right edge, and tableau columns between.
 */
package com.prileren.solitaire.size;

import com.prileren.solitaire.game.FreecellGame;
import com.prileren.solitaire.util.MathUtils;

public class FreecellSizeManager extends SizeManager {
	static final int lineSpacingRatio = 6;
	static final int stackVSpacingRatio = 49;

	int vSpacing;
	int row2Y;

	@Override
	protected void recalcCard() {
		if (portrait()) {
			autoCalcCard(8);
			row2Y = stateHeight + cardHeight + MathUtils.divideAndRound(cardHeight, lineSpacingRatio);
		} else {
			int cardsHeight = screenHeight - stateHeight - toolbarHeight;
			int lineHeight = cardsHeight / 4;
			vSpacing = MathUtils.divideAndRound(lineHeight, stackVSpacingRatio + 1);
			cardHeight = lineHeight - vSpacing;
			cardWidth = calculatedCardWidth();
			spacing = MathUtils.divideAndRound(cardWidth * 2, StdSize.stackSpacingRatio);
			// Ten card widths and nine gaps leave one spare column per side; if that fails even
			// with the narrower gap, cards are sized from the width across 10 columns and the
			// margin shifts one column right to keep the left column free.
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
		}
	}

	@Override
	public int getStackX(int stack) {
		if (portrait()) {
			return columnX(stack % 8);
		} else {
			if (FreecellGame.isCell(stack)) {
				return screenWidth - cardWidth;
			}
			if (FreecellGame.isFoundation(stack))
				return 0;
			return columnX(stack - FreecellGame.STACK_0);
		}
	}

	@Override
	public int getStackY(int stack) {
		if (portrait()) {
			return FreecellGame.isStack(stack) ? row2Y : stateHeight;
		} else {
			return FreecellGame.isStack(stack) ? stateHeight : stateHeight
					+ (cardHeight + vSpacing)
					* (FreecellGame.isCell(stack) ? stack - FreecellGame.CELL_0 : stack - FreecellGame.FOUNDATION_0);
		}
	}

	public int getGameNumX_P() {
		return getIconMargin();
	}

	public int getGameNumY_P() {
		return getToolbarY() - getFontHeight();
	}
}
