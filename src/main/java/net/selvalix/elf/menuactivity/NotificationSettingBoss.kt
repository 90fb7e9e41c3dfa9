/*
 * Shows a dialog with one checkbox for allowing notifications, set from Settings when it opens.
 * Each toggle is written to Settings at once, so the OK button, set as the negative button with no
 * listener, only closes the dialog.
 */
package net.selvalix.elf.menuactivity

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.Settings
import net.selvalix.farm.R

class NotificationSettingBoss(private val activity: AppCompatActivity) {

    private val settings: Settings

    init {
        this.settings = Settings(activity)
    }

    fun showTheDialog() {
        val builder = AlertDialog.Builder(activity)
        val options = arrayOf<CharSequence>(activity.resources.getString(R.string.notification_settings__allow_notifications))
        val checkedItems = booleanArrayOf(settings.getFlag_allowNotifications())

        builder.setTitle(R.string.menu_item__notifications)
                .setMultiChoiceItems(options, checkedItems,
                        DialogInterface.OnMultiChoiceClickListener { dialogInterface, which, isChecked ->
                            checkedItems[0] = isChecked
                            // which is ignored because the dialog has one item, always at index 0.
                            settings.setFlag_allowNotifications(checkedItems[0])
                        })
                .setNegativeButton(android.R.string.ok, null)

        builder.show()
    }
}
