/*
 * Integer division rounding to nearest or up; 7 by 2 gives 4 both ways.
 */
package com.prileren.solitaire.util;

public class MathUtils {
    public static int divideAndRound(int a, int b) {
        return (a + b / 2) / b;
    }

    public static int divideAndCeil(int a, int b) {
        return (a + b - 1) / b;
    }
}
