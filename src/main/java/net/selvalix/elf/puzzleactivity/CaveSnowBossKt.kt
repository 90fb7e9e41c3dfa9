/*
 * Holds file-private thresholds for per-piece and average distance.
 */
package net.selvalix.elf.puzzleactivity

private const val MIN_DST_FOR_EACH_PIECE_TO_COUNT_AS_FREIGELEGT = 50
private const val MIN_AVERAGE_DST_TO_COUNT_AS_FREIGELEGT = 300
