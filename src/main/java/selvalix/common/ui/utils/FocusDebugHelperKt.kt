/*
 * Writes focus debug text to Logcat at info level under the "focus:" tag.
 */
package selvalix.common.ui.utils

import android.util.Log

internal fun logFocusMessage(text: String) = Log.i("focus:", text)
