/*
 * Moves a single card from a start point to a target point one frame at a time. Subclasses advance
 * the card in nextFrame and call finish, which snaps the card to the target and reattaches it.
 */
package com.prileren.solitaire.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.game.Card;

public abstract class Animation implements Drawable {

    public static final int NONE = 0;
    public static final int LINEAR = 1;
    public static final int HINT = 2;

    protected Card card;
    protected float fromX;
    protected float fromY;
    protected float toX;
    protected float toY;
    protected boolean finished;

    public Animation(Card card, PointF from, PointF to) {
        this.card = card;
        fromX = from.x;
        fromY = from.y;
        toX = to.x;
        toY = to.y;
    }

    public abstract void nextFrame();

    public void finish() {
        // The flag is set before attach so that attach's stopAnimation call sees a finished
        // animation and leaves the list alone; otherwise it would remove it from the list while
        // nextFrame is iterating.
        finished = true;
        card.setPosition(toX, toY);
        card.attach();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void draw(Canvas canvas) {
        card.draw(canvas);
    }

}
