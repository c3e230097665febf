/*
 * Checks game rules through a real game screen under Robolectric. Each test opens a game type,
 * often empties the table and lays out chosen cards. It then plays by dragging, tapping, flipping
 * or undoing, and checks stack sizes and the latest toast. The last test skips the screen and
 * checks only the FreeCell deal order.
 */
package com.prileren.solitaire.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prileren.solitaire.Options;
import com.prileren.solitaire.R;
import com.prileren.solitaire.SolitaireView;
import com.prileren.solitaire.TestSupport;
import com.prileren.solitaire.stack.CardStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The rules the games rest on, played through the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Set by open and read by drag and clearAll, so every test calls open before using either.
	 */
	private SolitaireView view;
	private Game game;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshOptions();
	}

	private void open(int type) {
		// A second open replaces both fields, which the Klondike test relies on to switch to Vegas
		// mode.
		view = TestSupport.view(TestSupport.gameScreen(type).get());
		game = view.getGame();
	}

	private void drag(CardStack from, int index, CardStack to) {
		// The drop point is the card position at index to.getCardCount(), one past the top of the
		// target stack.
		TestSupport.drag(view, TestSupport.card(game, from, index), TestSupport.card(game, to, to.getCardCount()));
	}

	private void clearAll() {
		// Empties every stack, cells and foundations included, so only the cards a test puts down
		// are on the table.
		for (CardStack stack : game.stacks) {
			stack.clear();
		}
	}

	@Test
	public void freecellMovesARunOnlyAsLongAsFreeCellsAndEmptyColumnsAllow() {
		open(Game.FREECELL);
		clearAll();
		CardStack from = game.stacks[FreecellGame.STACK_0];
		CardStack to = game.stacks[FreecellGame.STACK_0 + 1];
		// The stack holds the king of clubs under a three-card run, 7♥ 6♠ 5♦. Index 1 in the drags
		// below picks up that whole run onto the 8♣.
		TestSupport.put(from, new Card(game, Card.CLUBS, 13), new Card(game, Card.HEARTS, 7),
				new Card(game, Card.SPADES, 6), new Card(game, Card.DIAMONDS, 5));
		TestSupport.put(to, new Card(game, Card.CLUBS, 8));
		// The other six columns and all four cells are filled, leaving no empty place to park
		// cards.
		for (int i = FreecellGame.STACK_0 + 2; i <= FreecellGame.STACK_7; i++) {
			TestSupport.put(game.stacks[i], new Card(game, Card.SPADES, 12));
		}
		for (int i = FreecellGame.CELL_0; i <= FreecellGame.CELL_3; i++) {
			TestSupport.put(game.stacks[i], new Card(game, Card.HEARTS, 12));
		}

		// With no free cell and no empty column, the three-card run is refused: the stack keeps
		// all 4 cards and the need-more-free-cells toast shows.
		drag(from, 1, to);
		assertEquals(4, from.getCardCount());
		assertEquals(view.getContext().getText(R.string.message_freecell_need_more_free_cells),
				ShadowToast.getTextOfLatestToast());

		// With two cells free the run moves: the source is left with the king (1 card) and the
		// target holds 8♣ plus the run (4).
		game.stacks[FreecellGame.CELL_0].clear();
		game.stacks[FreecellGame.CELL_0 + 1].clear();
		drag(from, 1, to);
		assertEquals(1, from.getCardCount());
		assertEquals(4, to.getCardCount());
	}

	@Test
	public void klondikeRecyclesTheStockExceptAfterTheLastVegasPass() {
		Options.set("draw_three", false);
		open(Game.SOLITAIRE);
		SolitaireGame plain = (SolitaireGame) game;
		// 25 one-card flips deal all 24 stock cards, and the 25th flip turns the waste back into a
		// full stock of 24.
		for (int i = 0; i <= 24; i++) {
			plain.flip();
		}
		assertEquals(24, game.stacks[SolitaireGame.DECK].getCardCount());

		Options.set("vegas_mode", true);
		open(Game.SOLITAIRE);
		SolitaireGame vegas = (SolitaireGame) game;
		assertTrue(vegas.isVegasMode());
		// In Vegas mode the same 25 flips never recycle, so the stock stays empty and the waste
		// holds all 24 cards.
		for (int i = 0; i <= 24; i++) {
			vegas.flip();
		}
		assertEquals(0, game.stacks[SolitaireGame.DECK].getCardCount());
		assertEquals(24, game.stacks[SolitaireGame.WASTE].getCardCount());
	}

	@Test
	public void spiderTakesOffAFullSuitRefusesToDealOntoAnEmptyColumnAndUndoesBoth() {
		open(Game.SPIDER);
		CardStack column = game.stacks[0];
		CardStack ace = game.stacks[1];
		column.clear();
		// Column 0 holds spades king down to two (12 cards); the ace waits alone in column 1.
		for (int rank = 13; rank >= 2; rank--) {
			column.add(new Card(game, Card.SPADES, rank));
		}
		TestSupport.put(ace, new Card(game, Card.SPADES, 1));

		// Dropping the ace completes king to ace, so the whole suit of 13 goes to RECYCLE and the
		// column empties.
		drag(ace, 0, column);
		TestSupport.idle(500);
		assertEquals(0, column.getCardCount());
		assertEquals(13, game.stacks[SpiderGame.RECYCLE].getCardCount());

		// Dealing with column 0 empty is refused, so the stock stays at 50 and the restricted-deal
		// toast shows.
		TestSupport.tap(view, TestSupport.card(game, game.stacks[SpiderGame.DECK], 0));
		TestSupport.idle(1000);
		assertEquals(50, game.stacks[SpiderGame.DECK].getCardCount());
		assertEquals(view.getContext().getText(R.string.message_spider_restricted_deal),
				ShadowToast.getTextOfLatestToast());

		// One undo puts back both the removed suit and the ace's move.
		assertTrue(game.undo());
		assertEquals(12, column.getCardCount());
		assertEquals(1, ace.getCardCount());
		assertEquals(0, game.stacks[SpiderGame.RECYCLE].getCardCount());
	}

	@Test
	public void freecellAutoMoveLeavesACardThatTheOtherColourMayStillNeed() {
		open(Game.FREECELL);
		clearAll();
		// Each foundation is built ace to three, indexed by suit from FOUNDATION_0.
		for (int suit = 0; suit < 4; suit++) {
			for (int rank = 1; rank <= 3; rank++) {
				game.stacks[FreecellGame.FOUNDATION_0 + suit].add(new Card(game, suit, rank));
			}
		}
		// After the drag, auto-move sends 4♠ up onto the spade foundation. 5♠ stays because the
		// red foundations are only at 3.
		TestSupport.put(game.stacks[FreecellGame.STACK_0], new Card(game, Card.SPADES, 4));
		TestSupport.put(game.stacks[FreecellGame.STACK_0 + 1], new Card(game, Card.SPADES, 5));
		TestSupport.put(game.stacks[FreecellGame.STACK_0 + 2], new Card(game, Card.HEARTS, 9));
		TestSupport.put(game.stacks[FreecellGame.STACK_0 + 3], new Card(game, Card.CLUBS, 10));

		drag(game.stacks[FreecellGame.STACK_0 + 2], 0, game.stacks[FreecellGame.STACK_0 + 3]);
		assertEquals(0, game.stacks[FreecellGame.STACK_0].getCardCount());
		assertEquals(4, game.stacks[FreecellGame.FOUNDATION_0 + Card.SPADES].top().getRank());
		assertEquals(1, game.stacks[FreecellGame.STACK_0 + 1].getCardCount());
	}

	@Test
	public void freecellShuffleWithTheJavaGeneratorDealsEveryCardOnce() {
		int[] cards = new FreecellShuffle(new FreecellShuffle.JavaRandom()).shuffle(617);
		// Sorted, the seed-617 deal must equal 0..51, so each card appears once and none is
		// missing.
		Arrays.sort(cards);
		int[] all = new int[52];
		Arrays.setAll(all, i -> i);
		assertArrayEquals(all, cards);
	}
}
