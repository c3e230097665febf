/*
 * Draws a toolbar strip of five icons and turns touches on it into game actions. setSize computes
 * each icon's left offset: three icons are packed from the left margin and two from the right
 * edge. onDown, onMove and onUp track which icon was pressed and whether the finger is still over
 * it. An action runs only when the touch is released over the same icon it went down on. draw
 * shifts a held icon by 2 pixels, and the auto-complete icon stays hidden and untouchable until
 * setAutoCompletable(true).
 */
package com.prileren.solitaire;

import android.graphics.Canvas;

import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.size.SizeManager;

public class Toolbar implements Drawable {

	// hint, undo, auto-complete, options, menu
	protected static int[] icons = {
		Bitmaps.ICON_HINT,
		Bitmaps.ICON_UNDO,
		Bitmaps.ICON_COMPLETE,
		Bitmaps.ICON_SETTINGS,
		Bitmaps.ICON_GAME
	};

	protected Game game;
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	protected boolean autoCompletable = false;

	/**
	 * Left offset of each icon relative to the toolbar's x, indexed like icons. It is only valid
	 * after setSize has run.
	 */
	protected int[] iconX;

	/**
	 * Holds a Bitmaps icon constant rather than an array index, or -1 while no press is active.
	 * The switch in onUp relies on this.
	 */
	protected int downIcon;
	protected boolean inDownIcon;

	public Toolbar(Game game) {
		this.game = game;
		this.iconX = new int[icons.length];
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
		recalcIconX();
	}

	protected void recalcIconX() {
		SizeManager sizeManager = game.getSizeManager();
		int margin = sizeManager.getIconMargin();
		int spacing = sizeManager.getIconSpacing();
		iconX[0] = margin;
		iconX[1] = iconX[0] + sizeManager.getIconWidth(icons[0]) + spacing;
		iconX[2] = iconX[1] + sizeManager.getIconWidth(icons[1]) + spacing;
		// The last two icons are laid out right to left from the toolbar width, so they stay
		// right-aligned whatever the width is.
		iconX[4] = w - margin - sizeManager.getIconWidth(icons[4]);
		iconX[3] = iconX[4] - spacing - sizeManager.getIconWidth(icons[3]);
	}

	public boolean onDown(float x, float y) {
		downIcon = iconAt(x, y);
		inDownIcon = downIcon != -1;
		return downIcon != -1;
	}

	public boolean onMove(float x, float y) {
		if (downIcon != -1) {
			inDownIcon = iconAt(x, y) == downIcon;
			return true;
		} else {
			return false;
		}
	}

	public boolean onUp(float x, float y) {
		if (downIcon != -1) {
			boolean result = false;

			if (iconAt(x, y) == downIcon) {
				game.getSounds().playButtonSound();
				switch (downIcon) {
				case Bitmaps.ICON_HINT:
					game.hint();
					break;

				case Bitmaps.ICON_UNDO:
					game.undo();
					break;

				case Bitmaps.ICON_COMPLETE:
					game.autoComplete();
					break;

				case Bitmaps.ICON_SETTINGS:
					Preferences.show(game.getContext(), game.getType());
					break;

				case Bitmaps.ICON_GAME:
					game.openGameMenu();
					break;
				}
				result = true;
			}

			// Clearing the press here makes later moves and releases return false until the next
			// down, and stops draw showing the icon as pressed.
			downIcon = -1;
			return result;
		} else {
			return false;
		}
	}


	private int iconAt(float x, float y) {
		// Touches outside the toolbar's vertical band never hit an icon, whatever their x.
		if ((int) y < this.y || (int) y >= this.y + h) {
			return -1;
		}
		int dx = (int) x - this.x;
		SizeManager sizeManager = game.getSizeManager();
		int extra = sizeManager.getIconTouchExtra();
		for (int i = 0; i < icons.length; i++) {
			// Each hit area is widened by extra on both sides. The first icon that matches wins,
			// so where two widened areas overlap the left icon is chosen. A match on a hidden icon
			// returns -1 rather than trying the next one.
			if (dx >= iconX[i] - extra && dx < iconX[i] + sizeManager.getIconWidth(icons[i]) + extra) {
				if (visible(icons[i])) {
					return icons[i];
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	// the auto-complete icon is shown only when auto-completion is possible
	private boolean visible(int icon) {
		return icon != Bitmaps.ICON_COMPLETE || autoCompletable;
	}

	public void setAutoCompletable(boolean b) {
		autoCompletable = b;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmaps bitmaps = game.getBitmaps();
		canvas.drawBitmap(bitmaps.getToolbar(), x, y, null);

		for (int i = 0; i < icons.length; i++) {
			if (visible(icons[i])) {
				int iconX = this.x + this.iconX[i];
				int iconY = y;
				// The icon looks pressed only while the finger is still over the icon it went down
				// on. Sliding off restores its normal position.
				if (icons[i] == downIcon && inDownIcon) {
					iconX += 2;
					iconY += 2;
				}
				canvas.drawBitmap(bitmaps.getIcon(icons[i]), iconX, iconY, null);
			}
		}
	}
}
