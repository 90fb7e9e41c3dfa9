/*
 * Pairs a Language with the label its picker row shows.
 */
package net.selvalix.elf.menuactivity

import net.selvalix.elf.i8n.Language

data class LanguageAndLabel(
    val language: Language,
    val label: String
)
