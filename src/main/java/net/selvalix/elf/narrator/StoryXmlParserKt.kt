/*
 * Logging helpers for the narrator package. Each of d, i, w and e evaluates its lambda and logs
 * the result at its level, tagged with LanguageSettingBoss's simple name through storyXml.
 */
@file:JvmName("StoryXmlParserKt")

package net.selvalix.elf.narrator

import android.util.Log
import net.selvalix.elf.menuactivity.LanguageSettingBoss
import kotlin.reflect.KClass

val storyXml: KClass<LanguageSettingBoss> = LanguageSettingBoss::class
private inline fun d(desc: () -> String) = Log.d(storyXml.java.simpleName, desc())
private inline fun i(desc: () -> String) = Log.i(storyXml.java.simpleName, desc())
private inline fun w(desc: () -> String) = Log.w(storyXml.java.simpleName, desc())
private inline fun e(desc: () -> String) = Log.e(storyXml.java.simpleName, desc())
