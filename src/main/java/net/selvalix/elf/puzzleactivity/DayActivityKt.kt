/*
 * Builds an intent that opens PuzzleActivity for an episode. It puts the id's toString into an
 * "akal" URI, which DayActivity.onCreate parses back with valueOf.
 */
@file:JvmName("DayActivityKt")

package net.selvalix.elf.puzzleactivity

import android.content.Context
import android.content.Intent
import android.net.Uri

import net.selvalix.farm.bedroomactivity.Episode

private const val intentUrlScheme = "akal"

fun Episode.Id.toLaunchIntent(using: Context): Intent {
    val prepareTripAndStartPuzzleIntent = Intent(using, PuzzleActivity::class.java)
    prepareTripAndStartPuzzleIntent.data = Uri.fromParts(intentUrlScheme, this.toString(), "")
    return prepareTripAndStartPuzzleIntent
}
