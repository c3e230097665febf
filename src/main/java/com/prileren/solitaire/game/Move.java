/*
 * Holds one move between two stacks given by index into the game's stacks array, with the number
 * of cards moved; the chained constructors set the optional flip and continuous flags, which
 * otherwise stay false.
 */
package com.prileren.solitaire.game;

public class Move
{
    public int from;
    public int to;
    public int count;
    public boolean flip;
    public boolean continuous;

    public Move(int from, int to, int count)
    {
        this.from = from;
        this.to = to;
        this.count = count;
    }

    public Move(int from, int to, int count, boolean flip)
    {
        this(from, to, count);
        this.flip = flip;
    }

    public Move(int from, int to, int count, boolean flip, boolean continuous)
    {
        this(from, to, count, flip);
        this.continuous = continuous;
    }
}
