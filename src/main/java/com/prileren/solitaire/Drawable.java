/*
 * Contract for objects that draw themselves onto a Canvas.
 */
package com.prileren.solitaire;

import android.graphics.Canvas;

public interface Drawable {
    void draw(Canvas canvas);
}
