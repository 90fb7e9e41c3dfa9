/*
 * Typed wrapper for an Int string resource id, unboxed where possible.
 */
package net.selvalix.elf.newagegate

@JvmInline
value class StringResource(val id: Int)
