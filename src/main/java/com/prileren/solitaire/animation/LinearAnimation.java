/*
 * Slides a card to its target in 10 equal steps, one per frame. It finishes on the eleventh frame,
 * which snaps the card onto the target.
 */
package com.prileren.solitaire.animation;

import android.graphics.PointF;

import com.prileren.solitaire.game.Card;

public class LinearAnimation extends Animation {

    private static final int FRAMES = 10;

    private int frame;

    private float distX;

    private float distY;

    public LinearAnimation(Card card, PointF from, PointF to) {
        super(card, from, to);
        frame = 0;
        // For example, a move from 0 to 50 goes 5 units a frame.
        distX = (toX - fromX) / FRAMES;
        distY = (toY - fromY) / FRAMES;
    }

    @Override
    public void nextFrame() {
        frame++;
        if (frame > FRAMES) {
            finish();
        } else {
            card.setPosition(fromX + distX * frame, fromY + distY * frame);
        }
    }

}
