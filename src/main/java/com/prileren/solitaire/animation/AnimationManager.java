/*
 * Keeps the list of running card animations and drives them from wall-clock time. animate replaces
 * any animation a card already has, then either starts a new one or places the card directly;
 * update turns elapsed milliseconds into 20 ms frames; draw paints the unfinished ones. The list
 * is guarded by synchronizing on itself for add, remove, frame steps, finish and draw.
 */
package com.prileren.solitaire.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.game.Card;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AnimationManager implements Drawable {

    /**
     * -1 marks that update has not run yet, so the first call adds no elapsed time.
     */
    private long lastStamp = -1;
    private long delta = 0;
    private List<Animation> animations;

    public AnimationManager() {
        animations = new LinkedList<Animation>();
    }

    public void animate(Card card, PointF toPos, int type) {
        // Any earlier animation is dropped first, so a card is never moved by two at once. An
        // unknown type such as NONE leaves anime null, and the card jumps to toPos and is
        // attached.
        Animation cardAnime = card.getAnimation();
        if (cardAnime != null) {
            remove(cardAnime);
            card.setAnimation(null);
        }
        Animation anime = null;
        switch (type) {
        case Animation.LINEAR:
            anime = linear(card, toPos);
            break;
        case Animation.HINT:
            anime = hint(card, toPos);
            break;
        default:
        }
        if (anime != null) {
            card.detach();
            card.setAnimation(anime);
            add(anime);
        } else {
            card.setPosition(toPos);
            card.attach();
        }
    }

    public void stopAnimation(Card card) {
        Animation anime = card.getAnimation();
        if (anime != null
                && !anime.isFinished()) {
            remove(anime);
            card.setAnimation(null);
        }
    }

    private Animation linear(Card card, PointF toPos) {
        return new LinearAnimation(card, card.getPosition(), toPos);
    }

    public Animation hint(Card card, PointF toPos) {
        return new HintAnimation(card, card.getPosition(), toPos);
    }

    private void add(Animation anime) {
        synchronized (animations) {
            animations.add(anime);
        }
    }

    private void remove(Animation anime) {
        synchronized (animations) {
            animations.remove(anime);
        }
    }

    public void nextFrame() {
        synchronized (animations) {
            Iterator<Animation> iter = animations.iterator();
            while (iter.hasNext()) {
                Animation ani = iter.next();
                ani.nextFrame();
                if (ani.isFinished()) {
                    iter.remove();
                }
            }
        }
    }

    public void update() {
        // Example: 45 ms since the last call plus 0 stored gives two frames and leaves 5 ms; when
        // no animations are left the loop stops, and the modulo keeps the remainder below 20.
        long currentStamp = System.currentTimeMillis();
        if (lastStamp != -1) {
            delta += currentStamp - lastStamp;
        }
        lastStamp = currentStamp;
        // one frame every 20 ms
        while (delta >= 20 && !hasFinished()) {
            nextFrame();
            delta -= 20;
        }

        delta %= 20;
    }

    public void finish() {

        // Jumps every running card to its target at once, then empties the list.
        synchronized (animations) {
            for (Animation animation : animations) {
                animation.finish();
            }
            animations.clear();
        }
    }

    public boolean hasFinished() {
        return animations.isEmpty();
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (animations) {
            for (Animation anime : animations) {
                if (!anime.isFinished()) {
                    anime.draw(canvas);
                }
            }
        }
    }

}
