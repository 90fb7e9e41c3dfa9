package net.selvalix.farm

/**
 * The screens that build their stage through ScreenHelper.
 */
enum class ScreenId {
    Puzzle,
    Journey,
    Barnyard,
    Bedroom,
    Easter,
    EasterPhoto,
    Update
}
