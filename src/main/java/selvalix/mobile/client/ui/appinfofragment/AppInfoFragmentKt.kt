/*
 * Per-file log helpers tagged with AppInfoFragment's simple class name.
 */
@file:JvmName("AppInfoFragmentKt")

package selvalix.mobile.client.ui.appinfofragment

import android.util.Log

import kotlin.reflect.KClass

val appInfoFragment: KClass<AppInfoFragment> = AppInfoFragment::class
/**
 * The message lambda is invoked on every call, whatever the log level.
 */
private fun d(text: ()->String) { Log.d(appInfoFragment.java.simpleName, text()) }
private fun i(text: ()->String) { Log.i(appInfoFragment.java.simpleName, text()) }
private fun w(text: ()->String) { Log.w(appInfoFragment.java.simpleName, text()) }
private fun e(text: ()->String) { Log.e(appInfoFragment.java.simpleName, text()) }
