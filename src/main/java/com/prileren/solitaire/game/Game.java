/*
 * Base engine for the card solitaire variants. A factory picks a subclass by type id, and init
 * then builds the shared components, deck, stacks, score and layout in that order, because the
 * layout step positions stacks that must already exist. Touch input flows from onDown through
 * onMove to onUp or onCancel, dragging cards with MoveGroup. A drop ends in move(), which records
 * a Move in the undo history and runs checkGameState to update the state, statistics and dialogs.
 * save and load flatten the deck order, stack contents, undo history, timer, moves and score into
 * a serializable State, then rebuild and validate it.
 */
package com.prileren.solitaire.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.prileren.solitaire.Bitmaps;
import com.prileren.solitaire.Drawable;
import com.prileren.solitaire.Options;
import com.prileren.solitaire.R;
import com.prileren.solitaire.Solitaire;
import com.prileren.solitaire.SolitaireView;
import com.prileren.solitaire.Sounds;
import com.prileren.solitaire.Statistics;
import com.prileren.solitaire.Toolbar;
import com.prileren.solitaire.animation.Animation;
import com.prileren.solitaire.animation.AnimationManager;
import com.prileren.solitaire.score.Score;
import com.prileren.solitaire.size.SizeListener;
import com.prileren.solitaire.size.SizeManager;
import com.prileren.solitaire.stack.CardStack;
import com.prileren.solitaire.util.FormatUtils;
import com.prileren.solitaire.util.StopWatch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply stack creation, scoring, dealing, the completion test and the saved extras.
 * The hooks for auto-moves, auto-complete, the no-hint case, failed drops and the auto-completable
 * test default to doing nothing or returning false.
 */
public abstract class Game implements Drawable, SizeListener {
    /**
     * Type ids used by create and stored in saved state. NONE matches no case in create, so it
     * yields a null game.
     */
    public static final int NONE = -1;
    public static final int SOLITAIRE = 1;
    public static final int FREECELL = 2;
    public static final int SPIDER = 3;

    private static final long DOUBLE_TOUCH_TIME_THRESHOLD = 250L; // milliseconds
    /**
     * NEW lasts until the first addMove, and checkGameState switches between NORMAL,
     * AUTO_COMPLETABLE and COMPLETED. COMPLETED blocks hint, undo and card input until resetState
     * sets NEW again. While state is PROCESSING, addMove skips checkGameState.
     */
    protected static final int STATE_NEW = 0;
    protected static final int STATE_NORMAL = 1;
    protected static final int STATE_AUTO_COMPLETABLE = 2;
    protected static final int STATE_PROCESSING = 3;
    protected static final int STATE_COMPLETED = 4;

    /**
     * Static, so it is shared by every Game in the process and survives starting new games. Only
     * qualifying clicks in onClickNewGameOrRestart count it down.
     */
    private static volatile int showGoogleAdCountdown = 2;
    /**
     * A zero-length array passed to toArray as the element-type witness. A cache of length zero
     * makes hint() call noHint.
     */
    protected static final Move[] EMPTY_HINT_CACHE = new Move[0];

    private int type;
    protected SolitaireView view;
    protected SizeManager sizeManager;

    protected Deck deck;
    protected CardStack[] stacks;
    protected MoveGroup moveGroup;
    protected AnimationManager animationManager;
    protected UndoHistory undos;
    protected Score score;
    protected int moves;
    protected StopWatch watch;
    protected Toolbar toolbar;
    protected int state;

    /**
     * The hint cache stays valid only while moves equals hintCacheExpectedMoves. Any move or undo
     * changes moves, so the next hint() rebuilds the list. hintCacheIndex is the next entry to
     * show and wraps to 0.
     */
    protected int hintCacheIndex;
    protected Move[] hintCache;
    protected int hintCacheExpectedMoves;

    /**
     * Reused by draw on every frame to scale the background to the screen, instead of allocating
     * new rectangles each time.
     */
    private Rect src = new Rect();
    private Rect dst = new Rect();

    /**
     * Set while the game menu dialog is open and cleared when an item is chosen or the dialog is
     * cancelled.
     */
    private volatile boolean ignoreEvent = false;

    /**
     * Where the current touch began. onMove only starts an implicit drag when the finger is at or
     * below this y.
     */
    protected PointF downPos = new PointF();

    /**
     * Double-touch tracking: the stack, the card count and the time of the last single touch that
     * started a drag.
     */
    private long lastTouchTime;
    private int lastTouchCount;
    private CardStack lastTouchStack;
    /**
     * Ensures the auto-complete prompt appears once each time the game becomes auto-completable,
     * not on every state check.
     */
    private boolean autoCompleteDialogShowed;

    /**
     * Returns null for an unknown type. It sets type and view before any init step runs, because
     * getContext, getBitmaps and createSizeManager all read them through view.
     */
    protected static Game create(int type, SolitaireView view) {
        Game game = null;
        switch (type) {
            case SOLITAIRE:
                game = new SolitaireGame();
                break;
            case FREECELL:
                game = new FreecellGame();
                break;
            case SPIDER:
                game = new SpiderGame();
                break;
        }
        if(game != null){
            game.type = type;
            game.view = view;
        }
        return game;
    }

    /**
     * Full construction for a fresh game: create, then init to build the components, then newGame
     * to shuffle and deal. Returns null if the type is unknown.
     */
    public static Game newGame(int type, SolitaireView view) {
        Game game = create(type, view);
        if(game != null){
            game.init();
            game.newGame();
        }
        return game;
    }

    /**
     * Returns null when the stream fails or holds a class it cannot resolve, after logging the
     * error. loadState also returns null for an unknown type or a saved state that fails
     * validation, so callers must handle null.
     */
    public static Game load(ObjectInputStream in, SolitaireView view) {
        try {
            return loadState((State) in.readObject(), view);
        } catch (OptionalDataException e) {
            Log.e("Solitaire", "load game state error", e);
        } catch (ClassNotFoundException e) {
            Log.e("Solitaire", "load game state error", e);
        } catch (IOException e) {
            Log.e("Solitaire", "load game state error", e);
        }
        return null;
    }

    /**
     * Write errors are logged and swallowed, so the caller gets no signal that saving failed.
     */
    public void save(ObjectOutputStream out) {
        State state = saveState(this);
        try {
            out.writeObject(state);
        } catch (IOException e) {
            Log.e("Solitaire", "save game state error", e);
        }
    }

    public final int getType() {
        return type;
    }

    /**
     * The order matters. createSizeManager calls sizeChanged, which positions every stack and the
     * toolbar, so createCommonComponents and createStacks must run before it.
     */
    protected final void init() {
        createCommonComponents();
        createDeck();
        createStacks();
        createScore();
        createSizeManager();
    }

    protected final void createCommonComponents() {
        moveGroup = new MoveGroup(getContext().getResources().getDisplayMetrics().density);
        animationManager = new AnimationManager();
        undos = new UndoHistory();
        watch = new StopWatch();
        toolbar = new Toolbar(this);
    }

    protected void createDeck() {
        deck = new Deck(this);
    }

    protected abstract void createStacks();

    protected abstract void createScore();

    /**
     * Links the layout to the shared bitmaps and lays out at once. If the view has not been
     * measured yet (width or height 0), sizeChanged does nothing until a later call.
     */
    protected final void createSizeManager() {
        sizeManager = SizeManager.create(this);
        getBitmaps().setSizeManager(sizeManager);
        sizeChanged(view.getWidth(), view.getHeight());
    }

    /**
     * Shuffles the existing deck in place and then deals it the same way as a restart.
     */
    public void newGame() {
        deck.shuffle();
        restartGame();
    }

    /**
     * Restarting or starting another game after at least one move, without winning, records a loss
     * before the state is wiped. An unstarted or already-won game records nothing.
     */
    public final void restartGame() {
        if (isStarted() && !isCompleted()) {
            Statistics.lose(this);
        }

        resetState();
        clearStacks();
        dealCards();
        clearHintCache();
    }

    /**
     * Stops the watch before resetting it, so the clock reads zero and stays idle until addMove
     * starts it on the first move.
     */
    protected void resetState() {
        undos.clear();
        moves = 0;
        score.reset();
        watch.stop();
        watch.reset();
        state = STATE_NEW;
    }

    protected final void clearStacks() {
        for (CardStack stack : stacks) {
            stack.clear();
        }
    }

    protected abstract void dealCards();

    public final int getMoves() {
        return moves;
    }

    public final int getTime() {
        return watch.time();
    }

    public final int getScore() {
        // Passes the current elapsed time to score before reading it, so the returned value
        // reflects the clock at this moment.
        return score.time(getTime()).score();
    }

    public final boolean isStarted() {
        return state != STATE_NEW;
    }

    public final boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    /**
     * A completed game is left alone, so the win path runs at most once per deal.
     */
    protected final void checkGameState() {
        if (isCompleted()) {
            return;
        }

        // Win path: freeze the clock, apply the time and the move-count bonus, hide the
        // auto-complete button, record the win, then show the win dialog.
        if (checkCompleted()) {
            state = STATE_COMPLETED;
            watch.stop();
            score.time(watch.time()).bonus(watch.time(), moves);
            toolbar.setAutoCompletable(false);
            Statistics.win(this);
            showWinDialog();
            // The rate prompt appears only while the stored flag is false. The flag is set before
            // the prompt is shown, so it is offered on the first win only.
            if (!Options.getBoolean("rate_dialog_shown", false)) {
                Options.set("rate_dialog_shown", true);
                showRateDialog();
            }
            getSounds().playWinSound();
        } else {
            // Not completed: re-evaluate auto-completability on every check so the toolbar button
            // and the prompt follow the current layout.
            boolean autoCompletable = checkAutoCompletable();
            state = autoCompletable ? STATE_AUTO_COMPLETABLE : STATE_NORMAL;
            toolbar.setAutoCompletable(autoCompletable);
            updateAutoCompleteDialog(autoCompletable);
        }
    }

    protected abstract boolean checkCompleted();

    protected boolean checkAutoCompletable() {
        return false;
    }

    public boolean autoMove(CardStack stack, int count) {
        return false;
    }

    public void autoMove() {

    }

    public void autoComplete() {

    }

    protected boolean movable(CardStack from, CardStack to, CardGroup group) {
        return to.dropable(group);
    }

    /**
     * Each call shows one candidate move, cycling through all of them. The list is rebuilt only
     * when the move count has changed since it was built.
     */
    public final void hint() {
        if (isCompleted()) {
            return;
        }

        if (hintCache == null || hintCacheExpectedMoves != moves) {
            fillHintCache();
            hintCacheIndex = 0;
            hintCacheExpectedMoves = moves;
        }

        if (hintCache == null || hintCache.length == 0) {
            noHint();
            return;
        }

        Resources res = getContext().getResources();
        String message = String.format(res.getString(R.string.message_hint_of), hintCacheIndex + 1, hintCache.length);

        Move move = hintCache[hintCacheIndex];
        // Example with a 3-entry cache: successive calls show "1 of 3", "2 of 3", "3 of 3", after
        // which the index wraps to 0 and the next call shows "1 of 3" again.
        hintCacheIndex++;
        if (hintCacheIndex >= hintCache.length) {
            hintCacheIndex = 0;
        }

        // Only a preview. The cards animate toward where they would land on the target, starting
        // at its current top index, but no card leaves its stack and no Move is recorded.
        CardStack from = stacks[move.from];
        from.attachAll();
        CardGroup group = from.getCardGroup(move.count);
        CardStack to = stacks[move.to];
        to.attachAll();
        int index = to.getCardCount();
        for (int i = 0; i < move.count; i++) {
            animationManager.animate(group.getCard(i), to.getCardPosition(index + i), Animation.HINT);
        }

        showMessage(message);
    }

    protected void noHint() {

    }

    protected final void clearHintCache() {
        hintCache = null;
    }

    /**
     * Collects every legal (source, target, count) triple using movable(), which subclasses can
     * override to apply their own rules.
     */
    protected void fillHintCache() {
        List<Move> list = new ArrayList<Move>();
        for (int i = 0; i < stacks.length; i++) {
            CardStack from = stacks[i];
            // Counts run from the largest movable run down to 1, so for each source, larger groups
            // are listed first. Example: 3 movable cards are tried as 3, 2 and 1.
            for (int count = from.getMovableCount(); count > 0; count--) {
                CardGroup group = from.getCardGroup(count);
                for (int j = 0; j < stacks.length; j++) {
                    if (j == i) {
                        continue;
                    }

                    CardStack to = stacks[j];
                    if (!movable(from, to, group)) {
                        continue;
                    }

                    list.add(new Move(i, j, count));
                }
            }
        }
        hintCache = list.toArray(EMPTY_HINT_CACHE);
    }

    /**
     * Called after every player or automatic move. It records the move for undo and scoring, and
     * starts the clock on the first move.
     */
    protected final void addMove(Move move) {
        undos.push(move);

        score.move(move);

        if (watch.isStopped()) {
            watch.start();
        }
        if (state == STATE_NEW) {
            state = STATE_NORMAL;
        }

        // While the state is STATE_PROCESSING, the state check is skipped and the state stays
        // unchanged.
        if (state != STATE_PROCESSING) {
            checkGameState();
        }
    }

    /**
     * from.remove reports whether a face-down card was exposed and needs turning. That flag is
     * stored in the Move, so undo can turn the same card back.
     */
    protected void move(CardStack from, CardStack to, CardGroup group) {
        boolean flip = from.remove(group.size());
        if (flip) {
            from.flip();
        }
        to.addAndAnimate(group, Animation.LINEAR);
        moves++;
        addMove(new Move(from.getIndex(), to.getIndex(), group.size(), flip));
    }

    /**
     * Returns false when the game is won or nothing is left to undo. An undo adds to moves instead
     * of subtracting, so it counts as a move and also invalidates the hint cache.
     */
    public final boolean undo() {
        if (isCompleted()) {
            return false;
        }

        Move move = undos.pop();
        if (move != null) {
            score.undo(move);
            undo(move);
            // Continuous entries are undone together. If the top entry is continuous, the
            // recursion pops the next one, repeating until an entry without the flag is reverted.
            // Only that last step adds one move and re-checks the state.
            if (move.continuous) {
                undo();
            } else {
                moves++;
                checkGameState();
            }
            return true;
        }
        return false;
    }

    /**
     * Reverses a move by taking the top count cards off the target and putting them back on the
     * source with an animation.
     */
    protected void undo(Move move) {
        CardStack from = stacks[move.from];
        CardStack to = stacks[move.to];
        CardGroup group = to.detach(move.count);
        to.remove(move.count);
        // Mirrors move(), which flips after removing. Flipping before the cards are re-added turns
        // back the card that was exposed, not one of the returned cards.
        if (move.flip) {
            from.flip();
        }
        from.addAndAnimate(group, Animation.LINEAR);
    }

    public boolean isIgnoreEvent() {
        return ignoreEvent;
    }

    public void setIgnoreEvent(boolean ignoreEvent) {
        this.ignoreEvent = ignoreEvent;
    }

    /**
     * Returns false only when a double touch triggered a successful auto-move, and true in every
     * other case.
     */
    public boolean onDown(float x, float y) {
        boolean consumed = true;
        downPos.set(x, y);
        if (!isCompleted()) {
            boolean stops = false;
            for (CardStack stack : stacks) {
                if (!stack.contains(x, y)) {
                    continue;
                }
                // moveCount gives the number of cards from the touched card to the top. A drag is
                // allowed only if that many cards are movable.
                int count = stack.moveCount(x, y);
                if (count > 0 && count <= stack.getMovableCount()) {
                    stack.attachAll();
                    // A second touch on the same stack with the same count within the double-touch
                    // threshold tries an auto-move. If the auto-move fails, the code falls through
                    // and starts an ordinary drag.
                    if (isDoubleTouch(stack, count)) {
                        if (autoMove(stack, count)) {
                            consumed = false;
                            getSounds().playDropSound();
                            autoMove();
                            break;
                        }
                    } else {
                        setLastTouch(stack, count);
                        stops = true;
                    }

                    // Detaching starts the drag. The cards stay in the stack model until onUp
                    // either moves them or animates them back.
                    moveGroup.start(stack.detach(count), x, y);
                }
                break;
            }

            // Any touch that did not record a fresh single touch (a miss, a double touch or a
            // non-movable card) clears the tracking, so a third tap cannot pair with an old one.
            if (!stops) {
                clearLastTouch();
            }
        }
        toolbar.onDown(x, y);
        return consumed;
    }

    /**
     * Either continues an active drag or, if none is active, tries to start one as the finger
     * slides.
     */
    public boolean onMove(float x, float y) {
        if (moveGroup.isMoving()) {
            moveGroup.move(x, y);
            if (moveGroup.newMoved()) {
                getSounds().playPickSound();
            }
        } else if (!isCompleted() && y >= downPos.y) {
            for (CardStack stack : stacks) {
                if (!stack.contains(x, y)) {
                    continue;
                }
                int count = stack.getMovableCount();
                if (count > 0) {
                    int moveCount = stack.moveCount(x, y);
                    if (moveCount == count) {
                        stack.attachAll();
                        moveGroup.start(stack.detach(count), x, y);
                    }
                }
                break;
            }
        }
        toolbar.onMove(x, y);
        return true;
    }

    /**
     * Resolves a drag: a legal drop moves the cards, a fling may auto-move them, and any other
     * drop sends them back.
     */
    public boolean onUp(float x, float y) {
        boolean consumed = false;
        if (moveGroup.isMoving()) {
            moveGroup.move(x, y);
            CardGroup group = moveGroup.getGroup();
            moveGroup.release();

            CardStack a = group.getStack();
            RectF intersect = group.getRectF();

            float topSize = 0;
            CardStack top = null;
            CardStack invalidTop = null;
            float anyTopSize = 0;
            for (CardStack b : stacks) {
                float size = b.intersectSize(intersect);

                // Picks the stack with the largest overlap among the source and the legal targets,
                // tracking the largest overlap among all stacks as well. A zero overlap never wins
                // because topSize starts at 0. Example: legal target A overlaps by 20 and illegal
                // B by 50, so the cards move to A.
                if (size > topSize && (b == a || movable(a, b, group))) {
                    top = b;
                    topSize = size;
                }

                if (size > anyTopSize) {
                    invalidTop = b;
                    anyTopSize = size;
                }
            }

            // When the best legal overlap is the source itself, no move happens. A drop that
            // mostly covers the cards' own stack counts as putting them back.
            if (top != null && top != a) {
                move(a, top, group);
                getSounds().playDropSound();
                autoMove();
            } else {
                // A flick that lands nowhere valid still gets one auto-move attempt for the whole
                // dragged group.
                if (moveGroup.isFling() && autoMove(a, group.size())) {
                    getSounds().playDropSound();
                    autoMove();
                } else {
                    group.animate(Animation.LINEAR);
                    // The drop-failed sound and hook run only when the cards mostly covered some
                    // other stack, not when they were released over empty space or their own
                    // stack.
                    if (invalidTop != null && invalidTop != a) {
                        getSounds().playDropFailedSound();
                        dropFailed(a, invalidTop, group);
                    }
                }
            }
            moveGroup.reset();
            consumed = true;
        } else {
            consumed = toolbar.onUp(x, y);
        }
        return consumed;
    }

    protected void dropFailed(CardStack a, CardStack b, CardGroup group) {

    }

    /**
     * Returns the cards to their stack without recording a move, and reports whether a drag was in
     * progress.
     */
    public boolean onCancel(float x, float y) {
        if (moveGroup.isMoving()) {
            moveGroup.getGroup().animate(Animation.LINEAR);
            moveGroup.release();
            moveGroup.reset();
            return true;
        }
        return false;
    }

    private void setLastTouch(CardStack stack, int count) {
        lastTouchStack = stack;
        lastTouchCount = count;
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * True only for the same stack, the same card count and a gap under 250 ms. Example: touches
     * at 1000 and 1200 ms match, touches at 1000 and 1300 ms do not.
     */
    private boolean isDoubleTouch(CardStack stack, int count) {
        return lastTouchStack == stack && lastTouchCount == count
                && System.currentTimeMillis() - lastTouchTime < DOUBLE_TOUCH_TIME_THRESHOLD;
    }

    private void clearLastTouch() {
        lastTouchStack = null;
    }

    public void onPause() {
        watch.pause();
    }

    public void onResume() {
        watch.resume();
    }

    /**
     * Draw order sets the layering: background, status text, stacks, toolbar, running animations,
     * then the dragged group on top.
     */
    @Override
    public final void draw(Canvas canvas) {
        // Animations advance once per frame before anything is drawn, so card positions are
        // current for this frame.
        animationManager.update();

        Bitmap background = getBitmaps().getBackground();
        if (background != null) {
            src.set(0, 0, background.getWidth(), background.getHeight());
            dst.set(0, 0, sizeManager.getScreenWidth(), sizeManager.getScreenHeight());
            canvas.drawBitmap(background, src, dst, null);
        }
        drawState(canvas);
        for (CardStack stack : stacks) {
            stack.draw(canvas);
        }
        toolbar.draw(canvas);
        animationManager.draw(canvas);
        moveGroup.draw(canvas);
    }

    /**
     * Three status columns centred at width/2 - width/3, width/2 and width/2 + width/3. Example:
     * width 900 gives centres 150, 450 and 750 for moves, score and time.
     */
    protected void drawState(Canvas canvas) {
        int fontY = sizeManager.getFontY();

        int width = sizeManager.getScreenWidth();
        int centerX = width / 2;
        int gap = width / 3;

        int time = watch.time();

        drawState(canvas, centerX - gap, fontY, getBitmaps().getFont_Moves(),
                sizeManager.getFontWidth_Moves(), String.valueOf(moves));
        drawState(canvas, centerX, fontY, getBitmaps().getFont_Score(),
                sizeManager.getFontWidth_Score(), getScoreString(time));
        drawState(canvas, centerX + gap, fontY, getBitmaps().getFont_Time(),
                sizeManager.getFontWidth_Time(), FormatUtils.time(time));
    }

    protected final void drawState(Canvas canvas, int x, int y, Bitmap title, int titleWidth,
            String content) {
        drawState(canvas, x, y, title, titleWidth, content, 0);
    }

    /**
     * The width is the title bitmap plus the measured text width. Example: title 40 and text 60
     * with x = 450 and direction 0 start drawing at 400.
     */
    protected final void drawState(Canvas canvas, int x, int y, Bitmap title, int titleWidth,
            String content, int direction) {
        int width = titleWidth + sizeManager.calcFontWidth(content);
        // 0 centers on x, a positive value ends at x, a negative value starts at x
        if (direction == 0) {
            x -= width / 2;
        } else if (direction > 0) {
            x -= width;
        }

        canvas.drawBitmap(title, x, y, null);
        x += titleWidth;

        // Characters with no glyph bitmap are skipped and do not advance x. Each drawn glyph
        // advances by its own width plus the shared spacing.
        char[] array = content.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char ch = array[i];
            Bitmap bitmap = getBitmaps().getFont(ch);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x, y, null);
                x += sizeManager.getFontWidth(ch) + sizeManager.getFontSpacing();
            }
        }
    }

    protected String getScoreString(int time) {
        return String.valueOf(score.time(time).score());
    }

    protected final void showMessage(int id) {
        showMessage(getContext().getText(id));
    }

    protected final void showMessage(CharSequence message) {
        ((Solitaire) getContext()).showMessage(message);
    }

    /**
     * Only clicks after at least 10 moves or a win count down. From the starting value of 2, the
     * second qualifying click shows the ad, and each third one after that shows it again.
     */
    public final void onClickNewGameOrRestart() {
        if (moves >= 10 || isCompleted()) {
            showGoogleAdCountdown--;
            if (showGoogleAdCountdown <= 0) {
                showGoogleAdCountdown = 3;
                showGoogleAd();
            }
        }
    }

    protected final void showGoogleAd() {
        ((Solitaire) getContext()).showGoogleAd();
    }

    /**
     * When the game stops being auto-completable, the flag resets to false, so the prompt can
     * appear again the next time it becomes auto-completable. Choosing yes runs the subclass's
     * autoComplete.
     */
    protected final void updateAutoCompleteDialog(boolean autoCompletable) {
        if (autoCompletable && !autoCompleteDialogShowed) {
            autoCompleteDialogShowed = true;
            new AlertDialog.Builder(getContext()).setTitle(R.string.auto_complete_title)
                    .setMessage(R.string.auto_complete_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            autoComplete();
                        }
                    }).setNegativeButton(R.string.no, null).create().show();
        } else {
            autoCompleteDialogShowed = autoCompletable;
        }
    }

    protected final void showWinDialog() {
        new WinDialog(getContext()).show();
    }

    /**
     * Offers three choices after a win. New game and restart first pass through the ad countdown,
     * and main menu finishes the hosting activity.
     */
    private class WinDialog extends AlertDialog implements DialogInterface.OnClickListener {

        protected WinDialog(Context context) {
            super(context);
            setTitle(R.string.win_title);

            setView(getLayoutInflater().inflate(R.layout.win_dialog, null));

            setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.new_game), this);
            setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(R.string.restart), this);
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.main_menu), this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    onClickNewGameOrRestart();
                    view.newGame(getType());
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    onClickNewGameOrRestart();
                    restartGame();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ((Activity) Game.this.getContext()).finish();
                    break;
            }
        }

    }

    protected final void showRateDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                }).setNegativeButton(R.string.rate_button_no, null).create().show();
    }

    /**
     * Opens the store details page for this app's own package. If no app can handle the intent,
     * the exception is logged and nothing else happens.
     */
    private void rate() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Game", e);
        }
    }

    /**
     * Blocks input handling through ignoreEvent while the dialog is open. The main menu entry is
     * listed only when the back button is set to undo.
     */
    public void openGameMenu() {
        setIgnoreEvent(true);
        Resources res = getContext().getResources();
        CharSequence[] items =
                Options.back_button_undo ? new CharSequence[] {res.getText(R.string.restart),
                        res.getText(R.string.new_game), res.getText(R.string.statistics),
                        res.getText(R.string.main_menu)} : new CharSequence[] {
                        res.getText(R.string.restart), res.getText(R.string.new_game),
                        res.getText(R.string.statistics)};
        new AlertDialog.Builder(getContext()).setTitle(R.string.game_menu_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setIgnoreEvent(false);
                        // Item positions are fixed, so case 3 is reachable only when the four-item
                        // list was built.
                        switch (item) {
                            case 0:
                                onClickNewGameOrRestart();
                                restartGame();
                                break;
                            case 1:
                                onClickNewGameOrRestart();
                                view.newGame(getType());
                                break;
                            case 2:
                                Statistics.show(getContext(), getType());
                                break;
                            case 3:
                                ((Activity) getContext()).finish();
                                break;
                        }
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // cancel() fires the OnCancelListener below, which clears ignoreEvent. So the
                    // cancel button, the back key and an outside tap all release input the same
                    // way.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setIgnoreEvent(false);
                    }
                }).create().show();
    }

    public boolean isEasterEgg() {
        return false;
    }

    /**
     * Ignores non-positive sizes, such as a view not yet measured.
     */
    @Override
    public final void sizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            Log.d("Size", "width=" + width + ", height=" + height);
            // Running animations are finished before the layout changes, so no card keeps moving
            // toward a position from the old layout.
            animationManager.finish();

            sizeManager.sizeChanged(width, height);
            getBitmaps().sizeChanged(width, height);

            // Each stack's position and height limit come from the layout by its array index, so
            // the order of stacks must match what the size manager expects.
            for (int i = 0; i < stacks.length; i++) {
                stacks[i].setPosition(sizeManager.getStackX(i), sizeManager.getStackY(i));
                stacks[i].setMaxHeight(sizeManager.getStackMaxHeight(i));
            }

            toolbar.setPosition(sizeManager.getToolbarX(), sizeManager.getToolbarY());
            toolbar.setSize(sizeManager.getToolbarWidth(), sizeManager.getToolbarHeight());
        }
    }

    public final SizeManager getSizeManager() {
        return sizeManager;
    }

    public final Bitmaps getBitmaps() {
        return view.getBitmaps();
    }

    public final Sounds getSounds() {
        return view.getSounds();
    }

    public final AnimationManager getAnimationManager() {
        return animationManager;
    }

    public final Context getContext() {
        return view.getContext();
    }

    /**
     * Flattens everything into parallel primitive arrays: the deck order, the card count of each
     * stack, every stack's cards in stack order, and the undo history.
     */
    private static State saveState(Game game) {
        State state = new State();
        state.type = game.type;

        // save deck card order
        int[] deckCardSuits = new int[game.deck.size()];
        int[] deckCardRanks = new int[game.deck.size()];
        int index = 0;
        for (Card card : game.deck) {
            deckCardSuits[index] = card.getSuit();
            deckCardRanks[index] = card.getRank();
            index++;
        }
        state.deckCardSuits = deckCardSuits;
        state.deckCardRanks = deckCardRanks;

        // save card count of game stacks
        int[] cardCounts = new int[game.stacks.length];
        // Stack contents are flattened into arrays sized to the deck, so this relies on the stacks
        // holding exactly the deck's cards. loadState checks the same equality.
        for (int i = cardCounts.length; --i >= 0;) {
            cardCounts[i] = game.stacks[i].getCardCount();
        }
        state.cardCounts = cardCounts;

        // save card in game stacks
        int[] cardSuits = new int[game.deck.size()];
        int[] cardRanks = new int[game.deck.size()];
        boolean[] cardVisibles = new boolean[game.deck.size()];
        // The same running index walks through every stack in turn. The per-stack counts saved
        // above later split this flat list back into stacks.
        index = 0;
        for (CardStack stack : game.stacks) {
            for (Card card : stack) {
                cardSuits[index] = card.getSuit();
                cardRanks[index] = card.getRank();
                cardVisibles[index] = card.isVisible();
                index++;
            }
        }
        state.cardSuits = cardSuits;
        state.cardRanks = cardRanks;
        state.cardVisibles = cardVisibles;

        // save undo history
        int[] undoFrom = new int[game.undos.size()];
        int[] undoTo = new int[game.undos.size()];
        int[] undoCount = new int[game.undos.size()];
        boolean[] undoFlip = new boolean[game.undos.size()];
        boolean[] undoContinuous = new boolean[game.undos.size()];
        // loadState pushes these entries back in array order to rebuild the history.
        index = 0;
        for (Move move : game.undos) {
            undoFrom[index] = move.from;
            undoTo[index] = move.to;
            undoCount[index] = move.count;
            undoFlip[index] = move.flip;
            undoContinuous[index] = move.continuous;
            index++;
        }
        state.undoFrom = undoFrom;
        state.undoTo = undoTo;
        state.undoCount = undoCount;
        state.undoFlip = undoFlip;
        state.undoContinuous = undoContinuous;

        state.time = game.watch.timeMillis();
        state.moves = game.moves;
        state.score = game.score;

        state.extra = game.getStateExtra();
        return state;
    }

    /**
     * Rebuilds a game without init. The deck comes from the saved order rather than createDeck,
     * and the score comes from the state rather than createScore. Any failed consistency check
     * returns null, so load reports failure.
     */
    private static Game loadState(State state, SolitaireView view) {
        Game game = create(state.type, view);
        if (game == null) {
            return null;
        }

        game.createCommonComponents();
        game.createStacks();
        game.createSizeManager();

        // restore deck card order
        int[] deckCardSuits = state.deckCardSuits;
        int[] deckCardRanks = state.deckCardRanks;
        // Deck suits and ranks must both exist and pair up one-to-one.
        if (deckCardSuits == null || deckCardRanks == null
                || deckCardSuits.length != deckCardRanks.length) {
            return null;
        }
        List<Card> deckCards = new ArrayList<Card>(deckCardSuits.length);
        for (int i = 0; i < deckCardSuits.length; i++) {
            deckCards.add(new Card(game, deckCardSuits[i], deckCardRanks[i]));
        }
        game.deck = new Deck(deckCards);

        // cards
        int[] cardCounts = state.cardCounts;
        // There must be one saved count per created stack, and the counts must add up to the deck
        // size. Example: a 52-card deck with counts summing to 51 is rejected.
        if (cardCounts == null || cardCounts.length != game.stacks.length) {
            return null;
        }
        int cardCount = 0;
        for (int count : cardCounts) {
            cardCount += count;
        }
        if (cardCount != game.deck.size()) {
            return null;
        }
        int[] cardSuits = state.cardSuits;
        int[] cardRanks = state.cardRanks;
        boolean[] cardVisibles = state.cardVisibles;
        if (cardSuits == null || cardSuits.length != game.deck.size() || cardRanks == null
                || cardRanks.length != game.deck.size() || cardVisibles == null
                || cardVisibles.length != game.deck.size()) {
            return null;
        }

        // add cards to stack
        for (int i = 0, j = 0; i < game.stacks.length; i++) {
            // j runs across stacks: stack i takes the next cardCounts[i] entries from the flat
            // arrays, together with their saved face-up flags.
            CardStack stack = game.stacks[i];
            stack.clear();
            for (int k = cardCounts[i]; --k >= 0;) {
                stack.add(new Card(game, cardSuits[j], cardRanks[j], cardVisibles[j]));
                j++;
            }
        }

        // undo history
        int[] undoFrom = state.undoFrom;
        int[] undoTo = state.undoTo;
        int[] undoCount = state.undoCount;
        boolean[] undoFlip = state.undoFlip;
        boolean[] undoContinuous = state.undoContinuous;
        if (undoFrom == null || undoTo == null || undoTo.length != undoFrom.length
                || undoCount == null || undoCount.length != undoFrom.length || undoFlip == null
                || undoFlip.length != undoFrom.length || undoContinuous == null
                || undoContinuous.length != undoFrom.length) {
            return null;
        }

        // All five undo arrays must have equal lengths, or the whole load is rejected before the
        // history is replaced.
        game.undos.clear();
        for (int i = 0; i < undoFrom.length; i++) {
            game.undos.push(new Move(undoFrom[i], undoTo[i], undoCount[i], undoFlip[i],
                    undoContinuous[i]));
        }

        // A game with zero time and zero moves gets a stopped, reset clock. Otherwise the clock is
        // started and its elapsed time is set to the saved value.
        if (state.time == 0 && state.moves == 0) {
            game.watch.stop();
            game.watch.reset();
        } else {
            game.watch.start();
            game.watch.setMillis(state.time);
        }
        game.moves = state.moves;
        game.score = state.score;

        game.restoreStateExtra(state.extra);

        // Recomputes state (normal, auto-completable or completed) from the restored cards, since
        // the state field itself is not saved; an unstarted game stays new.
        game.checkGameState();
        if (state.time == 0 && state.moves == 0) {
            game.state = STATE_NEW;
        }
        return game;
    }

    /**
     * Hooks for subclass-specific saved data, written by saveState and applied in loadState after
     * the shared fields are restored.
     */
    protected abstract State.StateExtra getStateExtra();

    protected abstract void restoreStateExtra(State.StateExtra extra);
}
