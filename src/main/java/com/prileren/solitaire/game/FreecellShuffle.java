/*
 * Produces a card order for a deal number: cards are ints packing rank * 4 + suit, a descending
 * array is shuffled by a swap loop driven by a seeded Random, and the same number with the same
 * generator always gives the same order. Random abstracts the generator: DefaultRandom is a 31-bit
 * linear congruential generator whose rand returns 0 to 32767, and JavaRandom wraps
 * java.util.Random. Only DefaultRandom enables the four fixed deals for numbers -1 to -4.
 */
package com.prileren.solitaire.game;

public class FreecellShuffle
{
    public static final int ACE = 0;
    public static final int DEUCE = 1;

    public static final int CLUB = 0;
    public static final int DIAMOND = 1;
    public static final int HEART = 2;
    public static final int SPADE = 3;

    /**
     * A packed card is rank * 4 + suit, so 13 decodes to suit 1 (DIAMOND) and rank 3, a four when
     * ranks count from ACE = 0.
     */
    public static int suit(int card)
    {
        return card % 4;
    }

    public static int rank(int card)
    {
        return card / 4;
    }

    // Fixed deals for game numbers -1 to -4
    private static int[][] easterEggs = {
        {
            0,
            1,
            2,
            3,
            44,
            45,
            46,
            47,
            8,
            9,
            10,
            11,
            36,
            37,
            38,
            39,
            16,
            17,
            18,
            19,
            28,
            29,
            30,
            31,
            24,
            25,
            26,
            27,
            20,
            21,
            22,
            23,
            32,
            33,
            34,
            35,
            12,
            13,
            14,
            15,
            40,
            41,
            42,
            43,
            4,
            5,
            6,
            7,
            48,
            49,
            50,
            51
        },
        {
            3,
            2,
            1,
            0,
            27,
            26,
            25,
            24,
            51,
            50,
            49,
            48,
            23,
            22,
            21,
            20,
            47,
            46,
            45,
            44,
            19,
            18,
            17,
            16,
            43,
            42,
            41,
            40,
            15,
            14,
            13,
            12,
            39,
            38,
            37,
            36,
            11,
            10,
            9,
            8,
            35,
            34,
            33,
            32,
            7,
            6,
            5,
            4,
            31,
            30,
            29,
            28
        },
        {
            51,
            50,
            49,
            48,
            23,
            22,
            21,
            20,
            47,
            46,
            45,
            44,
            19,
            18,
            17,
            16,
            43,
            42,
            41,
            40,
            15,
            14,
            13,
            12,
            39,
            38,
            37,
            36,
            11,
            10,
            9,
            8,
            35,
            34,
            33,
            32,
            7,
            6,
            5,
            4,
            31,
            30,
            29,
            28,
            3,
            2,
            1,
            0,
            27,
            26,
            25,
            24
        },
        {
            51,
            44,
            37,
            30,
            23,
            17,
            11,
            5,
            50,
            43,
            36,
            29,
            22,
            16,
            10,
            4,
            49,
            42,
            35,
            28,
            21,
            15,
            9,
            3,
            48,
            41,
            34,
            27,
            20,
            14,
            8,
            2,
            47,
            40,
            33,
            26,
            19,
            13,
            7,
            1,
            46,
            39,
            32,
            25,
            18,
            12,
            6,
            0,
            45,
            38,
            31,
            24
        }
    };

    private Random rnd;

    public FreecellShuffle()
    {
        this(new DefaultRandom());
    }

    public FreecellShuffle(Random rnd)
    {
        this.rnd = rnd;
    }

    public int[] shuffle(int gameNum)
    {
        // Fixed deals are served only with DefaultRandom, so another generator shuffles negative
        // numbers like any other seed.
        if(rnd instanceof DefaultRandom
            && gameNum <= -1 && gameNum >= -4)
            return easterEgg(gameNum);

        int[] cards = new int[Card.CARDS];
        // Starts from descending order, highest card value first.
        for(int i = 0; i < cards.length; i++)
            cards[i] = cards.length - 1 - i;

        // The generator keeps state between srand and rand, so the lock keeps one seed and its
        // draws together when an instance is shared.
        synchronized(rnd)
        {
            rnd.srand(gameNum);
            for(int i = 0; i < cards.length - 1; i++)
            {
                // Swaps position i with a position between i and the last: with 52 cards rand() %
                // (52 - i) is 0 to 51 - i, so index runs from 51 down to i. For example at i = 0 a
                // draw of 100 gives 100 % 52 = 48 and index 51 - 48 = 3.
                int index = cards.length - 1 - rnd.rand() % (cards.length - i);
                int tmp = cards[i];
                cards[i] = cards[index];
                cards[index] = tmp;
            }
        }

        return cards;
    }

    private int[] easterEgg(int gameNum)
    {
        // -1 selects row 0 and -4 row 3; the copy keeps callers from changing the shared table.
        int[] eggCards = easterEggs[-gameNum - 1];
        int[] cards = new int[eggCards.length];
        System.arraycopy(eggCards, 0, cards, 0, eggCards.length);
        return cards;
    }

    /**
     * srand must come before a deal's draws, and rand must return a non-negative value because
     * shuffle uses it with %.
     */
    public interface Random
    {
        void srand(long seed);

        int rand();
    }

    public static class DefaultRandom implements Random
    {
        /**
         * Starts at 1, so draws made without srand follow seed 1.
         */
        private int next = 1;

        public void srand(long seed)
        {
            // The long seed is cut to its low 32 bits.
            next = (int) seed;
        }

        public int rand()
        {
            // + binds tighter than &, so the new state is (next * 214013 + 2531011) masked to 31
            // bits, and the result is bits 16-30, 0 to 32767. From next = 1 the state becomes
            // 2745024 and rand returns 2745024 >> 16 = 41.
            return (next = next * 214013 + 2531011 & 0x7fffffff) >> 16;
        }
    }

    public static class JavaRandom implements Random
    {
        private java.util.Random random;

        public JavaRandom()
        {
            // Seeded with 1 until srand replaces it.
            random = new java.util.Random(1L);
        }

        public void srand(long seed)
        {
            random.setSeed(seed);
        }

        public int rand()
        {
            // nextInt() can be negative; the sign bit is dropped so shuffle's % stays in range.
            return random.nextInt() & 0x7fffffff;
        }
    }
}
