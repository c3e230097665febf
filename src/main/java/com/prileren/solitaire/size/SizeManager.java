/*
 * Derives every pixel size of the table layout from the screen size, scaling StdSize reference
 * values by widthScale. Construction and each sizeChanged call recompute font, toolbar, card,
 * spacing and hint-border values in that order, because card layout reads stateHeight and
 * toolbarHeight and the later steps read cardWidth and cardHeight. Subclasses chosen by create
 * supply the game-specific card sizing and pile positions.
 */
package com.prileren.solitaire.size;

import com.prileren.solitaire.Bitmaps;
import com.prileren.solitaire.game.FreecellGame;
import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.game.SolitaireGame;
import com.prileren.solitaire.game.SpiderGame;
import com.prileren.solitaire.util.MathUtils;

public abstract class SizeManager implements SizeListener {
	protected Game game;

	/**
	 * Returns null for other game types; game is assigned only after the constructor has already
	 * run the first layout, so recalcCard cannot rely on it then.
	 */
	public static SizeManager create(Game game) {
		SizeManager sm = null;
		if (game instanceof SolitaireGame)
			sm = new SolitaireSizeManager();
		else if (game instanceof FreecellGame)
			sm = new FreecellSizeManager();
		else if (game instanceof SpiderGame)
			sm = new SpiderSizeManager();
		if (sm != null)
			sm.game = game;
		return sm;
	}

	protected int screenWidth;
	protected int screenHeight;

	protected float widthScale;

	protected SizeManager() {
		sizeChanged(StdSize.screenWidth, StdSize.screenHeight);
	}

	@Override
	public void sizeChanged(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Scale compares the shorter side (width in portrait, height in landscape) with
		// StdSize.screenWidth, so rotating the device keeps the same scale.
		widthScale = (float) (portrait() ? screenWidth : screenHeight) / StdSize.screenWidth;
		recalcFont();
		recalcToolbar();
		recalcCard();
		recalcSpacing();
		recalcHintBorder();
	}

	private int scaleByWidth0(int length) {
		return Math.round(length * widthScale);
	}

	protected final int scaleByWidth(int length) {
		if (widthScale != 1) {
			length = scaleByWidth0(length);
		}
		return length;
	}

	/**
	 * At scale 1 the argument array itself is returned; otherwise each element is scaled and
	 * rounded into a new array.
	 */
	protected final int[] scaleByWidth(int[] array) {
		if (widthScale != 1) {
			int len = array.length;
			int[] buf = new int[len];
			while (--len >= 0) {
				buf[len] = scaleByWidth0(array[len]);
			}
			return buf;
		}
		return array;
	}

	// MAIN //

	public final boolean portrait() {
		// A square screen counts as portrait.
		return screenWidth <= screenHeight;
	}

	public final boolean landscape() {
		return screenWidth > screenHeight;
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	// CARD //

	protected int cardWidth, cardHeight;

	protected int stateHeight;
	protected int spacing;
	protected int margin;

	/**
	 * Default sizing only scales the standard card; the subclasses here override it to fit their
	 * columns.
	 */
	protected void recalcCard() {
		cardWidth = scaleByWidth(StdSize.cardWidth);
		cardHeight = scaleByWidth(StdSize.cardHeight);
	}

	/**
	 * Keeps the standard card aspect ratio: height from width here, width from height in
	 * calculatedCardWidth.
	 */
	protected final int calculatedCardHeight() {
		return MathUtils.divideAndRound(cardWidth * StdSize.cardHeight, StdSize.cardWidth);
	}

	protected final int calculatedCardWidth() {
		return MathUtils.divideAndRound(cardHeight * StdSize.cardWidth, StdSize.cardHeight);
	}

	protected final void autoCalcCard(int c) {
		// Splits the width into c equal columns with a gap of about a 31st of a column; for
		// example 720 px and 7 columns give 102-px columns, and the 6-px remainder plus one gap is
		// halved into the left margin.
		int stackWidth = screenWidth / c;
		spacing = MathUtils.divideAndRound(stackWidth, 31);
		cardWidth = stackWidth - spacing;
		margin = (screenWidth % c + spacing) / 2;
		cardHeight = calculatedCardHeight();
	}

	protected final int columnX(int c) {
		return margin + c * (cardWidth + spacing);
	}

	public final int getCardWidth() {
		return cardWidth;
	}

	public final int getCardHeight() {
		return cardHeight;
	}

	public int getStackMaxHeight(int stack) {
		// Piles may extend down to one pixel above the toolbar.
		return getToolbarY() - 1 - getStackY(stack);
	}

	public abstract int getStackX(int stack);

	public abstract int getStackY(int stack);

	// SPACING

	protected int hiddenSpacing, visibleSpacing;

	protected void recalcSpacing() {
		// Fan offsets keep the StdSize proportion to card height, and face-up offsets never drop
		// below the scaled minimum.
		hiddenSpacing = MathUtils.divideAndCeil(cardHeight * StdSize.hiddenSpacing, StdSize.cardHeight);
		visibleSpacing = Math.max(MathUtils.divideAndCeil(cardHeight * StdSize.visibleSpacing, StdSize.cardHeight),
				scaleByWidth(StdSize.minVisibleSpacing));
	}

	public final int getCardHiddenSpacing() {
		return hiddenSpacing;
	}

	public final int getCardVisibleSpacing() {
		return visibleSpacing;
	}

	// BORDER //

	private int hintBorder;

	protected final void recalcHintBorder() {
		// The hint border is about a 24th of the card width.
		hintBorder = MathUtils.divideAndRound(cardWidth, 24);
	}

	public final int getHintBorder() {
		return hintBorder;
	}

	// FONT SIZE //

	protected int fontHeight, fontY;
	protected int fontSpacing;
	protected int fontPreferredWidth;
	protected int[] fontWidth;

	protected final void recalcFont() {
		fontHeight = scaleByWidth(StdSize.fontHeight);
		fontWidth = scaleByWidth(StdSize.fontWidth);
		fontPreferredWidth = scaleByWidth(StdSize.fontPreferredWidth);
		fontSpacing = scaleByWidth(StdSize.fontSpacing);
		// stateHeight is set here, before recalcCard, which places rows below it.
		if (portrait()) {
			fontY = scaleByWidth(StdSize.fontY);
			stateHeight = scaleByWidth(StdSize.stateHeight);
		} else {
			fontY = scaleByWidth(StdSize.fontY_l);
			stateHeight = scaleByWidth(StdSize.stateHeight_l);
		}
	}

	public final int getFontHeight() {
		return fontHeight;
	}

	public final int getFontWidthByIndex(int i) {
		return fontWidth[i];
	}

	/**
	 * Digits index fontWidth 0-9 and four symbols use their Bitmaps slots; any other character is
	 * 0 wide.
	 */
	public final int getFontWidth(char c) {
		final int width;
		switch (c) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			width = fontWidth[c - '0'];
			break;
		case ':':
			width = fontWidth[Bitmaps.FONT_COLON];
			break;
		case '#':
			width = fontWidth[Bitmaps.FONT_HASH];
			break;
		case '-':
			width = fontWidth[Bitmaps.FONT_MINUS];
			break;
		case '$':
			width = fontWidth[Bitmaps.FONT_DOLLAR];
			break;
		default:
			width = 0;
		}
		return width;
	}

	public final int getFontWidth_Moves() {
		return fontWidth[Bitmaps.FONT_STRING_MOVES];
	}

	public final int getFontWidth_Score() {
		return fontWidth[Bitmaps.FONT_STRING_SCORE];
	}

	public final int getFontWidth_Time() {
		return fontWidth[Bitmaps.FONT_STRING_TIME];
	}

	public final int getFontWidth_Game() {
		return fontWidth[Bitmaps.FONT_STRING_GAME];
	}

	public final int calcFontWidth(String str) {
		final int len = str.length();
		// An estimate, not glyph-exact: each character counts fontPreferredWidth with fontSpacing
		// between, so 3 characters take 3 widths and 2 gaps; an empty string yields -fontSpacing.
		return len * fontPreferredWidth + (len - 1) * fontSpacing;
	}

	public final int getFontSpacing() {
		return fontSpacing;
	}

	public final int getFontY() {
		return fontY;
	}

	// TOOLBAR //

	protected int toolbarHeight;
	protected int iconSpacing, iconMargin, iconTouchExtra;
	protected int[] iconWidth;

	protected final void recalcToolbar() {
		// Portrait and landscape use separate StdSize toolbar constants, all scaled the same way.
		if (portrait()) {
			toolbarHeight = scaleByWidth(StdSize.toolbarHeight);
			iconWidth = scaleByWidth(StdSize.iconWidth);
			iconSpacing = scaleByWidth(StdSize.iconSpacing);
			iconMargin = scaleByWidth(StdSize.iconMargin);
			iconTouchExtra = scaleByWidth(StdSize.iconTouchExtra);
		} else {
			toolbarHeight = scaleByWidth(StdSize.toolbarHeight_l);
			iconWidth = scaleByWidth(StdSize.iconWidth_l);
			iconSpacing = scaleByWidth(StdSize.iconSpacing_l);
			iconMargin = scaleByWidth(StdSize.iconMargin_l);
			iconTouchExtra = scaleByWidth(StdSize.iconTouchExtra_l);
		}
	}

	public final int getToolbarX() {
		return 0;
	}

	public final int getToolbarY() {
		// The toolbar spans the full width along the bottom edge, and icons are as tall as it.
		return screenHeight - toolbarHeight;
	}

	public final int getToolbarWidth() {
		return screenWidth;
	}

	public final int getToolbarHeight() {
		return toolbarHeight;
	}

	public final int getIconWidth(int id) {
		return iconWidth[id];
	}

	public final int getIconHeight() {
		return toolbarHeight;
	}

	public final int getIconMargin() {
		return iconMargin;
	}

	public final int getIconSpacing() {
		return iconSpacing;
	}

	public final int getIconTouchExtra() {
		return iconTouchExtra;
	}
}
