/*
 * Extends SpannableStringBuilder with appends that style only the text they add, returning the
 * builder so calls can be chained.
 */
package net.selvalix.common

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

class StyledSpannableStringBuilder : SpannableStringBuilder() {

    fun appendBold(text: CharSequence): StyledSpannableStringBuilder {
        appendWithStyle(StyleSpan(Typeface.BOLD), text);
        return this;
    }

    fun appendWithStyle(c: CharacterStyle, text: CharSequence): StyledSpannableStringBuilder {
        super.append(text);
        // The span runs from the old end to the new end: appending "ab" after "xyz" spans indices
        // 3 to 5.
        setSpan(c, length - text.length, length, 0);
        return this;
    }

    fun appendScaled(
        text: CharSequence,
        scaleFactor: Float
    ): StyledSpannableStringBuilder {
        appendWithStyle(RelativeSizeSpan(scaleFactor), text);
        return this;
    }

}
