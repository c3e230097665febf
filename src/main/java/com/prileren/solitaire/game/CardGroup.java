/*
 * A run of cards moved together. The factory methods either copy a list or wrap one card.
 * setPosition lays the cards out downward by the visible spacing, while bounds and animation are
 * taken from the first card and its stack. Every method that reads the first card needs a
 * non-empty group.
 */
package com.prileren.solitaire.game;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.size.SizeManager;
import com.prileren.solitaire.stack.CardStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CardGroup implements Drawable, Iterable<Card> {

    private Game game;
    private List<Card> cards;

    public static CardGroup create(Game game, List<Card> cards) {
        CardGroup group = new CardGroup(game);
        group.cards = new ArrayList<Card>(cards);
        return group;
    }

    public static CardGroup create(Game game, Card card) {
        CardGroup group = new CardGroup(game);
        // The single-card group is fixed-size and cannot be changed.
        group.cards = Collections.singletonList(card);
        return group;
    }

    private CardGroup(Game game) {
        this.game = game;
    }

    public Card getCard(int i) {
        return cards.get(i);
    }

    public int size() {
        return cards.size();
    }

    public CardStack getStack() {
        return cards.get(0).getStack();
    }

    public RectF getRectF() {
        float left = getX();
        float right = left + getWidth();
        float top = getY();
        float bottom = top + getHeight();
        return new RectF(left, top, right, bottom);
    }

    public void setPosition(float newX, float newY) {
        float y = newY;
        float spacing = game.getSizeManager().getCardVisibleSpacing();
        // Each card sits one spacing below the previous one; for example, spacing 30 at y=100 puts
        // three cards at 100, 130 and 160.
        for (Card card : cards) {
            card.setPosition(newX, y);
            y += spacing;
        }
    }

    public void draw(Canvas canvas) {
        for (Card card : cards) {
            card.draw(canvas);
        }
    }

    @Override
    public Iterator<Card> iterator() {
        return cards.iterator();
    }

    public float getX() {
        return cards.get(0).getX();
    }

    public float getY() {
        return cards.get(0).getY();
    }

    public float getWidth() {
        return game.getSizeManager().getCardWidth();
    }

    public float getHeight() {
        SizeManager sizeManager = game.getSizeManager();
        // Height is one full card plus one spacing per extra card: with card height 150, spacing
        // 30 and 3 cards, it is 210.
        return sizeManager.getCardHeight()
                + (size() - 1) * sizeManager.getCardVisibleSpacing();
    }

    public void animate(int type) {
        getStack().animate(this, type);
    }

}
