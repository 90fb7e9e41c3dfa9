@file:JvmName("Trip000aPluginKt")

package net.selvalix.elf.puzzleactivity.plugins.tripstops

/**
 * Delay between two animation steps, in milliseconds
 */
internal const val INTERVAL = 66L

/**
 * Factor applied to the fall acceleration
 */
internal const val GRAVITY = 1f
