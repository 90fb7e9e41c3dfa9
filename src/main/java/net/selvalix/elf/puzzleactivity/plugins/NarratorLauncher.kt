package net.selvalix.elf.puzzleactivity.plugins

import net.selvalix.elf.narrator.NarratorBoss

/**
 * Shows or hides a story page from NarratorBoss.
 */
internal interface NarratorLauncher {
    fun showNarrator(storyPage: NarratorBoss.StoryPage)
    fun hideStoryPage()
}
