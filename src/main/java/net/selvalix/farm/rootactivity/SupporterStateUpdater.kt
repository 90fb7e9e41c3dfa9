package net.selvalix.farm.rootactivity

import java.util.EnumSet

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.Settings
import net.selvalix.inapppurchases.Product
import net.selvalix.inapppurchases.ShopBoss
import net.selvalix.inapppurchases.SupporterType
import net.selvalix.inapppurchases.utils.SkuDetails

/**
 * Asks the shop which supporter products the user owns, stores the supporter type in Settings and
 * then tells the listeners.
 */
class SupporterStateUpdater(
    private val activity: AppCompatActivity,
    private vararg val listeners: OnSupporterTypeChangedListener
) {

    interface OnSupporterTypeChangedListener {
        fun onSupporterTypeChanged()
    }

    /**
     * The most valuable owned product gives the type; none owned gives NOT_A_SUPPORTER. When the
     * shop cannot answer, the stored type stays and the listeners are still told. A failed shop
     * setup calls nothing back (ShopBoss.startRequest).
     */
    fun update() {
        // Only the two supporter products are asked for.
        val products = EnumSet.of(Product.ADVENTURE_SUPPORTER, Product.AMAZING_ADVENTURE_SUPPORTER)
        ShopBoss(activity).startRequest(object : ShopBoss.ProductListRequestCallback {
            override fun onInventoryReceived(productDetails: Map<Product, SkuDetails>, ownedProducts: EnumSet<Product>) {
                // With both owned, the higher dollarValue wins; with none, NOT_A_SUPPORTER
                // replaces any stored type.
                Settings(activity).supporterType =
                    ownedProducts.maxByOrNull { it.dollarValue }?.supporterType ?: SupporterType.NOT_A_SUPPORTER
                tellListeners()
            }

            // Here and on a failed setup, Settings is left as it was; only the listeners are told.
            override fun onSkuDetailNotReturned(skuMissingForThis: Product) = tellListeners()

            override fun onShopInitializationFailed(purchaseResult: ShopBoss.PurchaseResult) = tellListeners()
        }, products)
    }

    private fun tellListeners() {
        // Listeners are told in the order given to the constructor.
        listeners.forEach { it.onSupporterTypeChanged() }
    }
}
