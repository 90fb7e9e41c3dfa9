package net.selvalix.elf.puzzleactivity

/**
 * Thresholds of PuzzleActivity: the snap radius of a piece in stage pixels, and the share of a
 * scratchable to clear when the plugin gives none.
 */
internal const val PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS = 100

internal const val PERCENTAGE_TO_SCRATCH_FREE_TO_WIN = 0.45f
