/*
 * Single-method callback signalling that a plugin finished the puzzle.
 */
package net.selvalix.elf.puzzleactivity

interface OnPuzzleFinishedCallback {
    fun onPuzzleFinishedByPlugin()
}
