/*
 * Tracks a dragged card group between start and release: start records the pointer and its offset
 * from the group, move repositions the group only once the pointer has left a small radius around
 * the start, and release ends the drag and turns the stored time into its length. isFling combines
 * that length with the last four pointer steps, so it gives a meaningful answer only after
 * release.
 */
package com.prileren.solitaire.game;

import android.graphics.Canvas;

import com.prileren.solitaire.Drawable;

public class MoveGroup implements Drawable
{
    private CardGroup group;

    private float dist2;
    private float lastX;
    private float lastY;

    private float startX;
    private float startY;
    private float offsetX;
    private float offsetY;

    private boolean moved;
    private boolean newMoved;

    private long time;

    private Speed speed;

    public MoveGroup()
    {
        this(1.0f);
    }

    public MoveGroup(float density)
    {
        // Squared threshold compared against squared distance, so no square root is needed: the
        // pointer must travel 10 * density pixels, 20 pixels at density 2.
        dist2 = 100.0f * density * density;
        speed = new Speed(density);
    }

    public boolean isMoving()
    {
        return group != null;
    }

    public CardGroup getGroup()
    {
        return group;
    }

    public void start(CardGroup group, float x, float y)
    {
        this.group = group;
        lastX = startX = x;
        lastY = startY = y;

        // The grab offset keeps the group under the same point of the finger while it is dragged.
        offsetX = startX - group.getX();
        offsetY = startY - group.getY();

        moved = false;
        newMoved = false;

        time = System.currentTimeMillis();
    }

    private void checkMoved(float x, float y)
    {
        float distX = x - startX;
        float distY = y - startY;
        float len2 = distX * distX + distY * distY;
        if(len2 >= dist2)
            moved = true;
    }

    /**
     * newMoved is true only for the one call where the threshold is first crossed, and the group
     * stays put until then; speed samples are taken on every call, even before the threshold.
     */
    public void move(float x, float y)
    {
        if(!moved)
        {
            checkMoved(x, y);
            if(moved)
                newMoved = true;
        }
        else
        {
            newMoved = false;
        }

        if(moved)
        {
            group.setPosition(x - offsetX, y - offsetY);
        }

        speed.addSpeed(x - lastX, y - lastY);

        lastX = x;
        lastY = y;
    }

    public boolean newMoved()
    {
        return newMoved;
    }

    public void release()
    {
        group = null;
        // From here on time holds the drag length in milliseconds instead of the start timestamp.
        time = System.currentTimeMillis() - time;

    }

    /**
     * Ring buffer of the last four squared pointer steps; a step counts as fast above 20 * density
     * pixels.
     */
    private static class Speed
    {
        private static final int SPEED_COUNT = 4;
        private float dist2;
        private int mIdx;
        private float[] mSpeed = new float[SPEED_COUNT];

        public Speed(float density)
        {
            dist2 = 400.0f * density * density;
        }

        public void reset()
        {
            mIdx = 0;
            for(int i = 0; i < SPEED_COUNT; i++)
            {
                mSpeed[i] = 0.0f;
            }
        }

        public void addSpeed(float x, float y)
        {
            mSpeed[mIdx] = x * x + y * y;
            mIdx = (mIdx + 1) % SPEED_COUNT;
        }

        public boolean isFast()
        {
            for(int i = 0; i < SPEED_COUNT; i++)
                if(mSpeed[i] > dist2)
                    return true;

            return false;
        }
    }

    /**
     * A fling is a drag shorter than 200 ms with at least one recent step past the speed
     * threshold; before release time still holds a timestamp, so this returns false.
     */
    public boolean isFling()
    {
        return time < 200 && speed.isFast();
    }

    /**
     * Clears the speed samples; start does not, so steps from an earlier drag remain until this is
     * called.
     */
    public void reset()
    {
        speed.reset();
    }

    public void draw(Canvas canvas)
    {
        if(group != null)
            group.draw(canvas);
    }
}
