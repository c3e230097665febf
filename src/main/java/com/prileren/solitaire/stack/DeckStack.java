/*
 * Face-down stock for the Klondike-style game: every card added is hidden, none can be picked up
 * directly, and draw shows a single card back while any card is still attached. When nothing is
 * drawn, the empty-pile image depends on the game's flipable() state, so game must be a
 * SolitaireGame.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;
import com.prileren.solitaire.game.SolitaireGame;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DeckStack extends CardStack {
    @Override
    public int getVisibleCount() {
        return 0;
    }

    @Override
    public int getHiddenCount() {
        return getCardCount();
    }

    @Override
    public int getMovableCount() {
        return 0;
    }

    @Override
    public void add(Card card) {
        super.add(card);
        card.hide();
    }

    /**
     * Adds from the group's last card to its first, so the group's first card ends on top; e.g.
     * group A, B, C leaves C lowest and A on top.
     */
    @Override
    public void add(CardGroup group) {
        int i = group.size();
        while (--i >= 0) {
            add(group.getCard(i));
        }
    }

    /**
     * Walks down from the top, so the returned list is ordered top card first, opposite to the
     * pile; a count above the size stops at the bottom card instead of throwing.
     */
    @Override
    public CardGroup getCardGroup(int count) {
        List<Card> list = new ArrayList<>(count);
        for (ListIterator<Card> iter = cards.listIterator(cards.size());
             --count >= 0 && iter.hasPrevious(); ) {
            Card card = iter.previous();
            list.add(card);
            if (card.isAttached()) {
                card.setPosition(getCardPosition(this.index));
            }
        }
        return CardGroup.create(game, list);
    }

    /**
     * One card back stands for the whole pile, since all cards share the stack position.
     */
    @Override
    public void draw(Canvas canvas) {
        boolean cardDrawed = false;
        if (getCardCount() > 0) {
            for (Card card : cards) {
                if (card.isAttached()) {
                    canvas.drawBitmap(game.getBitmaps().getCardBack(), x, y, null);
                    cardDrawed = true;
                    break;
                }
            }
        }
        if (!cardDrawed) {
            SolitaireGame solitaireGame = (SolitaireGame) game;
            if (solitaireGame.flipable()) {
                canvas.drawBitmap(game.getBitmaps().getDeckStack(), x, y, null);
            } else {
                canvas.drawBitmap(game.getBitmaps().getDeckStackNo(), x, y, null);
            }
        }
    }
}
