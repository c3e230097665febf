/*
 * Runs a Freecell deal on the shared Game framework. A game number is turned into a card order by
 * FreecellShuffle and dealt round-robin into eight tableau stacks. Four cells and four foundations
 * sit in the same stacks array, addressed by the index constants. Moves go through movable, which
 * caps multi-card moves by the free cells and empty stacks, while autoMove either picks a target
 * for a tapped group or sweeps cards that pass a rank check up to the foundations. setIgnoreEvent
 * brackets the dialogs and the automatic sweep so input cannot interleave with them.
 */
package com.prileren.solitaire.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prileren.solitaire.Options;
import com.prileren.solitaire.R;
import com.prileren.solitaire.Statistics;
import com.prileren.solitaire.score.FreecellScore;
import com.prileren.solitaire.size.FreecellSizeManager;
import com.prileren.solitaire.stack.CardStack;
import com.prileren.solitaire.util.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class FreecellGame extends Game
{
    /**
     * Index layout of the stacks array: cells 0-3, foundations 4-7, tableau stacks 8-15, so
     * STACKS_COUNT is 16; every loop and the isCell/isFoundation/isStack tests rely on these
     * ranges staying contiguous.
     */
    public static final int CELL_0 = 0;
    public static final int CELL_3 = CELL_0 + 3;
    public static final int FOUNDATION_0 = CELL_3 + 1;
    public static final int FOUNDATION_3 = FOUNDATION_0 + 3;
    public static final int STACK_0 = FOUNDATION_3 + 1;
    public static final int STACK_7 = STACK_0 + 7;

    public static final int STACKS_COUNT = STACK_7 + 1;

    public static boolean isCell(int index)
    {
        return index >= CELL_0 && index <= CELL_3;
    }

    public static boolean isFoundation(int index)
    {
        return index >= FOUNDATION_0 && index <= FOUNDATION_3;
    }

    public static boolean isStack(int index)
    {
        return index >= STACK_0 && index <= STACK_7;
    }

    /**
     * Indexed by FreecellShuffle suit codes 0-3 and filled once in the static block; newGame goes
     * through it so a shuffle suit number never reaches Card directly.
     */
    private static int[] suitMap;

    // Maps the shuffle's suit order to the game's card suits
    static
    {
        suitMap = new int[Card.SUITS];
        suitMap[FreecellShuffle.CLUB] = Card.CLUBS;
        suitMap[FreecellShuffle.DIAMOND] = Card.DIAMONDS;
        suitMap[FreecellShuffle.HEART] = Card.HEARTS;
        suitMap[FreecellShuffle.SPADE] = Card.SPADES;
    }

    /**
     * Number of the current deal: 1 to MAX_GAME_NUM for shuffled deals, -1 to -4 for the fixed
     * deals; it is shown as "#n", saved and restored with the state, and prefilled in the
     * selection dialog.
     */
    private int gameNum;
    /**
     * Built with the no-argument constructor, so it uses DefaultRandom and therefore serves the
     * fixed deals for negative numbers.
     */
    private FreecellShuffle shuffle = new FreecellShuffle();
    private Random random = new Random();

    protected void createStacks()
    {
        stacks = new CardStack[STACKS_COUNT];

        for(int i = CELL_0; i <= CELL_3; i++)
        {
            stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_CELL, i);
        }

        for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
        {
            stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_FOUNDATION, i);
        }

        for(int i = STACK_0; i <= STACK_7; i++)
        {
            stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_STACK, i);
        }
    }

    protected void createScore()
    {
        score = new FreecellScore();
    }

    public void newGame()
    {
        // nextInt(MAX_GAME_NUM) yields 0 to 999999, so the +1 gives 1 to 1000000; a random number
        // is never negative, so fixed deals are reached only through selectGameNum.
        newGame(random.nextInt(MAX_GAME_NUM) + 1);
    }

    public void newGame(int num)
    {
        // The same num always yields the same card order, which is what makes a "#n" deal
        // replayable.
        int[] gameCards = shuffle.shuffle(num);
        List<Card> cards = new ArrayList<Card>(gameCards.length);
        for(int intCard: gameCards)
        {
            int suit = suitMap[FreecellShuffle.suit(intCard)];
            // Shuffle ranks start at 0 while Card ranks start at 1; for example int card 13 gives
            // shuffle suit 13 % 4 = 1 (DIAMOND) and rank 13 / 4 + 1 = 4.
            int rank = FreecellShuffle.rank(intCard) + 1;
            Card card = new Card(this, suit, rank);
            cards.add(card);
        }

        deck = new Deck(cards);

        gameNum = num;
        restartGame();
    }

    /**
     * Deals the deck in order, one card per tableau stack from 8 to 15 and then wrapping back to
     * 8; with 52 cards stacks 8-11 get 7 cards and stacks 12-15 get 6, while cells and foundations
     * stay empty.
     */
    protected void dealCards()
    {
        Iterator<Card> it = deck.iterator();
        int i = STACK_0;
        while(it.hasNext())
        {
            Card card = it.next();
            dealAdd(stacks[i], card);
            i++;
            if(i > STACK_7)
                i = STACK_0;
        }
    }

    private void dealAdd(CardStack stack, Card card)
    {
        card.attach();
        stack.add(card);
    }

    public boolean isEasterEgg()
    {
        return gameNum < 0;
    }

    /**
     * The game counts as complete only when all four foundations hold Card.RANKS cards each; the
     * first short foundation returns false at once.
     */
    protected boolean checkCompleted()
    {
        for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
        {
            if(stacks[i].getCardCount() < Card.RANKS)
                return false;
        }

        return true;
    }

    /**
     * Returns how many cards can move as one group: one plus each empty cell, doubled for each
     * empty tableau stack other than the target. For example 2 empty cells and 2 empty stacks give
     * (1 + 2) * 2 * 2 = 12, but only 6 when one of those empty stacks is the target, since it
     * cannot also hold cards in transit. Passing -1 excludes no stack.
     */
    private int maxMovableCount(int targetStackIndex)
    {
        int movableCount = 1;
        for(int i = CELL_0; i <= CELL_3; i++)
        {
            if(stacks[i].getCardCount() == 0)
                movableCount++;
        }

        for(int i = STACK_0; i <= STACK_7; i++)
        {
            if(i != targetStackIndex && stacks[i].getCardCount() == 0)
                movableCount *= 2;
        }

        return movableCount;
    }

    /**
     * Accepts a group only if the destination's own drop rule allows it; a single card skips the
     * size limit, and a larger group must fit maxMovableCount for that destination. src is not
     * consulted.
     */
    protected boolean movable(CardStack src, CardStack dst, CardGroup move)
    {
        if(!dst.dropable(move))
            return false;

        if(move.size() == 1)
            return true;

        return move.size() <= maxMovableCount(dst.getIndex());
    }

    /**
     * Finds a destination for the top count cards of src in fixed priority: the first foundation
     * that accepts them (skipped when src is a foundation), otherwise the tableau stack other than
     * src with the highest getMovableCount, otherwise the first accepting cell (skipped when src
     * is a cell). Returns false and moves nothing when no stack qualifies.
     */
    public boolean autoMove(CardStack src, int count)
    {
        CardGroup move = src.getCardGroup(count);
        CardStack dst = null;

        if(!isFoundation(src.getIndex()))
        {
            for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
            {
                CardStack tmp = stacks[i];
                if(movable(src, tmp, move))
                {
                    dst = tmp;
                    break;
                }
            }
        }

        if(dst == null)
        {
            // Starting at -1 lets a stack whose getMovableCount is 0 still be chosen; on a tie the
            // lower index wins because the test is strictly greater.
            int largestMovableCount = -1;
            for(int i = STACK_0; i <= STACK_7; i++)
            {
                CardStack tmp = stacks[i];
                if(tmp != src && movable(src, tmp, move))
                {
                    int movableCount = tmp.getMovableCount();
                    if(movableCount > largestMovableCount)
                    {
                        dst = tmp;
                        largestMovableCount = movableCount;
                    }
                }
            }
        }

        if(dst == null && !isCell(src.getIndex()))
        {
            for(int i = CELL_0; i <= CELL_3; i++)
            {
                CardStack tmp = stacks[i];
                if(movable(src, tmp, move))
                {
                    dst = tmp;
                    break;
                }
            }
        }

        if(dst != null)
        {
            move(src, dst, move);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void autoMove()
    {
        // Events stay ignored for the whole sweep, pauses included, and are re-enabled before
        // checkGameState runs.
        setIgnoreEvent(true);

        // Highest rank on each suit's foundation, indexed by Card suit, 0 while that suit has
        // none; it is raised with each move so the foundations are not re-read during the sweep.
        final int[] largestFoundation = {0, 0, 0, 0};
        for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
        {
            Card card = stacks[i].top();
            if(card != null)
            {
                largestFoundation[card.getSuit()] = card.getRank();
            }
        }

        // Each pass moves at most one card per suit, and passes repeat until one moves nothing.
        do
        {
            boolean stateChanged = false;

            // Worked skip test: with foundations {3, 2, 3, 3}, suit 0 compares with suits 1 and 3
            // and is skipped because 3 > 2, while suit 1 at rank 2 compares with suits 0 and 2, is
            // not behind either, and may move its 3; a suit at 0 or 1 is never held back by this
            // test.
            for(int suit = 0; suit < Card.SUITS; suit++)
            {
                // Only move a card up when the suits it could still be needed for are not behind
                if(largestFoundation[suit] > 1
                    && (largestFoundation[suit] > largestFoundation[suit ^ 0x1]
                    || largestFoundation[suit] > largestFoundation[suit ^ 0x3]))
                    continue;

                // Visit the stacks first, then the cells
                int stackIndex = STACK_0;
                // stackIndex runs 8 to 15, jumps to 0 after 15 and stops after 3, so tableau tops
                // are tried before cell cards.
                walk:
                while(true)
                {
                    Card card = stacks[stackIndex].top();
                    if(card != null && card.getSuit() == suit
                        && card.getRank() == largestFoundation[suit] + 1)
                    {
                        // Only the single top card is offered, and the first foundation whose
                        // dropable accepts it receives it.
                        CardGroup move = stacks[stackIndex].getCardGroup(1);
                        for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
                        {
                            CardStack foundation = stacks[i];
                            if(foundation.dropable(move))
                            {
                                // The 200 ms pause happens once per pass, before that pass's first
                                // move, so chained passes play out visibly; an interrupt only logs
                                // and skips the pause.
                                if(!stateChanged)
                                {
                                    try
                                    {
                                        Thread.sleep(200);
                                    }
                                    catch(InterruptedException e)
                                    {
                                        Log.w("Solitaire", e);
                                    }
                                }

                                // STATE_PROCESSING marks that an automatic move happened; after the
                                // loop it triggers checkGameState.
                                state = STATE_PROCESSING;
                                move(stacks[stackIndex], foundation, move);
                                stateChanged = true;
                                largestFoundation[suit]++;
                                // The next pass checks the raised foundation again before this
                                // suit moves another card.
                                break walk;
                            }
                        }
                    }

                    if(stackIndex == STACK_7)
                    {
                        stackIndex = CELL_0;
                    }
                    else if(stackIndex == CELL_3)
                    {
                        break;
                    }
                    else
                    {
                        stackIndex++;
                    }
                }
            }

            if(stateChanged)
            {
                // One drop sound per pass that moved something, not one per card.
                getSounds().playDropSound();
                continue;
            }
            else
            {
                break;
            }
        } while(true);

        setIgnoreEvent(false);

        // Only a sweep that moved a card sets STATE_PROCESSING here, so checkGameState is reached
        // after actual moves.
        if(state == STATE_PROCESSING)
            checkGameState();
    }

    /**
     * Picks the message shown when no hint exists: an empty tableau stack is suggested first, a
     * free cell second, and only when neither exists does it report that no hint is available.
     */
    protected void noHint()
    {
        boolean hasEmptyStack = false;
        for(int i = STACK_0; i <= STACK_7; i++)
        {
            if(stacks[i].getCardCount() == 0)
            {
                hasEmptyStack = true;
                break;
            }
        }

        if(!hasEmptyStack)
        {
            boolean hasFreecell = false;
            for(int i = CELL_0; i <= CELL_3; i++)
            {
                if(stacks[i].getCardCount() == 0)
                {
                    hasFreecell = true;
                    break;
                }
            }

            if(hasFreecell)
            {
                showMessage(R.string.message_freecell_move_to_cell);
            }
            else
            {
                showMessage(R.string.message_no_hint_available);
            }
        }
        else
        {
            showMessage(R.string.message_freecell_move_to_empty_stack);
        }
    }

    /**
     * Rebuilds hintCache in priority order: cells to foundations, stacks to foundations, cells to
     * stacks, then stacks to stacks, so foundation moves come first.
     */
    protected void fillHintCache()
    {
        List<Move> hintList = new ArrayList<Move>();

        // -1 matches no stack index, so every empty tableau stack doubles the limit; the same
        // limit is shared by all four passes.
        int maxMovableCount = maxMovableCount(-1);

        addHint(hintList, CELL_0, CELL_3,
            FOUNDATION_0, FOUNDATION_3, maxMovableCount);
        addHint(hintList, STACK_0, STACK_7,
            FOUNDATION_0, FOUNDATION_3, maxMovableCount);
        addHint(hintList, CELL_0, CELL_3,
            STACK_0, STACK_7, maxMovableCount);
        addHint(hintList, STACK_0, STACK_7,
            STACK_0, STACK_7, maxMovableCount);

        hintCache = hintList.toArray(EMPTY_HINT_CACHE);
    }

    /**
     * For each source in srcStart..srcEnd, tries group sizes from the largest allowed down to 1
     * against each destination in dstStart..dstEnd, recording a Move(source, destination, count)
     * for each accepted pair.
     */
    private void addHint(List<Move> hintList, int srcStart, int srcEnd, int dstStart, int dstEnd, int maxMovableCount)
    {
        for(int srcIndex = srcStart; srcIndex <= srcEnd; srcIndex++)
        {
            CardStack src = stacks[srcIndex];
            // Worked bound: 5 movable cards with a limit of 3 tries sizes 3, 2 and 1; a source
            // with 0 movable cards adds nothing.
            int count = Math.min(src.getMovableCount(), maxMovableCount);
            while(count > 0)
            {
                CardGroup move = src.getCardGroup(count);
                for(int dstIdx = dstStart; dstIdx <= dstEnd; dstIdx++)
                {
                    CardStack dst = stacks[dstIdx];
                    // Skips the source itself, destinations that refuse the group, and empty
                    // tableau stacks, so hints never suggest moving onto an empty stack.
                    if(dstIdx == srcIndex || !dst.dropable(move))
                    {
                        continue;
                    }
                    else if(isStack(dstIdx) && dst.getCardCount() == 0)
                    {
                        continue;
                    }
                    else if(count > maxMovableCount)
                    {
                        continue;
                    }

                    hintList.add(new Move(srcIndex, dstIdx, count));

                    // For a foundation or cell destination only the first that accepts a given
                    // size is recorded; every accepting tableau destination is listed.
                    if(isFoundation(dstIdx) || isCell(dstIdx))
                        break;
                }

                count--;
            }
        }
    }

    /**
     * Called when a drop is refused; if the destination itself accepts the group, the refusal came
     * from the size limit in movable, so the player is told more free cells are needed. Otherwise
     * nothing is shown.
     */
    protected void dropFailed(CardStack src, CardStack dst, CardGroup move)
    {
        if(dst.dropable(move))
            showMessage(R.string.message_freecell_need_more_free_cells);
    }

    /**
     * Portrait layout draws the inherited state line and adds the game number at the size
     * manager's coordinates; any other layout goes through drawState_L.
     */
    protected void drawState(Canvas canvas)
    {
        if(sizeManager.portrait())
        {
            super.drawState(canvas);

            // The local cast shadows the field to reach the Freecell positions and expects the
            // size manager to be a FreecellSizeManager.
            FreecellSizeManager sizeManager = (FreecellSizeManager) this.sizeManager;

            drawState(canvas, sizeManager.getGameNumX_P(), sizeManager.getGameNumY_P(),
                getBitmaps().getFont_Game(), sizeManager.getFontWidth_Game(), getGameNumString(), -1);
        }
        else
        {
            drawState_L(canvas);
        }
    }

    /**
     * Draws moves, score, time and game number at x = 1/8, 3/8, 5/8 and 7/8 of the screen width;
     * an 800-pixel screen puts them at 100, 300, 500 and 700.
     */
    protected void drawState_L(Canvas canvas)
    {
        final int fontY = sizeManager.getFontY();
        final int screenWidth = sizeManager.getScreenWidth();
        final int eighthWidth = screenWidth / 8;
        final int halfWidth = screenWidth / 2;

        // The time is read once so the score and the clock are drawn from the same value.
        int time = watch.time();

        drawState(canvas, eighthWidth, fontY, getBitmaps().getFont_Moves(),
            sizeManager.getFontWidth_Moves(), String.valueOf(moves));
        drawState(canvas, halfWidth - eighthWidth, fontY, getBitmaps().getFont_Score(),
            sizeManager.getFontWidth_Score(), getScoreString(time));
        drawState(canvas, halfWidth + eighthWidth, fontY, getBitmaps().getFont_Time(),
            sizeManager.getFontWidth_Time(), FormatUtils.time(time));
        drawState(canvas, screenWidth - eighthWidth, fontY, getBitmaps().getFont_Game(),
            sizeManager.getFontWidth_Game(), getGameNumString());
    }

    protected String getGameNumString()
    {
        return "#" + gameNum;
    }

    /**
     * Shows the game menu with events ignored until an item is picked or the dialog is cancelled;
     * the fifth item, leaving the activity, is listed only when Options.back_button_undo is set,
     * so case 4 can occur only then.
     */
    public void openGameMenu()
    {
        setIgnoreEvent(true);

        Resources resources = getContext().getResources();
        CharSequence[] items;
        if(Options.back_button_undo)
        {
            items = new CharSequence[]{
                resources.getText(R.string.restart),
                resources.getText(R.string.new_game),
                resources.getText(R.string.select_game),
                resources.getText(R.string.statistics),
                resources.getText(R.string.main_menu)
            };
        }
        else
        {
            items = new CharSequence[]{
                resources.getText(R.string.restart),
                resources.getText(R.string.new_game),
                resources.getText(R.string.select_game),
                resources.getText(R.string.statistics)
            };
        }

        new AlertDialog.Builder(getContext())
            .setTitle(R.string.game_menu_title)
            .setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    setIgnoreEvent(false);
                    // which is the item's position in items, so these cases must follow the array
                    // order.
                    switch(which)
                    {
                        case 0:
                            onClickNewGameOrRestart();
                            restartGame();
                            break;
                        case 1:
                            onClickNewGameOrRestart();
                            view.newGame(getType());
                            break;
                        case 2:
                            selectGameNum();
                            break;
                        case 3:
                            Statistics.show(getContext(), getType());
                            break;
                        case 4:
                            ((Activity) getContext()).finish();
                            break;
                    }
                }
            })
            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancelling rather than dismissing runs the cancel listener, which is what
                    // re-enables events.
                    dialog.cancel();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    setIgnoreEvent(false);
                }
            })
            .create().show();
    }

    /**
     * Asks for a deal number in a field prefilled with the current one; valid input starts that
     * deal, invalid input shows an error that reopens this dialog, and Cancel leaves the game
     * unchanged.
     */
    private void selectGameNum()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setTitle(R.string.select_freecell_title)
            .setMessage(R.string.select_freecell_message);

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A length of 7 fits both "1000000" and "-4"; longer text cannot be typed.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_GAME_NUM_LEN)});
        input.setLines(1);
        input.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter only hides the keyboard; a number is accepted only through the OK button.
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
        input.setText(String.valueOf(gameNum));

        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String value = input.getText().toString();
                try
                {
                    // Empty or non-numeric text throws NumberFormatException and leads to the same
                    // error as an out-of-range number.
                    int num = Integer.parseInt(value);
                    // Negative numbers -1 to -4 select the fixed easter egg deals
                    if(num >= 1 && num <= MAX_GAME_NUM
                        || num <= -1 && num >= -4)
                    {
                        onClickNewGameOrRestart();
                        newGame(num);
                    }
                    else
                    {
                        alertInvalidGameNum();
                    }
                }
                catch(NumberFormatException e)
                {
                    alertInvalidGameNum();
                }
            }
        }).setNegativeButton(R.string.cancel, null);

        final Dialog dialog = builder.create();
        // On focus the text is selected so typing replaces it, and the soft keyboard is forced
        // visible for this dialog's window.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    input.selectAll();
                    dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Its OK button reopens selectGameNum, so the player keeps being asked until a valid number is
     * entered or the dialog is cancelled.
     */
    private void alertInvalidGameNum()
    {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.select_freecell_error_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    selectGameNum();
                }
            }).create().show();
    }

    /**
     * Only the game number is stored as Freecell state; restoreStateExtra reads it back and
     * expects a FreecellExtra.
     */
    protected State.StateExtra getStateExtra()
    {
        State.FreecellExtra extra = new State.FreecellExtra();
        extra.gameNum = gameNum;
        return extra;
    }

    protected void restoreStateExtra(State.StateExtra extra)
    {
        gameNum = ((State.FreecellExtra) extra).gameNum;
    }

    /**
     * Upper bound for both random and typed deal numbers; MAX_GAME_NUM_LEN is its digit count, 7.
     */
    public static final int MAX_GAME_NUM = 1000000;
    public static final int MAX_GAME_NUM_LEN = 7;

}
