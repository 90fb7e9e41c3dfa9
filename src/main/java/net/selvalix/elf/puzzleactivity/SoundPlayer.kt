/*
 * Contract for playing and stopping sounds identified by resource id.
 */
package net.selvalix.elf.puzzleactivity

interface SoundPlayer {
    fun playSound(soundResourceId: Int)
    fun stopSound(soundResourceId: Int)
    fun stopAll()
}
