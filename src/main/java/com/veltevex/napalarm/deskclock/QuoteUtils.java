/*
 * Picks a random quote from the quotes string array and works out how long to keep it on screen.
 */
package com.veltevex.napalarm.deskclock;

import android.content.Context;

import com.veltevex.napalarm.R;

import java.util.Random;

/**
 * The quotes shown when an alarm screen is dismissed.
 */
public final class QuoteUtils {
    private static final Random RANDOM = new Random();

    public static String getRandomQuote(Context context) {
        final String[] quotes = context.getResources().getStringArray(R.array.quotes);
        // nextInt(length) gives 0 to length − 1, each equally likely; the array must not be empty,
        // because nextInt(0) throws.
        return quotes[RANDOM.nextInt(quotes.length)];
    }

    /**
     * @return how long to show {@code quote} to be read: two seconds, and 50 ms a character
     */
    public static int getDisplayDuration(String quote) {
        // A 40-character quote stays 2000 + 50 × 40 = 4000 ms.
        return 2000 + 50 * quote.length();
    }
}
