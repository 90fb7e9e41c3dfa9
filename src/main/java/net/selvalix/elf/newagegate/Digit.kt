/*
 * Nine digits, one to nine, with no zero; their declaration order gives the numerals that are
 * shown.
 */
package net.selvalix.elf.newagegate

enum class Digit {
    _1,
    _2,
    _3,
    _4,
    _5,
    _6,
    _7,
    _8,
    _9
}
