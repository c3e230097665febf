/*
 * Builds and holds every bitmap the game draws, each scaled to the sizes the SizeManager reports.
 * Each card face is built at a fixed 97x143 source size from layered parts (background, picture,
 * border, suit marks and rank glyph) and then scaled once to the card size. sizeChanged runs load,
 * which reloads only the groups whose target size differs from the last load: background, cards
 * and stacks, font glyphs, then toolbar and icons. setSizeManager must be called before the first
 * size change, because every load step reads sizes from it. Preference changes reload the
 * background or card back on their own.
 */
package com.prileren.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prileren.solitaire.game.Card;
import com.prileren.solitaire.size.SizeListener;
import com.prileren.solitaire.size.SizeManager;

import java.lang.ref.SoftReference;

public class Bitmaps implements SharedPreferences.OnSharedPreferenceChangeListener, SizeListener {

    private static final String TAG = "Bitmaps";

    // source size of a card face before scaling
    private static final int CARD_W = 97;
    private static final int CARD_H = 143;

    /**
     * Each group below is a rectangle in the 97x143 source card, where that layer is drawn; the
     * face picture spans y 44 to 143, so it ends at the card's bottom edge.
     */
    private static final int CARD_IMG_X = 0;
    private static final int CARD_IMG_Y = 44;
    private static final int CARD_IMG_W = 97;
    private static final int CARD_IMG_H = 99;

    /**
     * The rank glyph covers x 3 to 51 and y 6 to 46, the top-left corner.
     */
    private static final int CARD_NUM_X = 3;
    private static final int CARD_NUM_Y = 6;
    private static final int CARD_NUM_W = 48;
    private static final int CARD_NUM_H = 40;

    /**
     * The small suit mark sits below the rank glyph, from y 43 to 77.
     */
    private static final int SMALL_SUIT_X = 4;
    private static final int SMALL_SUIT_Y = 43;
    private static final int SMALL_SUIT_W = 28;
    private static final int SMALL_SUIT_H = 34;

    /**
     * The large suit mark covers x 60 to 92, the top-right corner.
     */
    private static final int LARGE_SUIT_X = 60;
    private static final int LARGE_SUIT_Y = 4;
    private static final int LARGE_SUIT_W = 32;
    private static final int LARGE_SUIT_H = 38;

    /**
     * Indexed by Options.background when the background is loaded.
     */
    private static int[] bg_ids = new int[] {
        R.drawable.bg1,
        R.drawable.bg2,
        R.drawable.bg3,
        R.drawable.bg4
    };

    /**
     * Indexed by rank position j in loadCardsAndStacks, from ace at 0 to king at 12; card_red_ids
     * follows the same order.
     */
    private static int[] card_black_ids = new int[] {
        R.drawable.card_black_a,
        R.drawable.card_black_2,
        R.drawable.card_black_3,
        R.drawable.card_black_4,
        R.drawable.card_black_5,
        R.drawable.card_black_6,
        R.drawable.card_black_7,
        R.drawable.card_black_8,
        R.drawable.card_black_9,
        R.drawable.card_black_10,
        R.drawable.card_black_j,
        R.drawable.card_black_q,
        R.drawable.card_black_k
    };

    private static int[] card_red_ids = new int[] {
        R.drawable.card_red_a,
        R.drawable.card_red_2,
        R.drawable.card_red_3,
        R.drawable.card_red_4,
        R.drawable.card_red_5,
        R.drawable.card_red_6,
        R.drawable.card_red_7,
        R.drawable.card_red_8,
        R.drawable.card_red_9,
        R.drawable.card_red_10,
        R.drawable.card_red_j,
        R.drawable.card_red_q,
        R.drawable.card_red_k
    };

    /**
     * Indexed by the same suit index as the cards array, so this order has to match the suit
     * numbering used by Card.
     */
    private static int[] small_suit_ids = new int[] {
        R.drawable.small_spades,
        R.drawable.small_hearts,
        R.drawable.small_clubs,
        R.drawable.small_diamonds
    };

    private static int[] large_suit_ids = new int[] {
        R.drawable.large_spades,
        R.drawable.large_hearts,
        R.drawable.large_clubs,
        R.drawable.large_diamonds
    };

    /**
     * Column 0 is the picture shared by ace through ten; columns 1 to 3 are jack, queen and king,
     * chosen by j - 9 (j = 10 gives 1, j = 12 gives 3).
     */
    private static int[][] card_img_ids = new int[][] {
        {R.drawable.card_img_spades, R.drawable.card_img_spades_j, R.drawable.card_img_spades_q, R.drawable.card_img_spades_k},
        {R.drawable.card_img_hearts, R.drawable.card_img_hearts_j, R.drawable.card_img_hearts_q, R.drawable.card_img_hearts_k},
        {R.drawable.card_img_clubs, R.drawable.card_img_clubs_j, R.drawable.card_img_clubs_q, R.drawable.card_img_clubs_k},
        {R.drawable.card_img_diamonds, R.drawable.card_img_diamonds_j, R.drawable.card_img_diamonds_q, R.drawable.card_img_diamonds_k}
    };

    private static int[] card_back_ids = new int[] {
        R.drawable.card_back1,
        R.drawable.card_back2,
        R.drawable.card_back3,
        R.drawable.card_back4
    };

    private static int[] spider_ids = new int[] {
        R.drawable.spider_spades,
        R.drawable.spider_hearts,
        R.drawable.spider_clubs,
        R.drawable.spider_diamonds
    };

    /**
     * Digits sit at 0 to 9 so getFont can index with c - '0'; the later positions must match the
     * FONT_ constants.
     */
    private static int[] font_ids = new int[] {
        R.drawable.font_0,
        R.drawable.font_1,
        R.drawable.font_2,
        R.drawable.font_3,
        R.drawable.font_4,
        R.drawable.font_5,
        R.drawable.font_6,
        R.drawable.font_7,
        R.drawable.font_8,
        R.drawable.font_9,
        R.drawable.font_colon,
        R.drawable.font_minus,
        R.drawable.font_dollar,
        R.drawable.font_hash,
        R.drawable.font_moves,
        R.drawable.font_score,
        R.drawable.font_time,
        R.drawable.font_game
    };

    private static int[] icon_ids = new int[] {
        R.drawable.icon_hint,
        R.drawable.icon_undo,
        R.drawable.icon_complete,
        R.drawable.icon_settings,
        R.drawable.icon_game
    };

    // indexes into fonts and icons below

    public final static int FONT_COLON = 10;
    public final static int FONT_MINUS = 11;
    public final static int FONT_DOLLAR = 12;
    public final static int FONT_HASH = 13;

    /**
     * Whole-word labels rather than single characters, so getFont never returns them; each has its
     * own getter.
     */
    public final static int FONT_STRING_MOVES = 14;
    public final static int FONT_STRING_SCORE = 15;
    public final static int FONT_STRING_TIME = 16;
    public final static int FONT_STRING_GAME = 17;

    /**
     * Positions in icon_ids and icons, passed to getIcon.
     */
    public final static int ICON_HINT = 0;
    public final static int ICON_UNDO = 1;
    public final static int ICON_COMPLETE = 2;
    public final static int ICON_SETTINGS = 3;
    public final static int ICON_GAME = 4;

    // variables

    private Context context;
    private SizeManager sm;
    /**
     * Soft reference to the background from the previous load, which the GC may clear when memory
     * is short.
     */
    private SoftReference<Bitmap> lastBgRef;
    private Bitmap bg;
    /**
     * Screen size of the last background load; starting at 0, the first load with a nonzero screen
     * size always decodes.
     */
    private int _screenW;
    private int _screenH;

    /**
     * Indexed [suit][rank - 1]; replaced as a whole array after a rebuild.
     */
    private Bitmap[][] cards = new Bitmap[Card.SUITS][Card.RANKS];
    private Bitmap stack;
    private Bitmap foundation;
    private Bitmap deck;
    private Bitmap deck_no;
    private Bitmap card_back;
    private Bitmap[] spiders = new Bitmap[Card.SUITS];
    private Bitmap hint_border;
    /**
     * Card size of the last build, compared in loadCardsAndStacks to skip unchanged sizes.
     */
    private int _cardW;
    private int _cardH;

    private Bitmap[] fonts = new Bitmap[font_ids.length];
    /**
     * Only the font height is compared, so glyphs are rebuilt whenever it differs from the last
     * load.
     */
    private int _fontH;

    private Bitmap[] icons = new Bitmap[icon_ids.length];
    private Bitmap toolbar;
    /**
     * Only the toolbar height is compared before rebuilding the toolbar and icons.
     */
    private int _toolbarH;

    /**
     * Registers with Options for preference changes; the SizeManager is not set here and must be
     * supplied through setSizeManager before loading.
     */
    public Bitmaps(Context context) {
        this.context = context;

        Options.addListener(this);
    }

    public void recycle() {
        // Undoes the registration made in the constructor.
        Options.removeListener(this);
    }

    public SizeManager getSizeManager() {
        return sm;
    }

    public void setSizeManager(SizeManager sm) {
        this.sm = sm;
    }

    /**
     * The width and height arguments are not used; every load step reads its sizes from sm
     * instead.
     */
    @Override
    public void sizeChanged(int width, int height) {
        load();
    }

    /**
     * Any Throwable from a load step, including an OutOfMemoryError that survived the retry in
     * createBitmap, ends the process with exit code 1.
     */
    private void load() {
        try {
            Log.i(TAG, "loading...");
            Log.d(TAG, "loadBackground");
            loadBackground();
            Log.d(TAG, "loadCardsAndStacks");
            loadCardsAndStacks();
            Log.d(TAG, "loadFonts");
            loadFonts();
            Log.d(TAG, "loadToolbar");
            loadToolbar();

            System.gc();
            Log.i(TAG, "loaded!");
        } catch (Throwable e) {
            Log.w(TAG, "load failed, exit...", e);
            System.exit(1);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys trigger work; other keys are ignored, and the card back is rebuilt
        // at the current card size.
        if ("background".equals(key)) {
            backgroundChanged();
        } else if ("card_back".equals(key)) {
            loadCardBackUnchecked();
        }
    }

    /**
     * On OutOfMemoryError it requests a collection, waits 20 ms and tries once more; a second
     * failure propagates to load.
     */
    private static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "createBitmap failed: out of memory", e);
            System.gc();

            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
                // ignore
            }

            return Bitmap.createBitmap(width, height, config);
        }
    }

    /**
     * The drawable is stretched to exactly width x height, so its aspect ratio is not kept.
     */
    private Bitmap loadBitmap(int id, int width, int height, Bitmap.Config config) {
        Drawable drawable = context.getResources().getDrawable(id);
        Bitmap bmp = createBitmap(width, height, config);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bmp;
    }

    private static Bitmap createBitmap(int width, int height) {
        return createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap loadBitmap(int id, int width, int height) {
        return loadBitmap(id, width, height, Bitmap.Config.ARGB_8888);
    }

    private void loadBackground() {
        int screenW = sm.getScreenWidth();
        int screenH = sm.getScreenHeight();
        // Skips the reload when the screen size is unchanged.
        if (screenW == _screenW && screenH == _screenH) {
            return;
        }
        _screenW = screenW;
        _screenH = screenH;
        loadBackgroundUnchecked();
    }

    /**
     * The current bitmap becomes the soft-referenced previous one. The bitmap kept from the load
     * before that is reused while the GC has not cleared it and it has the new size. This lets two
     * alternating screen sizes, such as after a rotation, swap back without decoding again.
     */
    private void loadBackgroundUnchecked() {
        Bitmap lastBg = bg;
        // Wrapped before bg changes, so the bitmap shown now becomes the cached previous one once
        // this method ends.
        SoftReference<Bitmap> newLastBgRef = lastBg == null ? null : new SoftReference<>(lastBg);

        Bitmap recycledBg = null;
        if (lastBgRef != null) {
            recycledBg = lastBgRef.get();
        }
        // For example, loading at 1080x1920, then 1920x1080, then 1080x1920 reuses the first
        // bitmap on the third load if the GC has not cleared it.
        if (recycledBg != null && recycledBg.getWidth() == _screenW && recycledBg.getHeight() == _screenH) {
            Log.d(TAG, "Use cached background: " + _screenW + "x" + _screenH);
            bg = recycledBg;
        } else {
            Log.d(TAG, "New background loaded: " + _screenW + "x" + _screenH);
            // RGB_565 stores no alpha channel, which the opaque background does not need.
            bg = loadBitmap(bg_ids[Options.background], _screenW, _screenH, Bitmap.Config.RGB_565);
        }
        // Assigned last so that the check above used the older reference.
        lastBgRef = newLastBgRef;
    }

    /**
     * Both the current and the cached backgrounds show the old image, so both are recycled; with
     * lastBgRef and bg null, loadBackgroundUnchecked decodes fresh at the last screen size.
     */
    private void backgroundChanged() {
        Log.d(TAG, "Background changed");
        Bitmap lastBg = bg;
        bg = null;
        if (lastBg != null) {
            lastBg.recycle();
            System.gc();
        }

        if (lastBgRef != null) {
            Bitmap oneMoreLastBg = lastBgRef.get();
            lastBgRef.clear();
            lastBgRef = null;
            if (oneMoreLastBg != null) {
                oneMoreLastBg.recycle();
                System.gc();
            }
        }

        loadBackgroundUnchecked();
    }

    public Bitmap getBackground() {
        return bg;
    }

    private void loadCardsAndStacks() {
        int cardW = sm.getCardWidth();
        int cardH = sm.getCardHeight();
        // Skips the whole rebuild when the card size is unchanged.
        if (_cardW == cardW && _cardH == cardH) {
            return;
        }
        _cardW = cardW;
        _cardH = cardH;

        // Drawables get bounds in source-card coordinates, so drawing them onto a 97x143 canvas
        // places each layer at its rectangle.
        Drawable card_bg = getDrawable(R.drawable.card_bg, 0, 0, CARD_W, CARD_H);
        Drawable card_border = getDrawable(R.drawable.card_border, 0, 0, CARD_W, CARD_H);
        Drawable[] card_black = getDrawable(card_black_ids, CARD_NUM_X, CARD_NUM_Y, CARD_NUM_W, CARD_NUM_H);
        Drawable[] card_red = getDrawable(card_red_ids, CARD_NUM_X, CARD_NUM_Y, CARD_NUM_W, CARD_NUM_H);
        Drawable[] small_suit = getDrawable(small_suit_ids, SMALL_SUIT_X, SMALL_SUIT_Y, SMALL_SUIT_W, SMALL_SUIT_H);
        Drawable[] large_suit = getDrawable(large_suit_ids, LARGE_SUIT_X, LARGE_SUIT_Y, LARGE_SUIT_W, LARGE_SUIT_H);
        Drawable[][] card_img = new Drawable[card_img_ids.length][];
        for (int i = 0 ; i < card_img.length ; ++i) {
            card_img[i] = getDrawable(card_img_ids[i], CARD_IMG_X, CARD_IMG_Y, CARD_IMG_W, CARD_IMG_H);
        }

        Bitmap[][] cards = new Bitmap[Card.SUITS][Card.RANKS];
        for (int i = 0 ; i < Card.SUITS ; ++i) {
            for (int j = 0 ; j < Card.RANKS ; ++j) {
                // Later draws cover earlier ones: background, picture, border, large suit, small
                // suit, then rank glyph.
                Bitmap orig = createBitmap(CARD_W, CARD_H);
                Canvas canvas = new Canvas(orig);

                card_bg.draw(canvas);
                // Ace through ten (j 0 to 9) share the suit's column-0 picture.
                if (j < 10) {
                    card_img[i][0].draw(canvas);
                } else {
                    card_img[i][j-9].draw(canvas);
                }
                card_border.draw(canvas);

                large_suit[i].draw(canvas);
                small_suit[i].draw(canvas);
                // Spades and clubs get black rank glyphs; every other suit gets red.
                if (i == Card.SPADES || i == Card.CLUBS) {
                    card_black[j].draw(canvas);
                } else {
                    card_red[j].draw(canvas);
                }

                // scaleBitmap returns orig itself when the card size is already 97x143.
                cards[i][j] = scaleBitmap(orig, _cardW, _cardH);
            }
        }
        // Assigned to the field only after every face is built.
        this.cards = cards;

        // The card back follows the card size, so it is rebuilt here as well as on its preference
        // change.
        loadCardBackUnchecked();

        stack = loadCard(R.drawable.stack);
        foundation = loadCard(R.drawable.foundation);
        deck = loadCard(R.drawable.deck);
        deck_no = loadCard(R.drawable.no);

        for (int i = 0 ; i < Card.SUITS ; ++i) {
            spiders[i] = loadCard(spider_ids[i]);
        }

        // Larger by the hint border on each side; a 60x90 card with a border of 3 gives a 66x96
        // bitmap.
        hint_border = loadBitmap(R.drawable.hint_border, _cardW + sm.getHintBorder() * 2, _cardH + sm.getHintBorder() * 2);
    }

    private void loadCardBackUnchecked() {
        card_back = loadCard(card_back_ids[Options.card_back]);
    }

    /**
     * Returns one drawable per id, in the same order, all sharing one rectangle.
     */
    private Drawable[] getDrawable(int[] ids, int x, int y, int w, int h) {
        Drawable[] drawables = new Drawable[ids.length];
        for (int i = 0 ; i < ids.length ; ++i) {
            drawables[i] = getDrawable(ids[i], x, y, w, h);
        }
        return drawables;
    }

    /**
     * Bounds run from (x, y) to (x + w, y + h).
     */
    private Drawable getDrawable(int id, int x, int y, int w, int h) {
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(x, y, x + w, y + h);
        return drawable;
    }

    /**
     * The source bitmap is not recycled; a new ARGB_8888 bitmap is drawn only when the size
     * differs.
     */
    private Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
        if (bmp.getWidth() == width && bmp.getHeight() == height) {
            return bmp;
        }
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        drawable.setBounds(0, 0, width, height);
        Bitmap scaledBmp = createBitmap(width, height);
        drawable.draw(new Canvas(scaledBmp));
        return scaledBmp;
    }

    private Bitmap loadCard(int id) {
        return loadBitmap(id, _cardW, _cardH);
    }

    /**
     * Ranks are 1-based, so rank 1 maps to index 0.
     */
    public Bitmap getCard(Card card) {
        return cards[card.getSuit()][card.getRank() - 1];
    }

    public Bitmap getCardBack() {
        return card_back;
    }

    public Bitmap getCardStack() {
        return stack;
    }

    public Bitmap getFoundationStack() {
        return foundation;
    }

    public Bitmap getDeckStack() {
        return deck;
    }

    public Bitmap getDeckStackNo() {
        return deck_no;
    }

    public Bitmap getSpider(int suit) {
        return spiders[suit];
    }

    public Bitmap getHintBorder() {
        return hint_border;
    }

    private void loadFonts() {
        if (_fontH != sm.getFontHeight()) {
            _fontH = sm.getFontHeight();
            for (int i = 0 ; i < fonts.length ; ++i) {
                // Each glyph gets its own width from the SizeManager by index, so font_ids
                // positions must line up with its width table.
                fonts[i] = loadBitmap(font_ids[i], sm.getFontWidthByIndex(i), _fontH);
            }
        }
    }

    /**
     * Returns null for any character without a glyph, so callers must check; for example '7' gives
     * fonts[7] and 'a' gives null.
     */
    public Bitmap getFont(char c) {
        if (c >= '0' && c <= '9') {
            return fonts[c - '0'];
        }
        switch (c) {
            case ':':
                return fonts[FONT_COLON];
            case '-':
                return fonts[FONT_MINUS];
            case '$':
                return fonts[FONT_DOLLAR];
            case '#':
                return fonts[FONT_HASH];
            default:
                return null;
        }
    }

    public Bitmap getFont_Moves() {
        return fonts[FONT_STRING_MOVES];
    }

    public Bitmap getFont_Score() {
        return fonts[FONT_STRING_SCORE];
    }

    public Bitmap getFont_Time() {
        return fonts[FONT_STRING_TIME];
    }

    public Bitmap getFont_Game() {
        return fonts[FONT_STRING_GAME];
    }

    private void loadToolbar() {
        int toolbarH = sm.getToolbarHeight();
        if (_toolbarH != toolbarH) {
            _toolbarH = toolbarH;
            // All icons share one height but take their width per index from the SizeManager.
            toolbar = loadBitmap(R.drawable.toolbar, sm.getToolbarWidth(), _toolbarH);
            int iconH = sm.getIconHeight();
            for (int i = 0 ; i < icons.length ; ++i) {
                icons[i] = loadBitmap(icon_ids[i], sm.getIconWidth(i), iconH);
            }
        }
    }

    public Bitmap getToolbar() {
        return toolbar;
    }

    /**
     * id is expected to be one of the ICON_ constants.
     */
    public Bitmap getIcon(int id) {
        return icons[id];
    }
}
