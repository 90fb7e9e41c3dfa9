/*
 * Decides whether the date constraint applies. A global disable flag overrides everything;
 * otherwise the stored supporter type is checked.
 */
package net.selvalix.elf

import android.content.Context

import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.Settings
import net.selvalix.inapppurchases.SupporterType

class DateConstraintHelper( context: Context,
                            val settings: Settings = Settings(context)) {

    val isDateConstraintActive: Boolean
        get() {
            if (AppGlobalFlags.IS_DATE_CONSTRAINT_DISABLED) {
                return false
            }

            // Either of the two supporter types lifts the constraint; any other type falls back to
            // the global flag.
            return when (settings.supporterType) {
                SupporterType.ADVENTURE_SUPPORTER, SupporterType.AMAZING_ADVENTURE_SUPPORTER -> false
                else -> AppGlobalFlags.isDateConstraintActive
            }
        }
}
