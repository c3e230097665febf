/*
 * Pile of completed Spider runs, Card.RANKS cards each, drawn as one suit image per run and
 * shifted per run by the size manager's offsets. It cannot be picked from, and contains always
 * refuses a touch.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.size.SpiderSizeManager;

public class SpiderRecycleStack extends CardStack {
    @Override
    public int getMovableCount() {
        return 0;
    }

    @Override
    public PointF getCardPosition(int index) {
        // Run number, not card number, sets the offset: the first card of the third run, index 2 ×
        // RANKS, sits two offsets from the origin.
        int pos = index / Card.RANKS;
        SpiderSizeManager sizeManager = (SpiderSizeManager)game.getSizeManager();
        return new PointF(x + pos * sizeManager.getRecycleCardOffsetX(), y + pos * sizeManager.getRecycleCardOffsetY());
    }

    @Override
    public void draw(Canvas canvas) {
        SpiderSizeManager sizeManager = (SpiderSizeManager)game.getSizeManager();
        int offsetX = sizeManager.getRecycleCardOffsetX();
        int offsetY = sizeManager.getRecycleCardOffsetY();
        float offsetPointX = x;
        float offsetPointY = y;
        // Reads the first card of each run for its suit; the offset grows even when that card is
        // detached.
        for (int i = 0; i < cards.size(); i += Card.RANKS) {
            Card card = cards.get(i);
            if (card.isAttached()) {
                canvas.drawBitmap(game.getBitmaps().getSpider(card.getSuit()), offsetPointX, offsetPointY, null);
            }
            offsetPointX += offsetX;
            offsetPointY += offsetY;
        }
    }

    @Override
    public boolean contains(float pointX, float pointY) {
        return false;
    }
}
