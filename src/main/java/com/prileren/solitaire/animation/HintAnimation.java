/*
 * Hint move for a card. It waits 10 frames, slides to the target in 20 equal steps, holds there
 * while postDelay counts past 25, and then finishes; it is drawn with the hint border throughout.
 */
package com.prileren.solitaire.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.game.Card;

public class HintAnimation extends Animation {

    private static final int FRAMES = 20;
    private static final int PRE_DELAYS = 10;
    private static final int POST_DELAYS = 25;

    private float distX;
    private float distY;
    private int preDelay;
    private int frame;
    private int postDelay;

    public HintAnimation(Card card, PointF from, PointF to) {
        super(card, from, to);
        // Per-frame step; for example, a move from x=0 to x=100 goes 5 units per frame.
        distX = (toX - fromX) / FRAMES;
        distY = (toY - fromY) / FRAMES;
        preDelay = 0;
        frame = 0;
        postDelay = 0;
    }

    @Override
    public void nextFrame() {
        if (preDelay < PRE_DELAYS) {
            preDelay++;
        } else if (frame < FRAMES) {
            frame++;
            card.setPosition(fromX + distX * frame, fromY + distY * frame);
        } else {
            postDelay++;
            // The check is strict, so finish happens on the 26th frame after the slide ends.
            if (postDelay > POST_DELAYS) {
                finish();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        card.drawForHint(canvas);
    }

}
