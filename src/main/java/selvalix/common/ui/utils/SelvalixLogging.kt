/*
 * Level-specific wrappers around android.util.Log whose message is a lambda, built only when skip
 * is false and ENABLE_LOGGING is true. Each level has a string-tag form defaulting to "selvalix"
 * and a form tagged with a class's Java simple name.
 */
package selvalix.common.ui.utils

import android.util.Log
import kotlin.reflect.KClass

/**
 * Turning this off stops every helper from building or logging messages.
 */
const val ENABLE_LOGGING = true

/**
 * Since skip follows text, the message can't be passed as a trailing lambda; pass it as text = {
 * ... } instead.
 */
fun debug(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.d(tag, text())
    }
}

fun debug(kClass: KClass<out Any>, text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.d(kClass.java.simpleName, text())
    }
}

fun info(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.i(tag, text())
    }
}

fun info(kClass: KClass<out Any>, text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.i(kClass.java.simpleName, text())
    }
}

fun warning(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.w(tag, text())
    }
}

fun warning(kClass: KClass<out Any>, text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.w(kClass.java.simpleName, text())
    }
}

fun error(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.e(tag, text())
    }
}

fun error(kClass: KClass<out Any>, text: () -> String, skip: Boolean = false) {
    if (!skip && ENABLE_LOGGING) {
        Log.e(kClass.java.simpleName, text())
    }
}
