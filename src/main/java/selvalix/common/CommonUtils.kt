/*
 * Extension on any value, null included, that does nothing and discards its receiver.
 */
package selvalix.common

@Suppress("UNUSED_PARAMETER")
fun Any?.ignoreThis() {}
