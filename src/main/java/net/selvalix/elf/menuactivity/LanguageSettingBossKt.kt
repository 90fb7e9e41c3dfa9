/*
 * Logging helpers for this package: each one evaluates its lambda and logs the text at its level,
 * tagged with the simple class name of LanguageSettingBoss.
 */
@file:JvmName("LanguageSettingBossKt")

package net.selvalix.elf.menuactivity

import android.util.Log

val languageSettingBoss = LanguageSettingBoss::class


internal fun d(text: () -> String) {
    Log.d(languageSettingBoss.java.simpleName, text())
}

internal fun i(text: () -> String) {
    Log.i(languageSettingBoss.java.simpleName, text())
}

internal fun w(text: () -> String) {
    Log.w(languageSettingBoss.java.simpleName, text())
}

internal fun e(text: () -> String) {
    Log.e(languageSettingBoss.java.simpleName, text())
}
