/*
 * Standalone extension and helper functions for UI code that share no state. JSON output builds a
 * fresh pretty-printing Gson on each call, formats Instant through InstantAdapter and swaps any
 * exception for a fixed placeholder. The digest helpers all feed one uppercase hex encoder.
 * Nullable receivers such as View?, String?, Context? and Instant? turn a null into a no-op, a
 * null or an empty result instead of a crash.
 */
package selvalix.common.ui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.Reader
import java.security.MessageDigest
import kotlin.math.min
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

const val BR = "\n"

fun Any?.toJson(): String {
    return try {
        GsonBuilder()
            .registerTypeAdapter(Instant::class.java, InstantAdapter())
            .setPrettyPrinting()
            .create()
            .toJson(this)
    } catch (e: Exception) {
        // Callers get a placeholder instead of an exception, so the result suits logs, not parsing
        // back.
        Log.e("json", "Error converting object to json: [${e.message}.].")
        "(error converting to JSON)"
    }
}

private inline fun <reified T> String.jsonParse(): T {
    val g = Gson()
    return g.fromJson(this, T::class.java)
}

private inline fun <reified T> Reader.jsonParse(): T {
    val g = Gson()
    return g.fromJson(this, T::class.java)
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

@BindingAdapter("android:drawableLeft")
fun setDrawableLeft(textView: TextView, resourceId: Int) {
    val drawable = textView.context.getDrawable(resourceId)
    // setCompoundDrawables draws with the drawable's existing bounds, so intrinsic bounds are set
    // first; indices 1 to 3 keep the current top, right and bottom drawables.
    setIntrinsicBounds(drawable)
    val drawables = textView.compoundDrawables
    textView.setCompoundDrawables(
        drawable,
        drawables[1],
        drawables[2],
        drawables[3]
    )
}

private fun setIntrinsicBounds(drawable: Drawable?) {
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
}

fun Instant?.asIso8601(): String? {
    return when (this) {
        null -> null
        else -> {
            // The UTC zone lets the formatter read date fields from an Instant; epoch 0 gives
            // 1970-01-01T00:00:00.
            DateTimeFormatter
                .ISO_LOCAL_DATE_TIME
                .withZone(ZoneId
                    .of("UTC"))
                .format(this)!!
        }
    }
}

fun String.sha512(): String {
    return hashString("SHA-512", this)
}

fun String.sha256(): String {
    return hashString("SHA-256", this)
}

fun String.sha1(): String {
    return hashString("SHA-1", this)
}

private fun hashString(type: String, input: String): String {
    val HEX_CHARS = "0123456789ABCDEF"
    // Kotlin's toByteArray encodes the string as UTF-8 before digesting.
    val bytes = MessageDigest
        .getInstance(type)
        .digest(input.toByteArray())
    val result = StringBuilder(bytes.size * 2)

    bytes.forEach {
        val i = it.toInt()
        // toInt sign-extends, so byte 0xAB becomes -85, yet shifting and masking still give 10 and
        // 11, i.e. "AB"; SHA-256 thus yields 64 characters.
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }

    return result.toString()
}

fun String?.maybeLoadIn(imageView: ImageView, placeHolderResourceId: Int? = null) {
    // A null URL leaves the view untouched, without even a placeholder.
    if (this != null) {
        ImageLoader.loadImage(imageView, this, placeHolderResourceId)
    }
}

fun String?.safePrefix(length: Int = 5): String =
    when (this) {
        null -> ""
        else -> this.substring(0, min(length, this.length))
    }

fun Boolean.formatAsYesOrNo(yes: String = "YES", no: String = "NO"): String {
    return if (this) yes else no
}

fun Context?.toast(message: CharSequence, length: Int = Toast.LENGTH_SHORT): Toast? {
    return when (this) {
        null -> null
        else -> Toast.makeText(this, message, length).apply { show() }
    }
}

fun RecyclerView.setTopMargin(topMarginInPixels: Int) {
    // The parent must be a RelativeLayout or the cast throws; the other three margins become 0.
    val layoutParams = layoutParams as RelativeLayout.LayoutParams
    layoutParams.setMargins(0, topMarginInPixels, 0, 0)
    setLayoutParams(layoutParams)
}

fun getAndroidOSVersionString(): String {
    // BASE_OS exists only from API 23, hence the fallback.
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Build.VERSION.BASE_OS
    } else {
        "unknown"
    }) + ", release: " + Build.VERSION.RELEASE + "(${Build.VERSION.CODENAME})"
}

/**
 * Uses the default locale, so 3.14159 may print as "3,14".
 */
fun Double.formatWith2Digits(): String = String.format("%.2f", this)

/**
 * A null context makes the non-null cast throw, in both keyboard helpers.
 */
fun Fragment.showSoftKeyboard(context: Context?, input: View) {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
        input,
        InputMethodManager.SHOW_FORCED
    );
}

fun Fragment.hideSoftKeyboard(context: Context?, input: View) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(input.windowToken, 0)
}

// Only documents which layout the binding belongs to; returns the binding unchanged.
inline fun <reified T: ViewDataBinding> T.ohAndByTheWayJustSoThatYouKnowThisUses(layoutId: Int): T = this

fun Int.seconds(): Long {
    // Long arithmetic: 3 gives 3000, and large counts avoid Int overflow.
    return this * 1000L
}
