/*
 * Represents one playing card: its suit, rank and face-up state, its place in a stack, and a
 * screen position drawn with bitmaps from the game. A card that is not attached is under the
 * control of an animation, and attach stops that animation through the game's animation manager.
 * animate either attaches the card at once or hands the move to the manager, aimed at the stack's
 * slot for this card's index.
 */
package com.prileren.solitaire.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.animation.Animation;
import com.prileren.solitaire.stack.CardStack;

public class Card implements Drawable {

    public static final int CARDS = 52;

    public static final int SUITS = 4;

    public static final int RANKS = 13;

    /* Declaration for Card Suits. */

    public static final int SPADES = 0;
    public static final int HEARTS = 1;
    public static final int CLUBS = 2;
    public static final int DIAMONDS = 3;

    // the color is the lowest bit of the suit
    public static final int BLACK = 0;
    public static final int RED = 1;

    /* Declaration for Card Ranks. */

    public static final int ACE = 1;

    public static final int JACK = 11;
    public static final int QUEEN = 12;
    public static final int KING = 13;

    /**
     * The stack holding the card and the card's position in it; both are set from outside and used
     * by animate to find the target point.
     */
    private CardStack stack;
    private int index;

    private Game game;
    private int suit;
    private int rank;
    private boolean visible;
    /**
     * Starts true; the animation manager clears it through detach when an animation starts.
     */
    private boolean attached = true;
    private float x;
    private float y;
    private Animation animation;

    public Card(Game game, int suit, int rank, boolean visible) {
        this.game = game;
        this.suit = suit;
        this.rank = rank;
        this.visible = visible;
    }

    public Card(Game game, int suit, int rank) {
        this(game, suit, rank, true);
    }

    /*
     * Returns 0..3: Spades=0, Hearts=1, Clubs=2, Diamonds=3.
     */
    public int getSuit() {
        return suit;
    }

    public boolean sameSuit(final Card testCard) {
        return (this.suit == testCard.suit);
    }

    /* Returns 0=black (spades, clubs); 1=red (hearts, diamonds) */
    public int getColor() {
        return (suit & RED);
    }

    public boolean diffColor(final Card testCard) {
        return (this.getColor() != testCard.getColor());
    }

    /* 1=Ace, 2, 3...11=Jack, 12=Queen, 13=King */
    public int getRank() {
        return (rank);
    }

    public boolean lessRank(final Card testCard) {
        // True only when this card is exactly one rank below testCard, for example a 6 against a
        // 7; suit is not compared.
        return (this.rank + 1 == testCard.rank);
    }

    /* true if the card is visible face-up */
    public boolean isVisible() {
        return visible;
    }

    /* hide card, back side visible */
    public void hide() {
        this.visible = false;
    }

    /* unhide card, face side visible */
    public void unhide() {
        this.visible = true;
    }

    /* switch hide/unhide */
    public void flip() {
        this.visible = !this.visible;
    }

    public boolean isAttached() {
        return attached;
    }

    public void attach() {
        // Only a detached card triggers stopAnimation, which removes the card's animation unless
        // it has already finished.
        if (!attached) {
            attached = true;
            game.getAnimationManager().stopAnimation(this);
        }
    }
    
    public Animation getAnimation() {
        return animation;
    }
    
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void detach() {
        attached = false;
    }

    public CardStack getStack() {
        return stack;
    }

    public void setStack(CardStack stack) {
        this.stack = stack;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(PointF point) {
        setPosition(point.x, point.y);
    }

    public void setPosition(float newX, float newY) {
        x = newX;
        y = newY;
    }


    /**
     * Moves the card to its place in the stack; attaching it instead
     * stops any running animation.
     * @param type animation type, Animation.NONE for no animation
     */
    public void animate(int type) {
        // A card already at its target needs no animation; equals compares the stack's slot with
        // the current x and y.
        if (type == Animation.NONE || stack.getCardPosition(index).equals(x, y)) {
            attach();
        } else {
            game.getAnimationManager().animate(this, stack.getCardPosition(index), type);
        }
    }

    public void draw(Canvas canvas) {
        if (visible) {
            canvas.drawBitmap(game.getBitmaps().getCard(this), x, y, null);
        } else {
            // Face-down cards all share one back bitmap.
            canvas.drawBitmap(game.getBitmaps().getCardBack(), x, y, null);
        }
    }

    public void drawForHint(Canvas canvas) {
        draw(canvas);
        int border = game.getSizeManager().getHintBorder();
        // The border bitmap is drawn offset up and left by the border size so that it surrounds
        // the card.
        canvas.drawBitmap(game.getBitmaps().getHintBorder(), x - border, y
                - border, null);
    }

    public void draw(Canvas canvas, float newX, float newY) {
        // Moves the card before drawing, so the new position persists after this call.
        setPosition(newX, newY);
        draw(canvas);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointF getPosition() {
        // Returns a fresh PointF on each call, so callers can change it without moving the card.
        return new PointF(x, y);
    }

}
