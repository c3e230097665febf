/*
 * Text formatting for the elapsed-time clock and the Vegas-style dollar score.
 */
package com.prileren.solitaire.util;

public class FormatUtils {
    public static String time(int sec) {
        int minute = sec / 60;
        int second = sec % 60;

        // Pads seconds to two digits: 125 becomes "2:05". Minutes are not wrapped into hours.
        return minute + ":" + (second < 10 ? "0" : "") + second;
    }

    public static String vegasScore(int score) {
        if (score >= 0) {
            return "$" + score;
        } else {
            // Sign goes before the dollar mark: -15 becomes "-$15".
            return "-$" + (-score);
        }
    }
}
