/*
 * Maps two-letter language codes to supported languages and their picker labels.
 * fromSettingsString tries the stored override first. When that gives DEFAULT, it falls back to
 * the device locale's language, and it returns DEFAULT if that also matches nothing.
 */
package net.selvalix.elf.i8n

import java.util.Locale
import net.selvalix.farm.R

/**
 * Languages supported. This list is used to translate "default" to an actual language.
 */
enum class Language(val la2: String?, val labelForPickerResId: Int) {
	/**
	 * Its null code means parseFromLa2 never matches it by code.
	 */
	DEFAULT(null, R.string.language_picker__default),
	ENGLISH("en", R.string.language_picker__en), SPANISH(
		"es",
		R.string.language_picker__es
	),
	GERMAN("de", R.string.language_picker__de), FRENCH("fr", R.string.language_picker__fr), PORTUGUESE(
		"pt",
		R.string.language_picker__pt
	),
	RUSSIAN("ru", R.string.language_picker__ru), ITALIAN(
		"it",
		R.string.language_picker__it
	),
	KOREAN("ko", R.string.language_picker__ko), JAPANESE("ja", R.string.language_picker__ja);

	companion object {

		fun fromSettingsString(languageOverride: String?): Language {
			var language = parseFromLa2(languageOverride)
			if (language == DEFAULT) {
				val locale = Locale.getDefault()
				language = parseFromLa2(locale.language)
			}
			return language
		}


		@JvmStatic
		fun parseFromLa2(la2: String?): Language {
			if (la2 == null || la2.length != 2)
				return DEFAULT
			for (language in values()) {
				if (language.la2 != null && language.la2 == la2) {
					return language
				}
			}
			return DEFAULT
		}
	}

}
