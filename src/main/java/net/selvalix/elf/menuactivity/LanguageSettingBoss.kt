/*
 * Shows a single-choice dialog of every Language except DEFAULT, with labels from resources, and
 * preselects the row for the stored override. Tapping a row only records it in picked. OK compares
 * picked with the stored language, and if it differs, saves its la2 code in Settings and calls the
 * listener. Cancel closes the dialog without storing anything.
 */
package net.selvalix.elf.menuactivity

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.i8n.Language
import net.selvalix.elf.main.Settings
import net.selvalix.farm.R

import selvalix.common.ui.utils.toJson

class LanguageSettingBoss(private val activity: AppCompatActivity) {

    private val settings: Settings

    /**
     * Set from storage when the dialog opens, and to the new language after a confirmed change.
     */
    private var currentlyActiveLanguage: Language? = null

    /**
     * Not cleared when the dialog is shown again, so a later dialog from the same instance starts
     * with the previous tap.
     */
    private var picked: Language? = null

    init {
        this.settings = Settings(activity)
    }

    /**
     * Null or empty codes return null without calling parseFromLa2.
     */
    private fun languageFromLa2String(la2Value: String?): Language? {
        if (la2Value == null || la2Value.length == 0) {
            return null
        }

        return Language.parseFromLa2(la2Value)
    }

    @Deprecated("make this a coroutine.")
    fun showTheDialog(onLanguageChangedListener: (Language) -> Unit) {
        val res = activity.resources

        val list = Language.values().filterNot {
                    // Never offer "DEFAULT" as choice.
                    Language.DEFAULT == it
                }.map {
                    val label = res.getString(it.labelForPickerResId)
                    LanguageAndLabel(it, label)
                }

        for (laleItem in list) {
            i { laleItem.toJson() }
        }

        // Same order as list, so the dialog's which index maps straight back into list.
        val listLabelArray = list.map { it.label }.toTypedArray()

        val selectedLanguage = Language.fromSettingsString(settings.getLanguageOverride())
        val la2String = selectedLanguage.la2
        // An empty la2 code (a device language outside the list) yields null, which matches no
        // list entry, so no row is preselected below.
        val currentLanguage = languageFromLa2String(la2String)

        currentlyActiveLanguage = currentLanguage

        // Pressing OK without touching the list leaves picked null, which keeps the current
        // language.
        val onLanguageSelectionConfirmed = {
            i { "onLanguageSelectionConfirmed : lang=[$picked]." }

            val lang = picked

            if (lang != null && lang != currentLanguage) {
                // Store the choice for later:
                settings.storeLanguageOverride(lang.la2)

                currentlyActiveLanguage = lang
                // The listener fires only for a real change; picking the stored language again
                // does nothing.
                onLanguageChangedListener(lang)
            }
        }

        val onLanguagePicked =  {index : Int ->
            picked = list[index].language
            i { "picked: $picked , index=$index" }
        }

        // Position of the first entry equal to currentLanguage, for example 1 when it is the
        // second entry; -1 makes setSingleChoiceItems check no row.
        var indexOfCurrentLanguage: Int
        val isCurrentLanguagePresent = list.any {it.language == currentLanguage }
        if (isCurrentLanguagePresent) {
            val currentItem = list.first { it.language == currentLanguage }

            indexOfCurrentLanguage = list.indexOf(currentItem)
        } else {
            // No row is preselected.
            indexOfCurrentLanguage = -1
        }

        // OK runs onLanguageSelectionConfirmed; Cancel has no listener, so it only closes the
        // dialog.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(res.getString(R.string.language_picker__switch_language))
                .setSingleChoiceItems(listLabelArray, indexOfCurrentLanguage,
                        DialogInterface.OnClickListener { _, which -> onLanguagePicked(which) })
                .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { _, _ -> onLanguageSelectionConfirmed() })
                .setNegativeButton(android.R.string.cancel, null)

        builder.show()
    }
}
