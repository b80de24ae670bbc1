package com.veltevex.napalarm.deskclock;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * Wraps text in one span that covers all of it; the span is exclusive at both ends, so text
 * inserted at either edge stays outside it.
 */
public final class FormattedTextUtils {
    /**
     * @return {@code text} with {@code span} over all of it
     */
    public static CharSequence formatText(CharSequence text, Object span) {
        final SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
