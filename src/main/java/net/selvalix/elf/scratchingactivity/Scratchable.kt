/*
 * Holds the one Image that a ScratchView loads and erases.
 */
package net.selvalix.elf.scratchingactivity

import net.selvalix.elf.svg.Image

data class Scratchable(val image: Image)
