package com.prileren.solitaire.size;

import com.prileren.solitaire.game.SpiderGame;

/**
 * Stack indices up to STACK_9 are the tableau columns; DECK and RECYCLE are the two extra piles
 * placed apart from the columns, at positions that differ between portrait and landscape.
 */
public class SpiderSizeManager extends SizeManager {
    private int recycleCardOffsetY;

    @Override
    protected void recalcCard() {
        if (portrait()) {
            autoCalcCard(10);
        } else {
            autoCalcCard(11);
            // In landscape the margin is capped at the column spacing so the side layout fits.
            if (margin > spacing)
                margin = spacing;
            // Must run after autoCalcCard, since it reads card height, spacing and stack positions
            // that call sets.
            calcRecycleCardOffsetY();
        }
    }

    @Override
    public int getStackX(int index) {
        if (portrait()) {
            if (index <= SpiderGame.STACK_9) {
                return columnX(index);
            } else if (index == SpiderGame.DECK) {
                return columnX(9);
            } else {
                return columnX(0);
            }
        } else {
            if (index <= SpiderGame.STACK_9) {
                return columnX(index);
            } else {
                // In landscape both extra piles sit at the right screen edge, stacked vertically.
                return screenWidth - cardWidth;
            }
        }
    }

    @Override
    public int getStackY(int index) {
        if (portrait()) {
            if (index <= SpiderGame.STACK_9) {
                return stateHeight;
            } else {
                return getToolbarY() - cardHeight - margin;
            }
        } else {
            if (index != SpiderGame.DECK) {
                return stateHeight;
            } else {
                return getToolbarY() - cardHeight - 1;
            }
        }
    }

    @Override
    public int getStackMaxHeight(int index) {
        if (portrait()) {
            // Portrait columns may grow only down to just above the deck, which sits above the
            // toolbar.
            return getStackY(SpiderGame.DECK) - stateHeight - 1;
        } else {
            return super.getStackMaxHeight(index);
        }
    }

    public int getRecycleCardOffsetX() {
        if (portrait()) {
            return cardWidth + spacing;
        } else {
            return 0;
        }
    }

    public int getRecycleCardOffsetY() {
        if (portrait()) {
            return 0;
        } else {
            return recycleCardOffsetY;
        }
    }

    private void calcRecycleCardOffsetY() {
        // Splits the free vertical gap between the recycle pile and the deck into seven steps, one
        // per completed suit run after the first.
        recycleCardOffsetY = (getStackY(SpiderGame.DECK) - getStackY(SpiderGame.RECYCLE) - spacing - cardHeight) / 7;
    }
}
