/*
 * Tracks a tableau stack where only an unbroken run at the top can be moved. The length of that
 * run is cached in movableCount, with -1 marking it stale. getMovableCount recomputes it lazily,
 * and every mutator shown (add, remove, clear and flip) resets it.
 */
package com.prileren.solitaire.stack;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;

import java.util.ListIterator;

public class SpiderStack extends SolitaireStack {
    /**
     * Run length of movable top cards, or -1 when stale.
     */
    protected int movableCount;

    public SpiderStack() {
        invalidateMovableCount();
    }

    @Override
    public int getMovableCount() {
        if (movableCount == -1) {
            calcMovableCount();
        }
        return movableCount;
    }

    protected void invalidateMovableCount() {
        movableCount = -1;
    }

    /**
     * Walks from the top card downward while each card below has the same suit and the one above
     * is lessRank than it, capped at the visible count. For example, a top of 5♠ over 6♠ over 7♥
     * gives 2.
     */
    protected void calcMovableCount() {
        int result;
        if (!cards.isEmpty()) {
            int visibleCount = getVisibleCount();
            ListIterator<Card> iterator = cards.listIterator(cards.size());
            Card last = iterator.previous();
            result = 1;

            while (result < visibleCount && iterator.hasPrevious()) {
                Card current = iterator.previous();
                if (!last.sameSuit(current) || !last.lessRank(current)) {
                    break;
                }
                result++;
                last = current;
            }
        } else {
            result = 0;
        }
        movableCount = result;
    }

    @Override
    public boolean dropable(CardGroup group) {
        Card bottom = group.getCard(0);
        // An empty stack accepts any group; otherwise only rank is checked, not suit.
        return cards.isEmpty() || bottom.lessRank(cards.get(cards.size() - 1));
    }

    @Override
    public void add(Card card) {
        super.add(card);
        invalidateMovableCount();
    }

    @Override
    public Card remove() {
        Card card = super.remove();
        invalidateMovableCount();
        return card;
    }

    @Override
    public void clear() {
        super.clear();
        invalidateMovableCount();
    }

    @Override
    public void flip() {
        super.flip();
        invalidateMovableCount();
    }
}
