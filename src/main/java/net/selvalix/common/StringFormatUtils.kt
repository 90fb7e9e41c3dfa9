/*
 * Builds a Spannable from a template in which each {key} is swapped for a value from a map, and
 * only the swapped-in text gets a relative size span. formatTemplateWithReplacements scans the
 * template one character at a time. It collects plain text in a buffer and flushes it into a
 * StyledSpannableStringBuilder when a brace opens, then passes the collected key's value to
 * appendScaled when the brace closes. someTesting feeds it sample templates and logs each result
 * or exception.
 */
package net.selvalix.common

import android.text.Spannable
import android.util.Log

class StringFormatUtils {

    /**
     * Each block clears the shared map before filling it, so keys from earlier cases do not carry
     * over, and catches its own exception so the remaining cases still run. For example, "{c}"
     * with only keys a and b logs "no replacement found for {c}", and "a{aaa}a" with only key a
     * does the same for {aaa}.
     */
    private fun someTesting() {

        val map = HashMap<String, String>()

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            map["b"] = "Bananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{b}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            map["b"] = "Bananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{c}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{a}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{aaa}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("aaa{aaa}aaa", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

        try {
            Log.v("x", "=====================================")
            map.clear();
            map["aaa"] = "Ananas"
            // Both placeholders read the same entry, giving "aaaAnanasAnanasaaa" with each Ananas
            // under its own span.
            Log.v("x", "builder=  " + formatTemplateWithReplacements("aaa{aaa}{aaa}aaa", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  " + e)
        }

    }


    companion object {


        // Replaces each {key} in the template with its replacement, scaled by textScaleFactor.
        @JvmStatic
        fun formatTemplateWithReplacements(
            template: String,
            replacements: Map<String, String>,
            textScaleFactor: Float
        ): Spannable {

            // Literal text goes in unstyled, and each replacement has a span covering just that
            // value. For "x{a}y" with a mapped to "Ananas" and factor 2.0, the result reads
            // "xAnanasy" with a double-size span over indices 1 to 7. A brace out of order or a
            // key missing from the map throws RuntimeException, and no partial result is returned.
            val chars = template.toCharArray();

            val builder = StyledSpannableStringBuilder();
            var currentSbText = StringBuilder();

            var inReplacement = false;
            for (c in chars) {
                // Opening a placeholder flushes the literal text gathered so far and starts a
                // fresh buffer for the key. A second '{' before '}' throws because placeholders
                // cannot nest.
                if (c == '{') {
                    if (inReplacement != false) throw RuntimeException("Could not parse formatted string. '{' found but bad format");
                    inReplacement = true;
                    builder.append(currentSbText);
                    currentSbText = StringBuilder();
                } else if (c == '}') {
                    if (inReplacement == false) throw RuntimeException("Could not parse formatted string. '}' found but bad format");
                    inReplacement = false;
                    // The key is exactly the characters between the braces, spaces included, so "{
                    // a }" looks up " a " rather than "a".
                    val key = currentSbText.toString();
                    val replacement = replacements[key];
                    if (replacement == null) throw RuntimeException("no replacement found for {" + currentSbText + "}");
                    builder.appendScaled(replacement, textScaleFactor)
                    currentSbText = StringBuilder();
                } else {
                    currentSbText.append(c);
                }
            }

            // Flushes the literal text after the last '}'; for "{a}a" this adds the final "a".
            builder.append(currentSbText);
            return builder;
        }

    }

}
