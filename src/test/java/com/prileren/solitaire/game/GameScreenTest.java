/*
 * Drives the game screen as a player would, through touches on cards and toolbar icons, menu
 * dialogs and the back key. The tests cover Klondike drawing, moving and undoing, and the settings
 * screen opened from a game. They also cover FreeCell numbered deals, Spider's stock, and saving
 * and restoring a game across screens. Further tests check how abandoned and won games count in
 * the statistics, and that the background follows the view size. Each test starts from fresh
 * preferences, and a file saved by one screen is read by the next screen of the same type within
 * the same test.
 */
package com.prileren.solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prileren.solitaire.MainMenu;
import com.prileren.solitaire.Options;
import com.prileren.solitaire.Preferences;
import com.prileren.solitaire.R;
import com.prileren.solitaire.Solitaire;
import com.prileren.solitaire.SolitaireView;
import com.prileren.solitaire.TestSupport;
import com.prileren.solitaire.stack.CardStack;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private SolitaireView view;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshOptions();
	}

	/**
	 * Keeps the screen's view for the tap and drag helpers and returns the game it shows.
	 */
	private Game open(ActivityController<Solitaire> screen) {
		view = TestSupport.view(screen.get());
		return view.getGame();
	}

	private void tap(PointF at) {
		TestSupport.tap(view, at);
	}

	private void drag(PointF from, PointF to) {
		TestSupport.drag(view, from, to);
	}

	/**
	 * Writes each card's suit and rank, then + for face up or - for face down, with | after each
	 * stack; two games with equal strings have the same cards in the same places and facings.
	 */
	private static String layout(Game game) {
		StringBuilder text = new StringBuilder();
		for (CardStack stack : game.stacks) {
			for (Card card : stack) {
				text.append(card.getSuit()).append(card.getRank()).append(card.isVisible() ? '+' : '-');
			}
			text.append('|');
		}
		return text.toString();
	}

	/**
	 * Opens the game's menu dialog, clicks the given item and returns the dialog that item opened.
	 */
	private static AlertDialog chooseFromGameMenu(Game game, int item) {
		game.openGameMenu();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void klondikeFromTheMainMenuDrawsMovesAndUndoes() {
		MainMenu menu = TestSupport.mainMenu();
		menu.findViewById(R.id.solitaire_button).performClick();
		// Item 1 of the Klondike dialog picks draw three before the game screen starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Options.draw_three);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("type", 0));

		SolitaireGame game = (SolitaireGame) open(Robolectric.buildActivity(Solitaire.class, intent).setup());
		assertTrue(game.isDrawThree());
		CardStack deck = game.stacks[SolitaireGame.DECK];
		CardStack waste = game.stacks[SolitaireGame.WASTE];
		tap(TestSupport.card(game, deck, 0));
		// Tapping the deck draws three cards: the stock goes from 24 to 21 and the waste gets 3.
		assertEquals(21, deck.getCardCount());
		assertEquals(3, waste.getCardCount());

		// Columns 0 and 1 become a lone six of hearts and a lone seven of spades, so moving the
		// red six onto the black seven is legal.
		TestSupport.put(game.stacks[0], new Card(game, Card.HEARTS, 6));
		TestSupport.put(game.stacks[1], new Card(game, Card.SPADES, 7));
		// The target is where a card at index 1 would sit, just below the seven.
		drag(TestSupport.card(game, game.stacks[0], 0), TestSupport.card(game, game.stacks[1], 1));
		assertEquals(0, game.stacks[0].getCardCount());
		assertEquals(2, game.stacks[1].getCardCount());
		// Two moves have been made: the draw and the drag.
		assertEquals(2, game.getMoves());

		// Icon 1 is undo; it reverses only the drag, so the six returns to column 0.
		tap(TestSupport.icon(game, 1));
		assertEquals(1, game.stacks[0].getCardCount());
		assertEquals(6, game.stacks[0].top().getRank());
		assertEquals(1, game.stacks[1].getCardCount());
	}

	@Test
	public void settingsFromAKlondikeGameLeaveOutSpiderAndTellWhenDrawThreeTakesEffect() {
		ActivityController<Solitaire> screen = TestSupport.gameScreen(Game.SOLITAIRE);
		Game game = open(screen);
		// Icon 3 opens settings; its intent is then built into a real Preferences screen.
		tap(TestSupport.icon(game, 3));
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();

		assertNull(settings.findPreference("spider_category"));
		assertNotNull(settings.findPreference("solitaire_category"));

		((CheckBoxPreference) settings.findPreference("draw_three")).setChecked(false);
		assertFalse(Options.draw_three);
		// Changing draw three during a game shows the setting-effect message as a toast.
		assertEquals(settings.getText(R.string.message_setting_effect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freecellSelectGameDealsTheNumberedGameOrShowsTheError() {
		FreecellGame game = (FreecellGame) open(TestSupport.gameScreen(Game.FREECELL));

		// Item 2 of the game menu opens the select-game dialog, whose view is a text field.
		AlertDialog select = chooseFromGameMenu(game, 2);
		((EditText) shadowOf(select).getView()).setText("617");
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);

		int[] suits = new int[4];
		suits[FreecellShuffle.CLUB] = Card.CLUBS;
		suits[FreecellShuffle.DIAMOND] = Card.DIAMONDS;
		suits[FreecellShuffle.HEART] = Card.HEARTS;
		suits[FreecellShuffle.SPADE] = Card.SPADES;
		int[] deal = new FreecellShuffle().shuffle(617);
		// Card i of the expected deal lies in column i % 8 at depth i / 8; for example, card 10
		// goes to column 2 at index 1.
		for (int i = 0; i < deal.length; i++) {
			Card card = game.stacks[FreecellGame.STACK_0 + i % 8].getCard(i / 8);
			assertEquals(suits[FreecellShuffle.suit(deal[i])], card.getSuit());
			// Shuffle ranks start at 0, while Card ranks start at 1.
			assertEquals(FreecellShuffle.rank(deal[i]) + 1, card.getRank());
		}
		assertEquals("#617", game.getGameNumString());

		// 1000001 is refused: the error message is shown and the deal stays #617.
		select = chooseFromGameMenu(game, 2);
		((EditText) shadowOf(select).getView()).setText("1000001");
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		assertEquals(view.getContext().getText(R.string.select_freecell_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("#617", game.getGameNumString());
	}

	@Test
	public void spiderStockDealsOneCardToEachColumn() {
		Game game = open(TestSupport.gameScreen(Game.SPIDER));
		int[] before = new int[10];
		for (int i = 0; i < 10; i++) {
			before[i] = game.stacks[i].getCardCount();
		}

		// Tapping the stock deals one card to each of the ten columns; idling 1 s lets that work
		// run on the main looper.
		tap(TestSupport.card(game, game.stacks[SpiderGame.DECK], 0));
		TestSupport.idle(1000);

		for (int i = 0; i < 10; i++) {
			assertEquals(before[i] + 1, game.stacks[i].getCardCount());
			assertTrue(game.stacks[i].top().isVisible());
		}
		// 40 left after one deal of ten means the stock started with 50.
		assertEquals(40, game.stacks[SpiderGame.DECK].getCardCount());
	}

	@Test
	public void aGameLeftComesBackWithItsCardsMovesAndUndoHistory() {
		ActivityController<Solitaire> screen = TestSupport.gameScreen(Game.SOLITAIRE);
		Game game = open(screen);
		tap(TestSupport.card(game, game.stacks[SolitaireGame.DECK], 0));
		String cards = layout(game);
		// Pausing saves the game to the file for its type, and the next screen of the same type
		// loads it.
		screen.pause().stop().destroy();

		Game restored = open(TestSupport.gameScreen(Game.SOLITAIRE));
		// The restored game is a new object rebuilt from the file, with the same layout, move
		// count and undo history.
		assertNotSame(game, restored);
		assertEquals(cards, layout(restored));
		assertEquals(1, restored.getMoves());
		assertEquals(1, restored.undos.size());

		assertTrue(restored.undo());
		assertEquals(0, restored.stacks[SolitaireGame.WASTE].getCardCount());
	}

	@Test
	public void newGameFromTheMenuCountsTheAbandonedGameAsLost() {
		FreecellGame game = (FreecellGame) open(TestSupport.gameScreen(Game.FREECELL));
		game.newGame(1);
		CardStack column = game.stacks[FreecellGame.STACK_0];
		// Dragging the bottom card of column 0 into cell 0 makes the game started.
		drag(TestSupport.card(game, column, column.getCardCount() - 1), TestSupport.card(game, game.stacks[FreecellGame.CELL_0], 0));
		assertTrue(game.isStarted());

		tap(TestSupport.icon(game, 4));
		// Item 1 of the game menu deals a new game; the started, unwon game counts as played and
		// sets the streak to -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals(1, Options.getInt("stat_freecell_played"));
		assertEquals(-1, Options.getInt("stat_freecell_streak"));
		assertNotSame(game, view.getGame());
		assertEquals(0, view.getGame().getMoves());
	}

	@Test
	public void anUntouchedGameLeftAndReopenedIsNotCountedAsLostOnANewGame() {
		ActivityController<Solitaire> screen = TestSupport.gameScreen(Game.FREECELL);
		open(screen);
		screen.pause().stop().destroy();

		Game reopened = open(TestSupport.gameScreen(Game.FREECELL));
		// A reopened game that was never touched is not started, so a new game records nothing.
		assertFalse(reopened.isStarted());
		tap(TestSupport.icon(reopened, 4));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, Options.getInt("stat_freecell_played"));
	}

	/** Wins a FreeCell game by dragging the last king onto its foundation. */
	private void winByHand(Game game) {
		for (CardStack stack : game.stacks) {
			stack.clear();
		}
		// Suit 3 stops at rank 12; its king is then placed alone in column 0, so dragging it home
		// is the only move needed.
		for (int suit = 0; suit < 4; suit++) {
			for (int rank = 1; rank <= (suit == 3 ? 12 : 13); rank++) {
				game.stacks[FreecellGame.FOUNDATION_0 + suit].add(new Card(game, suit, rank));
			}
		}
		TestSupport.put(game.stacks[FreecellGame.STACK_0], new Card(game, 3, 13));

		drag(TestSupport.card(game, game.stacks[FreecellGame.STACK_0], 0),
				TestSupport.card(game, game.stacks[FreecellGame.FOUNDATION_0 + 3], 0));
	}

	@Test
	public void aWinByHandRecordsTheMovesTheGameShows() {
		Game game = open(TestSupport.gameScreen(Game.FREECELL));
		winByHand(game);

		assertTrue(game.isCompleted());
		assertEquals(1, game.getMoves());
		assertEquals(1, Options.getInt("stat_freecell_won"));
		assertEquals(game.getMoves(), Options.getInt("stat_freecell_best_moves"));
		// The best and total move counts both equal the game's single move.
		assertEquals(game.getMoves(), Options.getInt("stat_freecell_total_mvoes"));
	}

	@Test
	public void aWonOrUnreadableSavedGameIsNotRestored() throws Exception {
		ActivityController<Solitaire> screen = TestSupport.gameScreen(Game.FREECELL);
		winByHand(open(screen));
		// A won game's file is deleted on pause, so the next screen deals a new game.
		screen.pause().stop().destroy();

		Game next = open(TestSupport.gameScreen(Game.FREECELL));
		assertFalse(next.isCompleted());
		// All 52 cards are dealt, since every card leaves exactly one + or -.
		assertEquals(52, layout(next).replaceAll("[^+-]", "").length());
		// Reopening does not count the win a second time.
		assertEquals(1, Options.getInt("stat_freecell_won"));

		// game_2 is the FreeCell save file; bytes that are not an object stream make the load
		// fail, so a fresh game with no moves is dealt.
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("game_2", 0)) {
			out.write("not a game".getBytes());
		}
		assertEquals(0, open(TestSupport.gameScreen(Game.FREECELL)).getMoves());
	}

	@Test
	public void theBackKeyUndoesOnlyWhileTheOptionSaysSo() {
		ActivityController<Solitaire> screen = TestSupport.gameScreen(Game.SOLITAIRE);
		Game game = open(screen);
		tap(TestSupport.card(game, game.stacks[SolitaireGame.DECK], 0));
		// The option is set after the draw, so that back undoes that draw.
		Options.set("back_button_undo", true);

		pressBack(screen.get());
		assertEquals(0, game.stacks[SolitaireGame.WASTE].getCardCount());
		assertFalse(screen.get().isFinishing());

		Options.set("back_button_undo", false);
		pressBack(screen.get());
		// With the option off, back takes its default path and the screen finishes.
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void theBackgroundTakesEachNewScreenSize() {
		open(TestSupport.gameScreen(Game.SOLITAIRE));
		// Three layouts with different sizes are applied; the background must follow the last one,
		// 600 by 1000.
		view.layout(0, 0, 480, 800);
		view.layout(0, 0, 800, 480);
		view.layout(0, 0, 600, 1000);

		assertEquals(600, view.getBitmaps().getBackground().getWidth());
		assertEquals(1000, view.getBitmaps().getBackground().getHeight());
	}

	/**
	 * Sends a full press, down then up, since the default back handling needs both events.
	 */
	private static void pressBack(Solitaire screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
