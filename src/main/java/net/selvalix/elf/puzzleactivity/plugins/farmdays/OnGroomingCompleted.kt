/*
 * Single-method callback, taking no arguments and returning nothing, for grooming completion.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

interface OnGroomingCompleted {
    fun onGroomingCompleted()
}
