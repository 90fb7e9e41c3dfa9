/*
 * Shows a narrator for a story page, or hides the current page.
 */
package net.selvalix.elf.puzzleactivity.plugins

import net.selvalix.elf.narrator.NarratorBoss

interface NarratorLauncher {
    fun showNarrator(storyPage: NarratorBoss.StoryPage)
    fun hideStoryPage()
}
