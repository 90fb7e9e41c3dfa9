package net.selvalix.inapppurchases

/**
 * What the user has bought: nothing, or one of the two supporter products. Stored in the settings by [name].
 */
enum class SupporterType {
    /**
     * Stored by name: renaming a constant makes stored values fall back to NOT_A_SUPPORTER through
     * from().
     */
    NOT_A_SUPPORTER,
    ADVENTURE_SUPPORTER,
    AMAZING_ADVENTURE_SUPPORTER;

    /**
     * The product that makes a user this supporter type; null for [NOT_A_SUPPORTER]. Computed, not a constructor
     * argument: [Product]'s constructor takes a SupporterType, and two enums that hold each other in their
     * constructors would see null during class initialisation.
     */
    val product: Product?
        get() = when (this) {
            // The when is exhaustive, so a new constant will not compile until it is mapped here.
            NOT_A_SUPPORTER -> null
            ADVENTURE_SUPPORTER -> Product.ADVENTURE_SUPPORTER
            AMAZING_ADVENTURE_SUPPORTER -> Product.AMAZING_ADVENTURE_SUPPORTER
        }

    companion object {
        /** The type stored under [name]; [NOT_A_SUPPORTER] for null or an unknown name. */
        fun from(name: String?): SupporterType = entries.firstOrNull { it.name == name } ?: NOT_A_SUPPORTER
    }
}
