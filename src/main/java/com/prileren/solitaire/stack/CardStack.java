/*
 * Abstract base for every pile on the table: create picks a subclass from a type constant, and
 * each stack keeps its cards bottom-first, so the last list element is the top. Adding a card
 * tells the card its stack and position; reading a group of top cards snaps attached ones to the
 * positions the subclass lays out, and detach then frees them for dragging. Subclasses override
 * the visible, hidden and movable counts, drop rules, layout (getCardPosition, getHeight,
 * setMaxHeight) and drawing, while the size manager reached through game supplies card dimensions.
 */
package com.prileren.solitaire.stack;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.game.CardGroup;
import com.prileren.solitaire.game.Game;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CardStack implements Iterable<Card>, Drawable {
    public static final int TYPE_SOLITAIRE_STACK = 0;
    public static final int TYPE_SOLITAIRE_FOUNDATION = 1;
    public static final int TYPE_SOLITAIRE_DECK = 2;
    public static final int TYPE_SOLITAIRE_WASTE = 3;

    public static final int TYPE_FREECELL_CELL = 10;
    public static final int TYPE_FREECELL_FOUNDATION = 11;
    public static final int TYPE_FREECELL_STACK = 12;

    public static final int TYPE_SPIDER_STACK = 20;
    public static final int TYPE_SPIDER_DECK = 21;
    public static final int TYPE_SPIDER_RECYCLE = 22;

    /**
     * Returns null for an unknown type; index and game are set only on a created stack, and every
     * later size or bitmap lookup goes through that game.
     */
    public static CardStack create(Game game, int type, int index) {
        CardStack stack;
        switch (type) {
            case TYPE_SOLITAIRE_STACK:
                stack = new SolitaireStack();
                break;
            case TYPE_SOLITAIRE_FOUNDATION:
                stack = new FoundationStack(true);
                break;
            case TYPE_SOLITAIRE_DECK:
                stack = new DeckStack();
                break;
            case TYPE_SOLITAIRE_WASTE:
                stack = new WasteStack();
                break;
            case TYPE_FREECELL_CELL:
                stack = new CellStack();
                break;
            case TYPE_FREECELL_FOUNDATION:
                stack = new FoundationStack(false);
                break;
            case TYPE_FREECELL_STACK:
                stack = new FreecellStack();
                break;
            case TYPE_SPIDER_STACK:
                stack = new SpiderStack();
                break;
            case TYPE_SPIDER_DECK:
                stack = new SpiderDeckStack();
                break;
            case TYPE_SPIDER_RECYCLE:
                stack = new SpiderRecycleStack();
                break;
            default:
                stack = null;
        }
        if (stack != null) {
            stack.index = index;
            stack.game = game;
        }
        return stack;
    }

    /**
     * Copy-on-write list, so an iterator, as used while drawing, works on a snapshot and never
     * sees a concurrent add or remove.
     */
    protected List<Card> cards;
    protected int index;
    protected Game game;
    protected float x, y;

    public CardStack() {
        cards = new CopyOnWriteArrayList<>();
    }

    public int getIndex() {
        return index;
    }

    public Card top() {
        int size = cards.size();
        return (size == 0) ? null : cards.get(size - 1);
    }

    /**
     * Removes one card per step through remove(), so a subclass override of remove() runs for each
     * card; a count of zero or less removes nothing, and this base version always reports false.
     */
    public boolean remove(int count) {
        while (--count >= 0) {
            remove();
        }
        return false;
    }

    public void clear() {
        cards.clear();
    }

    @Override
    public Iterator<Card> iterator() {
        return cards.iterator();
    }

    public Card getCard(int index) {
        return cards.get(index);
    }

    public int getCardCount() {
        return cards.size();
    }

    /**
     * Defaults: every card counts as visible, none as hidden, and only the top card can move, so 0
     * cards give 0 movable and any other count gives 1.
     */
    public int getVisibleCount() {
        return getCardCount();
    }

    public int getHiddenCount() {
        return 0;
    }

    public int getMovableCount() {
        return (getCardCount() > 0) ? 1 : 0;
    }

    public void add(Card card) {
        // Size before adding equals the new card's list position, e.g. the third card added gets
        // index 2.
        int index = cards.size();
        cards.add(card);
        card.setStack(this);
        card.setIndex(index);
    }

    public void add(CardGroup group) {
        for (Card card : group) {
            add(card);
        }
    }

    public void addAndAnimate(CardGroup group, int type) {
        add(group);
        animate(group, type);
    }

    public void animate(CardGroup group, int type) {
        for (Card card : group) {
            card.animate(type);
        }
    }

    /**
     * Base stacks hand out only the top card wherever they are touched; column stacks override
     * this to pick from the touch height.
     */
    public int moveCount(float screenX, float screenY) {
        return 1;
    }

    public boolean dropable(CardGroup group) {
        return false;
    }

    public void flip() {}

    public Card remove() {
        // An empty stack makes this ask for position -1, which throws an index exception.
        return cards.remove(cards.size() - 1);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        // Read from the size manager on each call, so a new card size applies without resetting
        // the stack.
        return game.getSizeManager().getCardWidth();
    }

    public float getHeight() {
        return game.getSizeManager().getCardHeight();
    }

    public boolean contains(float pointX, float pointY) {
        // Half-open box: the left and top edges count as inside, the right and bottom edges do
        // not.
        return pointX >= x && pointY >= y && pointX < x + getWidth() && pointY < y + getHeight();
    }

    public CardGroup getCardGroup(int count) {
        // Takes the top count cards; a count above the stack size gives a negative start and
        // throws. Only attached cards are moved back to their layout spot; detached ones keep
        // their current position.
        CardGroup cardGroup = CardGroup.create(game, cards.subList(cards.size() - count, cards.size()));
        for (Card card : cardGroup) {
            if (card.isAttached()) {
                card.setPosition(getCardPosition(card.getIndex()));
            }
        }
        return cardGroup;
    }

    /**
     * Attaches every card, stopping any running animation, so getCardGroup puts them back at
     * their places.
     */
    public void attachAll() {
        for (Card card : cards) {
            card.attach();
        }
    }

    /**
     * Positions are reset before detaching, so the dragged group starts from the layout positions.
     */
    public CardGroup detach(int count) {
        CardGroup cardGroup = getCardGroup(count);
        for (Card card : cardGroup) {
            card.detach();
        }
        return cardGroup;
    }

    /**
     * Area of overlap between the stack's box and the rectangle, or 0 when they do not overlap;
     * e.g. a 66-wide stack at x 0 against a rectangle from 50 to 100 overlaps 16 wide, times the
     * vertical overlap.
     */
    public float intersectSize(RectF screenRect) {
        float left = Math.max(x, screenRect.left);
        float right = Math.min(x + getWidth(), screenRect.right);
        if (left >= right) return 0;
        float top = Math.max(y, screenRect.top);
        float bottom = Math.min(y + getHeight(), screenRect.bottom);
        if (top >= bottom) return 0;
        return (right - left) * (bottom - top);
    }

    /**
     * No-op here; only column stacks that spread their cards use a height limit.
     */
    public void setMaxHeight(float height) {}

    public PointF getCardPosition(int index) {
        return new PointF(x, y);
    }

    @Override
    public abstract void draw(Canvas canvas);
}
