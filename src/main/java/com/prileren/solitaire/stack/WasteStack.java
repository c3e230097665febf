/*
 * Waste pile that fans at most its top three cards to the right, while older cards sit stacked at
 * the pile's x. Card positions, width and hit testing all use the same DISPLAY_COUNT window and
 * waste offset from the size manager. add unhides each card, and bulk adds or removes re-animate
 * every card so the fan slides into its new layout.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.animation.Animation;
import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;
import com.prileren.solitaire.size.SolitaireSizeManager;

import java.util.ListIterator;

public class WasteStack extends CardStack {
    private static final int DISPLAY_COUNT = 3;

    @Override
    public void add(Card card) {
        super.add(card);
        card.unhide();
    }

    @Override
    public void addAndAnimate(CardGroup group, int anim) {
        // Adds the whole group before animating, so the cards already present also move to their
        // shifted positions.
        add(group);
        for (Card card : cards) {
            card.animate(anim);
        }
    }

    @Override
    public boolean remove(int n) {
        super.remove(n);
        for (Card card : cards) {
            card.animate(Animation.LINEAR);
        }
        return false;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        for (Card card : cards) {
            // Detached cards are skipped; they are positioned elsewhere.
            if (card.isAttached()) {
                PointF pos = getCardPosition(card.getIndex());
                card.setPosition(pos);
            }
        }
    }

    @Override
    public float getWidth() {
        if (cards.size() == 0) {
            return 0.0f;
        } else {
            // One full card plus one offset per extra visible card; with card width 100, offset 20
            // and five cards, this gives 100 + 2×20 = 140.
            return game.getSizeManager().getCardWidth() + (Math.min(DISPLAY_COUNT, cards.size()) - 1) * getWasteCardOffsetX();
        }
    }

    protected float getWasteCardOffsetX() {
        return ((SolitaireSizeManager) game.getSizeManager()).getWasteCardOffsetX();
    }

    @Override
    public int moveCount(float x, float y) {
        // Distance from the touch point to the pile's right edge. Touching the top card's exposed
        // area counts 1, and each offset further left adds a card. With the example above and a
        // touch 10 to the right of x, width is 130 and the result is ceil(30/20) + 1 = 3.
        float width = this.x + getWidth() - x;
        float cardWidth = game.getSizeManager().getCardWidth();
        if (width <= cardWidth) {
            return 1;
        } else {
            return (int) Math.ceil((width - cardWidth) / getWasteCardOffsetX()) + 1;
        }
    }

    @Override
    public PointF getCardPosition(int cardIndex) {
        float x;
        // Number of cards hidden under the fan. With 5 cards, indices 0 to 2 sit at x, and indices
        // 3 and 4 at x+offset and x+2·offset.
        int offset = Math.max(0, cards.size() - DISPLAY_COUNT);
        if (cardIndex < offset) {
            x = this.x;
        } else {
            x = this.x + (cardIndex - offset) * getWasteCardOffsetX();
        }
        return new PointF(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean found;

        if (cards.size() > 0) {
            found = false;
            int cnt = Math.min(DISPLAY_COUNT, cards.size());
            float x = this.x;
            float offsetX = getWasteCardOffsetX();
            while (cnt > 0) {
                // Draws oldest to newest of the visible window so the top card paints last, on the
                // right.
                Card card = cards.get(cards.size() - cnt);
                if (card.isAttached()) {
                    found = true;
                    card.draw(canvas, x, y);
                }
                cnt--;
                x += offsetX;
            }

            // None of the top cards is attached: draw the topmost attached card
            if (!found) {
                ListIterator<Card> iterator = cards.listIterator(cards.size());
                while (iterator.hasPrevious()) {
                    Card card = iterator.previous();
                    if (card.isAttached()) {
                        card.draw(canvas, this.x, y);
                        break;
                    }
                }
            }
        }
    }
}
