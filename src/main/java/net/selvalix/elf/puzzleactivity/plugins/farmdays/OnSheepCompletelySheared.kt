/*
 * Single-method callback, taking no arguments and returning nothing, for completed shearing.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

interface OnSheepCompletelySheared {
    fun onCompleted()
}
