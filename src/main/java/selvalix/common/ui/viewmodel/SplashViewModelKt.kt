/*
 * Gives a uniform random int over an inclusive range: 0..3 becomes nextInt(4) + 0, giving 0 to 3,
 * and an empty range makes nextInt throw.
 */
package selvalix.common.ui.viewmodel

import java.util.Random
import kotlin.ranges.IntRange

fun IntRange.random() = Random().nextInt((endInclusive + 1) - start) + start
