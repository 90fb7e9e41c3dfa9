/*
 * Log helpers tagged with Image's simple class name, each taking a lambda that it invokes to build
 * the message.
 */
@file:JvmName("ImageKt")

package net.selvalix.elf.svg

import android.util.Log

val image = Image::class

private fun logd(text: () -> String) {
    Log.d(image.java.simpleName, text.invoke())
}

private fun logi(text: () -> String) {
    Log.i(image.java.simpleName, text.invoke())
}

private fun logw(text: () -> String) {
    Log.w(image.java.simpleName, text.invoke())
}

private fun loge(text: () -> String) {
    Log.e(image.java.simpleName, text.invoke())
}
