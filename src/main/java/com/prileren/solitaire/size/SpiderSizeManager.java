package com.prileren.solitaire.size;

/**
 * Stack indices 0-9 are the tableau columns; 10 and 11 are the two extra piles placed apart from
 * the columns, at positions that differ between portrait and landscape.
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
            if (index <= 9) {
                return columnX(index);
            } else if (index == 10) {
                return columnX(9);
            } else {
                return columnX(0);
            }
        } else {
            if (index <= 9) {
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
            if (index <= 9) {
                return stateHeight;
            } else {
                return getToolbarY() - cardHeight - margin;
            }
        } else {
            if (index != 10) {
                return stateHeight;
            } else {
                return getToolbarY() - cardHeight - 1;
            }
        }
    }

    @Override
    public int getStackMaxHeight(int index) {
        if (portrait()) {
            // Portrait columns may grow only down to just above pile 10, which sits above the
            // toolbar.
            return getStackY(10) - stateHeight - 1;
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
        // Splits the free vertical gap between piles 11 and 10 into seven steps, one per completed
        // suit run after the first.
        recycleCardOffsetY = (getStackY(10) - getStackY(11) - spacing - cardHeight) / 7;
    }
}
