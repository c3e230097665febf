/*
 * Klondike-style column with face-down cards at the bottom, stacked at the small hidden step, and
 * face-up cards above them at the visible step. hiddenCount is updated on every add, remove, flip
 * and clear, and all face-up cards count as movable. The visible step is cached with -1 meaning
 * stale and is recomputed to fit maxHeight after the hidden strip is taken out.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;
import com.prileren.solitaire.size.SizeManager;

public class SolitaireStack extends CardStack {
    protected int hiddenCount;
    protected float maxHeight;
    protected float visibleSpacing;

    public SolitaireStack() {
        hiddenCount = 0;
        invalidateVisibleSpacing();
    }

    @Override
    public int getVisibleCount() {
        return cards.size() - hiddenCount;
    }

    @Override
    public int getHiddenCount() {
        return hiddenCount;
    }

    @Override
    public int getMovableCount() {
        return getVisibleCount();
    }

    /**
     * Empty column takes a king only; otherwise the group's bottom card must differ in color from
     * the top card and be lessRank than it.
     */
    @Override
    public boolean dropable(CardGroup group) {
        Card card = group.getCard(0);
        if (cards.isEmpty()) {
            // only a king goes onto an empty stack
            return card.getRank() == Card.KING;
        }
        Card prev = cards.get(cards.size() - 1);
        return card.diffColor(prev) && card.lessRank(prev);
    }

    @Override
    public void add(Card card) {
        super.add(card);
        if (!card.isVisible()) {
            ++hiddenCount;
        }
        invalidateVisibleSpacing();
    }

    @Override
    public Card remove() {
        Card card = super.remove();
        if (!card.isVisible()) {
            --hiddenCount;
        }
        invalidateVisibleSpacing();
        return card;
    }

    /**
     * True when the cards left are all face down and there is at least one, meaning the new top
     * card needs flipping; e.g. 3 hidden and 2 visible, remove 2 gives true.
     */
    @Override
    public boolean remove(int count) {
        super.remove(count);
        return hiddenCount == cards.size() && hiddenCount > 0;
    }

    @Override
    public void clear() {
        super.clear();
        hiddenCount = 0;
        invalidateVisibleSpacing();
    }

    /**
     * Turns only the top card and moves hiddenCount the way the card ended up facing.
     */
    @Override
    public void flip() {
        if (!this.cards.isEmpty()) {
            Card card = this.cards.get(this.cards.size() - 1);
            card.flip();
            if (card.isVisible()) {
                --hiddenCount;
            } else {
                ++hiddenCount;
            }
        }
    }

    @Override
    public float getHeight() {
        SizeManager sizeManager = game.getSizeManager();
        int cardCount = getCardCount();
        if (cardCount == 0) {
            return sizeManager.getCardHeight();
        } else {
            // Steps are one fewer than the cards, and an all-hidden column uses only hidden steps;
            // e.g. 3 hidden and 2 visible with steps 8 and 30 give 98 + 3×8 + 1×30 = 152.
            int hiddenSteps = Math.min(hiddenCount, cardCount - 1);
            float extraSpacing = hiddenSteps * getHiddenSpacing() + (cardCount - hiddenSteps - 1) * getVisibleSpacing();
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
     * Unlike FreecellStack, the step is not floored; e.g. maxHeight 500, 3 hidden at 8, card
     * height 98 and 11 visible give (500 − 24 − 98) / 10 = 37.8, capped at the maximum spacing.
     */
    protected void calcVisibleSpacing() {
        float maxVisibleSpacing = game.getSizeManager().getCardVisibleSpacing();
        int visibleCount = getVisibleCount();
        if (visibleCount <= 1) {
            visibleSpacing = maxVisibleSpacing;
        } else {
            float visibleSpace = maxHeight - getHiddenCount() * getHiddenSpacing() - game.getSizeManager().getCardHeight();
            visibleSpacing = Math.min(visibleSpace / (visibleCount - 1), maxVisibleSpacing);
        }
    }

    public float getVisibleSpacing() {
        if (visibleSpacing < 0) {
            calcVisibleSpacing();
        }
        return visibleSpacing;
    }

    public float getHiddenSpacing() {
        return game.getSizeManager().getCardHiddenSpacing();
    }

    /**
     * Assumes visible steps above the bottom card, since hidden cards sit under the movable ones
     * and are never picked.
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
        float cardY;
        // Index equal to hiddenCount is the first face-up card, placed right after the hidden
        // strip; e.g. with 3 hidden and steps 8 and 30, index 3 is y + 24 and index 4 is y + 54.
        if (index <= hiddenCount) {
            cardY = y + index * getHiddenSpacing();
        } else {
            cardY = y + hiddenCount * getHiddenSpacing() + (index - hiddenCount) * getVisibleSpacing();
        }
        return new PointF(x, cardY);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean cardDrawed = false;
        if (!cards.isEmpty()) {
            float cardY = y;
            for (Card card : cards) {
                if (card.isAttached()) {
                    card.draw(canvas, x, cardY);
                    cardDrawed = true;
                }
                // Step follows each card's own face, matching getCardPosition.
                cardY += card.isVisible() ? getVisibleSpacing() : getHiddenSpacing();
            }
        }
        if (!cardDrawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
