package net.selvalix.farm

/**
 * Teasers for other apps.
 */
object TeaserController {

    /**
     * The apps a teaser can be about. Settings stores them by name, so do not override toString.
     */
    enum class TeaserKind
}
