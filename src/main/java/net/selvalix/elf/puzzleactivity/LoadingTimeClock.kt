/*
 * Measures wall-clock time from construction to stopAndTrack and logs it as a loading-time event
 * with the given action and label.
 */
package net.selvalix.elf.puzzleactivity

import net.selvalix.elf.main.MetricsActivity

class LoadingTimeClock(private val action: String, private val label: String) {
    private val startTime: Long = System.currentTimeMillis()

    fun stopAndTrack() {
        val diff = System.currentTimeMillis() - startTime
        MetricsActivity.logEventWithOneLongParam(MetricsActivity.Event.LOADING_TIMES, action, label, diff)
    }

}
