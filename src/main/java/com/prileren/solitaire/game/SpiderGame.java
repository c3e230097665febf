/*
 * Implements Spider on 12 stacks: ten tableau stacks at 0–9, a deck at 10 and a recycle pile at 11
 * that collects completed runs. Two decks are built with the suit count taken from Options. Deals
 * and recycles run as Runnables posted to a Handler, with setIgnoreEvent blocking input until they
 * finish. Every move onto a tableau stack checks for a full run to recycle. The game is complete
 * when the recycle pile holds Deck.TWO_DECKS cards.
 */
package com.prileren.solitaire.game;

import android.os.Handler;
import android.util.Log;

import com.prileren.solitaire.Options;
import com.prileren.solitaire.R;
import com.prileren.solitaire.animation.Animation;
import com.prileren.solitaire.score.SpiderScore;
import com.prileren.solitaire.stack.CardStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpiderGame extends Game {
	/**
	 * DECK is 10 and RECYCLE is 11.
	 */
	public static final int DECK = SpiderGame.STACKS_COUNT - 2;
	public static final int RECYCLE = SpiderGame.STACKS_COUNT - 1;

	public static final int STACK_0 = 0;
	public static final int STACK_9 = 9;
	public static final int STACKS_COUNT = 12;

	/**
	 * Dealt round-robin over ten stacks, so stacks 0–3 get six cards and stacks 4–9 get five.
	 */
	private static final int DEALED_CARDS = 54;

	/**
	 * Read from Options when the object is built, passed to the Deck and saved in the state extra.
	 */
	private int suits = Options.spider_suits;
	/**
	 * new Handler() binds to the Looper of the thread that builds the game, so the posted deals
	 * and recycles run on that thread.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void createDeck() {
		deck = new Deck(this, Deck.TWO_DECKS, suits);
	}

	@Override
	protected void createStacks() {
		stacks = new CardStack[STACKS_COUNT];

		for (int i = STACK_0; i <= STACK_9; ++i) {
			stacks[i] = CardStack.create(this, CardStack.TYPE_SPIDER_STACK, i);
		}
		stacks[DECK] = CardStack.create(this, CardStack.TYPE_SPIDER_DECK, DECK);
		stacks[RECYCLE] = CardStack.create(this, CardStack.TYPE_SPIDER_RECYCLE, RECYCLE);
	}

	@Override
	protected void createScore() {
		score = new SpiderScore();
	}

	@Override
	protected void dealCards() {
		int stackNum = 0;
		for (int i = 0; i < DEALED_CARDS; i++) {
			// Cards 44 to 53 are the last card each stack receives (stack 4 gets 44 and stack 0
			// gets 50), so exactly each top card is dealt face up.
			dealAdd(stacks[stackNum], deck.get(i), i >= DEALED_CARDS - 10);
			stackNum++;
			if (stackNum > STACK_9)
				stackNum = STACK_0;
		}
		CardStack deckPile = stacks[DECK];
		// Every card after the first 54, up to Deck.TWO_DECKS, goes face down to the deck pile,
		// which deal() hands out ten at a time.
		for (int i = DEALED_CARDS; i < Deck.TWO_DECKS; i++) {
			dealAdd(deckPile, deck.get(i), false /* not start card */);
		}
	}

	private void dealAdd(CardStack stack, Card card, boolean open) {
		if (open) {
			card.unhide();
		} else {
			card.hide();
		}
		card.attach();
		stack.add(card);
	}

	public int getSuits() {
		return suits;
	}

	@Override
	protected boolean checkCompleted() {
		return stacks[RECYCLE].getCardCount() >= Deck.TWO_DECKS;
	}

	@Override
	public boolean autoMove(CardStack theStack, int count) {
		CardGroup cardGroup = theStack.getCardGroup(count);
		Card firstCard = cardGroup.getCard(0);

		// choose the best stack to move
		CardStack theToStack = null;
		// Priority 1 is an empty stack, 2 a top card of another suit and 3 a top card of the same
		// suit, and the highest wins. On a tie, priority 3 prefers the destination with more
		// movable cards, priority 2 the one with fewer, and priority 1 keeps the first.
		int movePriority = 0;
		int maxVisible = 0;
		for (int i = STACK_0; i <= STACK_9; i++) {
			CardStack toStack = stacks[i];
			if (toStack == theStack) {
				continue;
			}
			if (toStack.dropable(cardGroup)) {
				Card lastCard = toStack.top();
				// choose a best stack
				int priority = 1;
				if (lastCard != null) {
					if (firstCard.sameSuit(lastCard)) {
						priority = 3;
					} else {
						priority = 2;
					}
				}
				if (priority > movePriority) {
					maxVisible = toStack.getMovableCount();
					movePriority = priority;
					theToStack = toStack;
				} else if (priority == movePriority) {
					if (priority == 3) {
						if (toStack.getMovableCount() > maxVisible) {
							maxVisible = toStack.getMovableCount();
							theToStack = toStack;
						}
					} else if (priority == 2) {
						if (toStack.getMovableCount() < maxVisible) {
							maxVisible = toStack.getMovableCount();
							theToStack = toStack;
						}
					}
				}
			}
		}

		if (theToStack != null) {
			move(theStack, theToStack, cardGroup);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void noHint() {
		// Suggests moving to an empty stack first, then dealing, and otherwise reports that no
		// hint is available.
		boolean hasEmptyStack = false;
		for (int i = STACK_0; i <= STACK_9; i++) {
			if (stacks[i].getCardCount() == 0) {
				hasEmptyStack = true;
				break;
			}
		}
		if (hasEmptyStack) {
			showMessage(R.string.message_spider_move_to_empty_stack);
		} else if (stacks[DECK].getCardCount() > 0) {
			showMessage(R.string.message_spider_deal);
		} else {
			showMessage(R.string.message_no_hint_available);
		}
	}

	/**
	 * Sorts by the rank of the moved group's bottom card, highest first. It finds that card at
	 * cardCount - count in the source. Ties go to the smaller sum of the destination's movable
	 * count and the moved count.
	 */
	private final Comparator<Move> rankCmp = new Comparator<Move>() {
		@Override
		public int compare(Move lhs, Move rhs) {
			CardStack stack = stacks[lhs.from];
			int lhsRank = stack.getCard(stack.getCardCount() - lhs.count).getRank();
			stack = stacks[rhs.from];
			int rt = -(lhsRank - stack.getCard(stack.getCardCount() - rhs.count).getRank());
			if (rt != 0)
				return rt;
			int lhsEmpty = stacks[lhs.to].getMovableCount();
			int rhsEmpty = stacks[rhs.to].getMovableCount();
			return (lhsEmpty + lhs.count) - (rhsEmpty + rhs.count);
		}
	};

	/**
	 * Sorts by the destination's movable count plus the moved count, largest first. For example,
	 * 3+2=5 sorts before 1+2=3.
	 */
	private final Comparator<Move> movableCmp = new Comparator<Move>() {
		@Override
		public int compare(Move lhs, Move rhs) {
			int lhsEmpty = stacks[lhs.to].getMovableCount();
			int rhsEmpty = stacks[rhs.to].getMovableCount();
			return -((lhsEmpty + lhs.count) - (rhsEmpty + rhs.count));
		}
	};

	@Override
	protected void fillHintCache() {
		List<Move> minorCache = new ArrayList<Move>();
		List<Move> midCache = new ArrayList<Move>();
		List<Move> midMinorCache = new ArrayList<Move>();
		List<Move> cache = new ArrayList<Move>();
		List<Move> majorCache = new ArrayList<Move>();
		List<Move> cache0 = new ArrayList<Move>();

		// Only moves between two non-empty tableau stacks are considered, and every run length
		// from the whole movable run down to one card is tried.
		for (int i = STACK_0; i <= STACK_9; i++) {
			CardStack stack = stacks[i];
			for (int j = stack.getMovableCount(); j > 0; j--) {
				CardGroup cardGroup = stack.getCardGroup(j);

				int firstSuit = cardGroup.getCard(0).getSuit();
				for (int k = STACK_0; k <= STACK_9; k++) {
					CardStack dstStack = stacks[k];
					if (k == i || dstStack.getCardCount() <= 0)
						continue;
					if (movable(stack, dstStack, cardGroup)) {
						Move move = new Move(i, k, j);
						int lastSuit = dstStack.getCard(dstStack.getCardCount() - 1).getSuit();
						// A same-suit move goes to cache0 when it takes every visible card, to
						// majorCache when it takes the whole movable run, and to cache when the
						// joined run ends up longer than the source run; otherwise it goes to
						// midCache. The visible check comes first, so a move that fits both goes
						// to cache0.
						if (firstSuit == lastSuit) {
							if (j == stack.getVisibleCount()) {
								cache0.add(move);
							} else if (j == stack.getMovableCount()) {
								majorCache.add(move);
							} else if (dstStack.getMovableCount() + j > stack.getMovableCount()) {
								cache.add(move);
							} else {
								midCache.add(move);
							}
						} else {
							// An off-suit move is kept only when it takes every visible card or
							// the whole movable run. Off-suit moves of part of a run are dropped.
							if (j == stack.getVisibleCount()) {
								midMinorCache.add(move);
							} else if (j == stack.getMovableCount()) {
								minorCache.add(move);
							}
						}
					}
				}
			}
		}

		// Same-suit lists are sorted by the run they leave behind, and the two off-suit lists by
		// rank.
		Collections.sort(cache0, movableCmp);
		Collections.sort(majorCache, movableCmp);
		Collections.sort(cache, movableCmp);
		Collections.sort(midMinorCache, rankCmp);
		Collections.sort(minorCache, rankCmp);
		Collections.sort(midCache, movableCmp);

		// Final hint order is cache0, majorCache, cache, midMinorCache, minorCache, midCache.
		cache0.addAll(majorCache);
		cache0.addAll(cache);
		cache0.addAll(midMinorCache);
		cache0.addAll(minorCache);
		cache0.addAll(midCache);

		hintCache = cache0.toArray(EMPTY_HINT_CACHE);
	}

	public void deal() {
		final CardStack deckPile = stacks[DECK];
		if (deckPile.getCardCount() == 0)
			return;
		// With restricted dealing on, no deal happens while any tableau stack is empty.
		if (Options.spider_restricted_deal) {
			for (int i = STACK_0; i <= STACK_9; i++) {
				if (stacks[i].getCardCount() == 0) {
					showMessage(R.string.message_spider_restricted_deal);
					return;
				}
			}
		}
		getSounds().playDealSound();
		setIgnoreEvent(true);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean startMove = false;
				for (int i = STACK_0; i <= STACK_9; i++) {
					// One card goes to each of the ten stacks in index order, face up, with a 50
					// ms pause after each card.
					CardGroup card = deckPile.detach(1);
					// detach returns the top card still on the deck pile; remove takes it off.
					deckPile.remove(1);
					card.getCard(0).unhide();
					stacks[i].addAndAnimate(card, Animation.LINEAR);
					// Only the first of the ten deal moves has continuous false, so the whole deal
					// undoes as one step.
					addMove(new Move(DECK, i, 1, false, startMove));
					startMove = true;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Log.w("Solitaire", e);
					}
				}
				boolean stateChanged = false;
				// After the deal, each stack is checked for a full run to recycle.
				for (int i = STACK_0; i <= STACK_9; i++) {
					if (recycle(stacks[i])) {
						stateChanged = true;
					}
				}
				hintCacheExpectedMoves = -1;
				// If any recycle was scheduled, input stays blocked, and the recycle Runnable
				// re-enables it.
				if (!stateChanged)
					setIgnoreEvent(false);
			}
		});
	}

	public boolean recycle(final CardStack stack) {
		// A stack qualifies when its movable run holds Card.RANKS cards. The removal is posted 400
		// ms later, yet the method returns true at once.
		if (stack.getMovableCount() == Card.RANKS) {
			setIgnoreEvent(true);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CardGroup cardGroup = stack.detach(Card.RANKS);
					// remove reports whether the card left below must be turned. That flag is kept
					// in the Move so undo can reverse it.
					boolean flip = stack.remove(Card.RANKS);
					if (flip) {
						stack.flip();
					}
					stacks[RECYCLE].addAndAnimate(cardGroup, Animation.LINEAR);
					// continuous is true, so the recycle is undone together with the move before
					// it.
					addMove(new Move(stack.getIndex(), RECYCLE, Card.RANKS, flip, true));
					getSounds().playRecycleSound();
					setIgnoreEvent(false);
				}
			}, 400);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void move(CardStack fromStack, CardStack toStack, CardGroup cardGroup) {
		super.move(fromStack, toStack, cardGroup);
		// Only tableau destinations are checked for a full run.
		if (toStack.getIndex() >= STACK_0 && toStack.getIndex() <= STACK_9) {
			recycle(toStack);
		}
	}

	@Override
	protected void undo(Move lastMove) {
		// A move from DECK is a deal move recorded with flip false. Undo calls flip() on the
		// receiving stack before the base undo takes the card back.
		if (lastMove.from == DECK)
			stacks[lastMove.to].flip();
		super.undo(lastMove);
	}

	@Override
	public boolean onUp(float x, float y) {
		// The press and the release must both land on the deck with no group being dragged. Then
		// the tap deals a row and consumes the event.
		if (!moveGroup.isMoving() && stacks[DECK].contains(downPos.x, downPos.y) && stacks[DECK].contains(x, y)) {
			deal();
			return true;
		} else {
			return super.onUp(x, y);
		}
	}

	@Override
	protected State.StateExtra getStateExtra() {
		final State.SpiderExtra extra = new State.SpiderExtra();
		extra.suits = suits;
		return extra;
	}

	@Override
	protected void restoreStateExtra(State.StateExtra ext) {
		// The cast requires that the saved extra came from a Spider game.
		final State.SpiderExtra extra = (State.SpiderExtra) ext;
		suits = extra.suits;
	}
}
