/*
 * Declares which app store a build targets: Amazon Fire or Google Play.
 */
package selvalix.common

interface AmazonFireOrGooglePlayConfig {
    enum class AmazonFireOrGooglePlay {
        AMAZON_FIRE,
        GOOGLE_PLAY,
    }

    val amazonFireOrGooglePlay: AmazonFireOrGooglePlay
}
