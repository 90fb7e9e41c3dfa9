package net.selvalix.elf.puzzleactivity

/**
 * These file-level values are private and only visible inside this file.
 */
private const val PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS = 100

private const val PERCENTAGE_TO_SCRATCH_FREE_TO_WIN = 0.45f
