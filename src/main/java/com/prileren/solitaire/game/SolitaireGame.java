/*
 * Implements Klondike-style solitaire on a 13-slot stack array: seven tableau stacks at 0–6, four
 * foundations at 7–10, the stock (DECK) at 11 and the waste at 12. The overridden Game hooks build
 * the stacks and score and deal the cards, and they answer the base class's questions about hints,
 * automatic moves and completion. flip moves cards from stock to waste, or turns the waste back
 * over and counts a pass. The draw count, Vegas mode and the pass counter are saved through
 * getStateExtra and put back by restoreStateExtra.
 */
package com.prileren.solitaire.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import com.prileren.solitaire.Options;
import com.prileren.solitaire.R;
import com.prileren.solitaire.Statistics;
import com.prileren.solitaire.score.SolitaireTimedScore;
import com.prileren.solitaire.score.SolitaireVegasScore;
import com.prileren.solitaire.stack.CardStack;
import com.prileren.solitaire.util.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SolitaireGame extends Game {
	/**
	 * With STACKS_COUNT at 13, DECK is 11 and WASTE is 12. The index helpers and the loop orders
	 * in autoComplete and fillHintCache depend on this layout.
	 */
	public static final int DECK = SolitaireGame.STACKS_COUNT - 2;
	public static final int WASTE = SolitaireGame.STACKS_COUNT - 1;

	public static final int FOUNDATION_0 = 7;
	public static final int FOUNDATION_3 = 10;

	public static final int STACK_0 = 0;
	public static final int STACK_6 = 6;

	public static final int STACKS_COUNT = 13;

	/**
	 * Read from Options when the object is built, so it can differ from the current option after a
	 * restore. It is the number of cards flip turns, and in Vegas mode it is also the pass limit
	 * that flipable checks.
	 */
	private int flipCount = Options.draw_three ? 3 : 1;
	/**
	 * flip increases this each time the waste goes back to the stock, undo of such a move
	 * decreases it, and resetState sets it to zero.
	 */
	private int pass; // the # of the pass on the stock
	private boolean vegasMode = Options.vegas_mode;

	@Override
	protected void createStacks() {
		stacks = new CardStack[STACKS_COUNT];

		// attach 7 stacks first, stack 0 to stack 6
		for (int i = STACK_0; i <= STACK_6; ++i) {
			stacks[i] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_STACK, i);
		}
		// attach 4 foundation stacks second, from 0 to 3
		for (int i = FOUNDATION_0; i <= FOUNDATION_3; ++i) {
			stacks[i] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_FOUNDATION, i);
		}
		stacks[DECK] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_DECK, DECK);
		stacks[WASTE] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_WASTE, WASTE);
	}

	@Override
	protected void createScore() {
		// choose score type
		if (vegasMode) {
			// Vegas scoring does not depend on the draw count, but the timed score is built with
			// flipCount.
			score = new SolitaireVegasScore();
		} else {
			score = new SolitaireTimedScore(flipCount);
		}
	}

	@Override
	protected void resetState() {
		super.resetState();
		pass = 0;
	}

	@Override
	protected void dealCards() {
		// rows is 7. Row i gives one card to each stack from i to 6, so stack k ends with k+1
		// cards, 28 cards in all, and every card left in the deck goes face down to the stock.
		final int rows = STACK_6 - STACK_0 + 1;
		Iterator<Card> it = deck.iterator();
		for (int i = 0; i < rows; i++) {
			for (int j = STACK_0 + i; j <= STACK_6; j++) {
				// The first card of each row goes to stack i, which gets no more cards, so only
				// the top card of each tableau stack is dealt face up.
				dealAdd(stacks[j], it.next(), (j - STACK_0) == i);
			}
		}
		CardStack deckPile = stacks[DECK];
		while (it.hasNext()) {
			dealAdd(deckPile, it.next(), false /* not start card */);
		}
	}

	/**
	 * The face state is set before the card is attached and added.
	 */
	private void dealAdd(CardStack stack, Card card, boolean open) {
		if (open) {
			card.unhide();
		} else {
			card.hide();
		}
		card.attach();
		stack.add(card);
	}

	public boolean isVegasMode() {
		return vegasMode;
	}

	public boolean isDrawThree() {
		return flipCount == 3;
	}

	public static boolean isDeck(int index) {
		return index == DECK;
	}

	public static boolean isWaste(int index) {
		return index == WASTE;
	}

	public static boolean isFoundation(int index) {
		return index >= FOUNDATION_0 && index <= FOUNDATION_3;
	}

	public static boolean isStack(int index) {
		return index >= STACK_0 && index <= STACK_6;
	}

	@Override
	protected boolean checkAutoCompletable() {
		// This returns true only when the stock is empty, the waste holds at most one card and
		// every tableau card is part of its stack's movable run, so no card is hidden or blocked.
		if (stacks[DECK].getCardCount() > 0 || stacks[WASTE].getCardCount() > 1)
			return false;
		for (int i = STACK_0; i <= STACK_6; ++i) {
			if (stacks[i].getCardCount() > stacks[i].getMovableCount())
				return false;
		}
		return true;
	}

	@Override
	protected boolean checkCompleted() {
		for (int i = FOUNDATION_0; i <= FOUNDATION_3; i++) {
			// A foundation is full when it holds Card.RANKS cards, one whole suit.
			if (stacks[i].getCardCount() < Card.RANKS) {
				return false;
			}
		}
		return true;
	}

	public boolean flipable() {
		// Outside Vegas mode the waste can be turned over without limit. In Vegas with draw three,
		// passes 0 and 1 return true, so the waste can be turned over twice. With draw one, pass <
		// 0 never holds, and the second clause needs an empty waste, which flip's turnover branch
		// rules out, so the waste is never turned over.
		if (vegasMode) {
			// in vegas, it's not flipable if it reaches the last pass
			return pass < flipCount - 1 || (pass == flipCount - 1 && stacks[WASTE].getCardCount() == 0 && stacks[DECK].getCardCount() > 0);
		}
		return true;
	}

	@Override
	public boolean autoMove(CardStack stack, int count) {
		// Foundations are tried first, unless the source is itself a foundation, and the first one
		// that accepts wins.
		CardGroup cardGroup = stack.getCardGroup(count);
		// first round, move to foundation
		CardStack toStack = null;

		if (!isFoundation(stack.getIndex())) {
			for (int i = FOUNDATION_0; i <= FOUNDATION_3; i++) {
				CardStack candidate = stacks[i];
				if (movable(stack, candidate, cardGroup)) {
					toStack = candidate;
					break;
				}
			}
		}

		// second round, move to stacks
		if (toStack == null) {
			// Starting at -1 lets an empty stack, with 0 visible cards, still be chosen. The
			// strict > sends ties to the lowest index, so the destination is the accepting stack
			// with the most visible cards.
			int maxVisible = -1;
			for (int i = STACK_0; i <= STACK_6; i++) {
				CardStack candidate = stacks[i];
				if (candidate == stack)
					continue;
				if (movable(stack, candidate, cardGroup) && candidate.getVisibleCount() > maxVisible) {
					toStack = candidate;
					maxVisible = candidate.getVisibleCount();
				}
			}
		}

		if (toStack != null) {
			move(stack, toStack, cardGroup);
			return true;
		}
		return false;
	}

	@Override
	public void autoComplete() {
		// STATE_PROCESSING marks auto-complete in progress, so a second call returns early.
		if (state != STATE_AUTO_COMPLETABLE)
			return; // not auto completable
		setIgnoreEvent(true);
		state = STATE_PROCESSING;
		boolean allEmpty, moved;
		do {
			allEmpty = true;
			moved = false;
			// Visits stacks 0 to 6, then WASTE, then stops at -1. Each sweep moves at most one top
			// card from each source, to the first foundation that accepts it.
			for (int i = STACK_0; i != -1; i = (i == STACK_6 ? WASTE : (i == WASTE ? -1 : i + 1))) {
				CardStack stack = stacks[i];
				if (stack.getCardCount() > 0) {
					CardGroup cardGroup = stack.getCardGroup(1);
					for (int j = FOUNDATION_0; j <= FOUNDATION_3; j++) {
						final CardStack foundation = stacks[j];
						if (foundation.dropable(cardGroup)) {
							move(stack, foundation, cardGroup);
							try {
								// Pauses 50 ms on the calling thread after each move.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								Log.w("Solitaire", e);
							}
							moved = true;
							break;
						}
					}
					// test if this stack is also empty
					if (stack.getCardCount() > 0) {
						allEmpty = false;
					}
				}
			}
			// The loop ends once every source is empty, or after a full sweep in which nothing
			// moved.
			if (allEmpty)
				break;
		} while (moved);
		setIgnoreEvent(false);
		checkGameState();
	}

	@Override
	protected void noHint() {
		CardStack stack = stacks[DECK];
		CardStack dest = stacks[WASTE];
		// && binds tighter than ||. So drawing is suggested when the stock has cards, or when the
		// waste has cards and flipable allows turning it over.
		if (stack.getCardCount() > 0 || dest.getCardCount() > 0 && flipable()) {
			showMessage(R.string.message_solitaire_draw);
		} else {
			showMessage(R.string.message_no_hint_available);
		}
	}

	@Override
	protected void fillHintCache() {
		// Main hints go in cache and lesser hints in minorCache, which is added at the end. The
		// result is ordered: moves to the foundations, whole-run tableau moves and
		// waste-to-tableau moves first, then partial-run moves and foundation-to-tableau moves.
		List<Move> cache = new ArrayList<Move>();

		// move cards to foundation
		for (int i = 0; i != -1; i = (i == STACK_6 ? WASTE : (i == WASTE ? -1 : i + 1))) {
			CardStack stack = stacks[i];
			if (stack.getMovableCount() > 0) {
				CardGroup cardGroup = stack.getCardGroup(1);
				for (int j = FOUNDATION_0; j <= FOUNDATION_3; j++) {
					final CardStack foundation = stacks[j];
					if (movable(stack, foundation, cardGroup)) {
						cache.add(new Move(i, j, 1));
						break;
					}
				}
			}
		}

		// minor moves
		List<Move> minorCache = new ArrayList<Move>();

		// move cards among stacks
		for (int i = STACK_0; i <= STACK_6; i++) {
			CardStack stack = stacks[i];
			int startMovable = stack.getMovableCount();
			// j runs from the longest movable run down to a single card.
			for (int j = startMovable; j > 0; j--) {
				CardGroup cardGroup = stack.getCardGroup(j);

				// A run that starts with a king and makes up the whole stack is skipped.
				boolean lastSelected = cardGroup.getCard(0).getRank() == Card.KING;
				if (lastSelected && j == stack.getCardCount())
					continue; // don't move all cards if there is a king

				for (int k = STACK_0; k <= STACK_6; k++) {
					if (k == i)
						continue;
					if (movable(stack, stacks[k], cardGroup)) {
						Move move = new Move(i, k, j);
						// Moving the whole movable run is a main hint; moving part of it is a
						// lesser hint.
						if (j == startMovable) {
							cache.add(move);
						} else {
							minorCache.add(move);
						}
						// For a king-led group, only the first stack that accepts it is recorded.
						if (lastSelected) {
							break;
						}
					}
				}
			}
		}

		// move cards from waste to stack or foundation
		for (int i = WASTE; i != -1; i = (i == WASTE ? FOUNDATION_0 : (i == FOUNDATION_3 ? -1 : i + 1))) {
			CardStack stack = stacks[i];
			// A foundation is a source only when it holds more than two cards. Waste moves become
			// main hints and foundation moves become lesser ones.
			if ((i == WASTE || stack.getCardCount() > 2) && stack.getMovableCount() > 0) {
				CardGroup cardGroup = stack.getCardGroup(1);
				boolean lastSelected = cardGroup.getCard(0).getRank() == Card.KING;
				for (int j = STACK_0; j <= STACK_6; j++) {
					if (movable(stack, stacks[j], cardGroup)) {
						Move move = new Move(i, j, 1);
						if (i != WASTE) {
							minorCache.add(move);
						} else {
							cache.add(move);
						}
						if (lastSelected) {
							break;
						}
					}
				}
			}
		}

		cache.addAll(minorCache);
		hintCache = cache.toArray(EMPTY_HINT_CACHE);
	}

	public void flip() {
		final CardStack stack = stacks[DECK];
		final CardStack dest = stacks[WASTE];
		// When the stock has cards, up to flipCount of them go to the waste. Only when the stock
		// is empty can the whole waste go back, and that counts as a new pass.
		if (stack.getCardCount() > 0) {
			// if deck has cards: flip # cards
			move(stack, dest, stack.detach(flipCount));
			getSounds().playFlipSound();
		} else if (dest.getCardCount() > 0 && flipable()) {
			// if deck is empty: flip over waste
			pass++;
			move(dest, stack, dest.detach(dest.getCardCount()));
			getSounds().playFlipOverSound();
		}
	}

	@Override
	protected void undo(Move lastMove) {
		// In this class only flip's turnover moves cards into DECK, so undoing such a move takes
		// back one pass.
		if (lastMove.to == DECK)
			pass--;
		super.undo(lastMove);
	}

	@Override
	public boolean onUp(float x, float y) {
		// if it is not an group move, check if clicked the deck
		if (!moveGroup.isMoving() && stacks[DECK].contains(downPos.x, downPos.y) && stacks[DECK].contains(x, y)) {
			flip();
			return true;
		}
		return super.onUp(x, y);
	}

	@Override
	protected String getScoreString(int time) {
		if (vegasMode) {
			// With cumulative Vegas scoring, the money total is added to the game score, for
			// example -20 plus 100 shows 80. A completed game shows the money total alone.
			int score = this.score.time(time).score();
			if (Options.vegas_cumulative) {
				// show the money buy in vegas mode
				if (isCompleted()) {
					score = Options.vegas_money;
				} else {
					score += Options.vegas_money;
				}
			}
			return FormatUtils.vegasScore(score);
		} else {
			return super.getScoreString(time);
		}
	}

	@Override
	public void openGameMenu() {
		// Board input stays blocked while the menu is open. It is re-enabled on an item click, or
		// through the cancel listener, which the Cancel button triggers through dialog.cancel().
		setIgnoreEvent(true);
		final Resources res = getContext().getResources();
		CharSequence[] items;
		// The fifth item, main menu (index 4), exists only when the back button is set to undo.
		// Otherwise the switch never sees case 4.
		if (Options.back_button_undo) {
			items = new CharSequence[] { res.getText(R.string.restart), res.getText(R.string.new_game_draw_1),
					res.getText(R.string.new_game_draw_3), res.getText(R.string.statistics), res.getText(R.string.main_menu) };
		} else {
			items = new CharSequence[] { res.getText(R.string.restart), res.getText(R.string.new_game_draw_1),
					res.getText(R.string.new_game_draw_3), res.getText(R.string.statistics) };
		}
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.game_menu_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setIgnoreEvent(false);
						switch (which) {
						case 0: // restart
							onClickNewGameOrRestart();
							restartGame();
							break;
						case 1: // new game draw 1
							onClickNewGameOrRestart();
							// draw_three is written before newGame is called, because flipCount
							// takes its value from Options.draw_three when a game object is built.
							Options.set("draw_three", false);
							view.newGame(getType());
							break;
						case 2: // new game draw 3
							onClickNewGameOrRestart();
							Options.set("draw_three", true);
							view.newGame(getType());
							break;
						case 3: // statistics
							Statistics.show(getContext(), getType());
							break;
						case 4: // main menu
							((Activity) getContext()).finish();
						}
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						setIgnoreEvent(false);
					}
				}).create();
		dialog.show();
	}

	@Override
	protected State.StateExtra getStateExtra() {
		final State.SolitaireExtra extra = new State.SolitaireExtra();
		extra.flipCount = flipCount;
		extra.vegasMode = vegasMode;
		extra.pass = pass;
		return extra;
	}

	@Override
	protected void restoreStateExtra(State.StateExtra ext) {
		// The cast requires that the saved extra came from a Solitaire game.
		final State.SolitaireExtra extra = (State.SolitaireExtra) ext;
		flipCount = extra.flipCount;
		vegasMode = extra.vegasMode;
		pass = extra.pass;
	}
}
