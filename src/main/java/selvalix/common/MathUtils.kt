package selvalix.common

import kotlin.math.max
import kotlin.math.min

/**
 * NaN is not guaranteed to land in 0 to 1, since min and max propagate it.
 */
fun Float.clamp01(): Float {
    // This will yield a value in the range of 0 to 1.
    return min(1f, max(0f, this))
}
