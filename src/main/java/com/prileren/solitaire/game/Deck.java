/*
 * Builds and holds a list of cards in order, ace to king for each suit, which shuffle randomizes
 * in place.
 */
package com.prileren.solitaire.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Deck implements Iterable<Card> {

    public static final int ONE_DECK = 52;

    public static final int TWO_DECKS = 104;

    List<Card> cards;

    public Deck(Game game) {
        this(game, Deck.ONE_DECK, Card.SUITS);
    }

    public Deck(Game game, int numCards, int numSuitsUsed) {
        cards = new ArrayList<Card>(numCards);
        // starts over with the first suit when more cards are needed
        int suit = 0;
        int rank = Card.ACE;
        // Example: 104 cards with 2 suits gives 4 runs of 13 in suits 0, 1, 0, 1; with 4 suits,
        // the second set of 52 repeats suits 0 to 3.
        while (--numCards >= 0) {
            cards.add(new Card(game, suit, rank));
            if (++rank > Card.KING) {
                rank = Card.ACE;
                if (++suit >= numSuitsUsed)
                    suit = 0;
            }
        }

    }

    public Deck(List<Card> cards) {
        // Copies the list, so later changes to the deck do not alter the caller's list.
        this.cards = new ArrayList<Card>(cards);
    }

    public Card get(int i) {
        return cards.get(i);
    }

    @Override
    public Iterator<Card> iterator() {
        return cards.iterator();
    }

    public int size() {
        return cards.size();
    }

    public void shuffle() {
        Collections.shuffle(cards);
    }
}
