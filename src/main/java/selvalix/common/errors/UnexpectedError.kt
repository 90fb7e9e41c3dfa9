/*
 * Wraps a caught Throwable with a flag saying whether it is fatal, which defaults to true.
 */
package selvalix.common.errors

class UnexpectedError(val throwable: Throwable, val fatal: Boolean = true)
