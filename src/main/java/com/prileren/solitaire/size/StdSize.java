/*
 * Integer layout constants measured against a 480 by 800 reference screen: card size, the vertical
 * steps between stacked cards, icon and font metrics, and bar heights, with a second set of fields
 * carrying the "_l" suffix.
 */
package com.prileren.solitaire.size;

public class StdSize {
    public static final int screenWidth = 480;
    public static final int screenHeight = 800;

    public static final int cardWidth = 66;
    public static final int cardHeight = 98;
    public static final int hiddenSpacing = 8;
    /**
     * Lower bound next to visibleSpacing below it, so a visible step may shrink from 30 to no less
     * than 27 in this table.
     */
    public static final int minVisibleSpacing = 27;
    public static final int visibleSpacing = 30;
    public static final int stackSpacingRatio = 30;
    public static final int iconMargin = 12;
    public static final int iconTouchExtra = 12;
    /**
     * Arrays are not final, unlike the scalar fields; each has five entries, matched by position
     * between the plain and "_l" versions.
     */
    public static int[] iconWidth = {40, 47, 88, 70, 54};
    public static int[] iconWidth_l = {73, 94, 144, 116, 93};
    public static final int iconSpacing = 30;

    public static final int fontHeight = 24;
    public static final int fontSpacing = -2;
    public static final int fontPreferredWidth = 14;
    /**
     * Eighteen entries; the last four are several times wider than the others.
     */
    public static int[] fontWidth = {15, 9, 13, 13, 14, 13, 13, 13, 13, 14, 7, 10, 12, 16, 75, 63, 62, 74};

    public static final int stateHeight = 48;
    public static final int fontY = 12;
    public static final int toolbarHeight = 72;

    public static final int stateHeight_l = 30;
    public static final int iconMargin_l = 12;
    public static final int iconTouchExtra_l = 3;
    public static final int iconSpacing_l = 12;
    public static final int fontY_l = 3;
    public static final int toolbarHeight_l = 48;
}
