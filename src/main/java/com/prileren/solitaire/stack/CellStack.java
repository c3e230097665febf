/*
 * Free cell holding at most one card: it takes a single card only while empty, and shows the
 * empty-slot image when it has no card or its card is detached for dragging.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;

public class CellStack extends CardStack {
    @Override
    public boolean dropable(CardGroup group) {
        return cards.isEmpty() && group.size() == 1;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean cardDrawed = false;
        if (!cards.isEmpty()) {
            Card card = cards.get(0);
            if (card.isAttached()) {
                card.draw(canvas, x, y);
                cardDrawed = true;
            }
        }
        if (!cardDrawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
