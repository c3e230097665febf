/*
 * Freecell column where every card is face up and spaced evenly. The movable count and visible
 * spacing are cached, with -1 meaning stale; add, remove, clear and setMaxHeight mark them stale,
 * and the getters recompute on the next read. Height, touch picking, card positions and drawing
 * all derive from the same spacing, so they stay consistent.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;
import com.prileren.solitaire.size.SizeManager;

import java.util.ListIterator;

public class FreecellStack extends CardStack {
    protected int movableCount;
    protected float maxHeight;
    protected float visibleSpacing;

    public FreecellStack() {
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    @Override
    public int getMovableCount() {
        if (movableCount == -1) {
            recalcMovableCount();
        }
        return movableCount;
    }

    protected void invalidateMovableCount() {
        movableCount = -1;
    }

    /**
     * Counts the run down from the top while each card has a different color from the one above it
     * and the card above is lessRank than it; e.g. a red 7 on a black 8 on a red 3 gives 2,
     * because the 3 breaks the run.
     */
    protected void recalcMovableCount() {
        int count;
        if (!cards.isEmpty()) {
            ListIterator<Card> iter = cards.listIterator(cards.size());
            Card prev = iter.previous();
            count = 1;
            while (iter.hasPrevious()) {
                Card card = iter.previous();
                if (prev.diffColor(card) && prev.lessRank(card)) {
                    prev = card;
                    ++count;
                } else {
                    break;
                }
            }
        } else {
            count = 0;
        }
        movableCount = count;
    }

    /**
     * An empty column takes any group; otherwise the group's first card, its bottom, must differ
     * in color from the top card and be lessRank than it.
     */
    @Override
    public boolean dropable(CardGroup group) {
        Card card = group.getCard(0);
        if (cards.isEmpty()) {
            return true;
        }
        Card prev = cards.get(cards.size() - 1);
        return card.diffColor(prev) && card.lessRank(prev);
    }

    @Override
    public void add(Card card) {
        super.add(card);
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    @Override
    public Card remove() {
        Card card = super.remove();
        invalidateMovableCount();
        invalidateVisibleSpacing();
        return card;
    }

    @Override
    public void clear() {
        super.clear();
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    @Override
    public float getHeight() {
        SizeManager sizeManager = game.getSizeManager();
        if (getCardCount() == 0) {
            return sizeManager.getCardHeight();
        } else {
            float extraSpacing = (getCardCount() - 1) * getVisibleSpacing();
            return sizeManager.getCardHeight() + extraSpacing;
        }
    }

    @Override
    public void setMaxHeight(float height) {
        maxHeight = height;
        invalidateVisibleSpacing();
    }

    protected void invalidateVisibleSpacing() {
        visibleSpacing = -1;
    }

    /**
     * Fits all cards into maxHeight: one card height plus equal steps, each floored and capped at
     * the size manager's spacing; e.g. maxHeight 500, card height 98 and 15 cards give floor(402 /
     * 14) = 28, below a cap of 30.
     */
    protected void recalcVisibleSpacing() {
        float maxVisibleSpacing = game.getSizeManager().getCardVisibleSpacing();
        int visibleCount = getVisibleCount();
        if (visibleCount <= 1) {
            visibleSpacing = maxVisibleSpacing;
        } else {
            float visibleSpace = maxHeight - game.getSizeManager().getCardHeight();
            visibleSpacing = (float)Math.min(Math.floor(visibleSpace / (visibleCount - 1)), maxVisibleSpacing);
        }
    }

    public float getVisibleSpacing() {
        if (visibleSpacing < 0) {
            recalcVisibleSpacing();
        }
        return visibleSpacing;
    }

    /**
     * Measures from the stack's bottom edge up to the touch; the bottom card's full height picks 1
     * card, and each further step picks one more. With height 98 and spacing 30, five cards span
     * 218, so a touch 10 below y gives ceil(110 / 30) + 1 = 5, the whole column.
     */
    @Override
    public int moveCount(float screenX, float screenY) {
        float topEdge = y + getHeight() - screenY;
        float cardHeight = game.getSizeManager().getCardHeight();
        if (topEdge <= cardHeight) {
            return 1;
        } else {
            return (int)Math.ceil((topEdge - cardHeight) / getVisibleSpacing()) + 1;
        }
    }

    @Override
    public PointF getCardPosition(int index) {
        return new PointF(x, y + index * getVisibleSpacing());
    }

    @Override
    public void draw(Canvas canvas) {
        boolean cardDrawed = false;
        if (!cards.isEmpty()) {
            float cardY = this.y;
            for (Card card : cards) {
                if (card.isAttached()) {
                    card.draw(canvas, x, cardY);
                    cardDrawed = true;
                }
                // Advances even past detached cards, so the remaining cards keep their slots while
                // some are dragged.
                cardY += getVisibleSpacing();
            }
        }
        if (!cardDrawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
