package net.selvalix.inapppurchases

/**
 * The In-App Purchase products with their store SKUs.
 */
enum class Product(val sku: String, val supporterType: SupporterType, val dollarValue: Float) {
    /** 1 dollar In-App Purchase. */
    ADVENTURE_SUPPORTER("net.selvalix.farm.adventure_supporter", SupporterType.ADVENTURE_SUPPORTER, 1.0f),
    /** 3 dollar In-App Purchase. */
    AMAZING_ADVENTURE_SUPPORTER("net.selvalix.farm.amazing_adventure_supporter", SupporterType.AMAZING_ADVENTURE_SUPPORTER, 3.0f);
}
