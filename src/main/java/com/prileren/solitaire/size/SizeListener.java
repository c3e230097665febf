/*
 * Receives the new screen width and height whenever the display size changes.
 */
package com.prileren.solitaire.size;

public interface SizeListener {
	public void sizeChanged(int screenWidth, int screenHeight);
}
