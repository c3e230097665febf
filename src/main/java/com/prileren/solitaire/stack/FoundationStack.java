/*
 * Foundation built up by suit from the ace, taking one card at a time. The movable flag, true for
 * the Klondike-style type and false for the Freecell type in create, decides whether its top card
 * can be picked up again.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;

import java.util.ListIterator;

public class FoundationStack extends CardStack {
    boolean movable;

    public FoundationStack(boolean movable) {
        this.movable = movable;
    }

    @Override
    public int getMovableCount() {
        return movable ? super.getMovableCount() : 0;
    }

    @Override
    public boolean dropable(CardGroup group) {
        if (group.size() == 1) {
            Card card = group.getCard(0);
            if (cards.isEmpty()) {
                // only an ace starts a foundation
                return card.getRank() == Card.ACE;
            } else {
                Card prev = cards.get(cards.size() - 1);
                // The incoming card must share the top card's suit, with the top card lessRank
                // than it.
                return prev.sameSuit(card) && prev.lessRank(card);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean cardDrawed = false;
        // Searches down from the top for an attached card, so while the top card is dragged, the
        // card beneath it shows.
        for (ListIterator<Card> iter = cards.listIterator(cards.size());
             iter.hasPrevious(); ) {
            Card card = iter.previous();
            if (card.isAttached()) {
                card.draw(canvas, x, y);
                cardDrawed = true;
                break;
            }
        }
        if (!cardDrawed) {
            canvas.drawBitmap(game.getBitmaps().getFoundationStack(), x, y, null);
        }
    }
}
