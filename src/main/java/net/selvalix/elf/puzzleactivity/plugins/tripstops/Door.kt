/*
 * Pairs each of four doors with its closed and opened Trip004Plugin elements, so code can swap one
 * door image for the other.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

enum class Door(val closedDoor: Trip004Plugin.Element, val openedDoor: Trip004Plugin.Element){
    d1(Trip004Plugin.Element.door_01_close, Trip004Plugin.Element.door_01_open),
    d2(Trip004Plugin.Element.door_02_close, Trip004Plugin.Element.door_02_open),
    d3(Trip004Plugin.Element.door_03_close, Trip004Plugin.Element.door_03_open),
    d4(Trip004Plugin.Element.door_04_close, Trip004Plugin.Element.door_04_open)
}
