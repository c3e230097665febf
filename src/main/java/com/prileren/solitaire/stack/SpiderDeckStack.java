/*
 * Face-down Spider stock that cannot be picked from; it draws one card back while its bottom card
 * is attached, and nothing when empty.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;

public class SpiderDeckStack extends CardStack {
    @Override
    public int getMovableCount() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getCardCount() > 0 && cards.get(0).isAttached()) {
            canvas.drawBitmap(game.getBitmaps().getCardBack(), x, y, null);
        }
    }
}
