/*
 * Log helpers tagged with LanguageSettingBoss's simple class name. The public lsb reference also
 * serves ImageParser directly as its log tag.
 */
@file:JvmName("ImageParserKt")

package net.selvalix.elf.svg

import android.util.Log

import net.selvalix.elf.menuactivity.LanguageSettingBoss

val lsb = LanguageSettingBoss::class

private fun logd(text: () -> String) {
    Log.d(lsb.java.simpleName, text.invoke())
}

private fun logi(text: () -> String) {
    Log.i(lsb.java.simpleName, text.invoke())
}

private fun logw(text: () -> String) {
    Log.w(lsb.java.simpleName, text.invoke())
}

private fun loge(text: () -> String) {
    Log.e(lsb.java.simpleName, text.invoke())
}
