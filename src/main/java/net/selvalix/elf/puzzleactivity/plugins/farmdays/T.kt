/*
 * Keys for the scene's views in the plugin's views map.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

enum class T {
    rosa_end,
    rosa_start,
    elfina_end,
    elfina_start,
    sheep_start,
    sheep_standing,
    sheep_standing_wool,
    razor,
    woolGround01,
    /**
     * Wool loads wool01 through wool25 as its cuttable parts and throws if any view is missing.
     */
    wool01,
    wool02,
    wool03,
    wool04,
    wool05,
    wool06,
    wool07,
    wool08,
    wool09,
    wool10,
    wool11,
    wool12,
    wool13,
    wool14,
    wool15,
    wool16,
    wool17,
    wool18,
    wool19,
    wool20,
    wool21,
    wool22,
    wool23,
    wool24,
    wool25,
}
