/*
 * Renders AppInfo as a fixed list of labelled lines, either handed one at a time to a callback or
 * joined into a single string.
 */
package selvalix.common.ui.utils

fun AppInfo.print(via: (String) -> Unit) {
    buildOutputLines().forEach { via(it) }
}

/**
 * Lines are joined with "\n" and no trailing newline follows the last separator.
 */
fun AppInfo.formatAsAFewLinesOfText(): String = buildOutputLines().joinToString("\n")

private fun AppInfo.buildOutputLines() = mutableListOf<String>().apply {
    add("App Version Name: $versionName")
    add("App Package Name: $packageName")
    add("-------------------------")
    add("Android: $androidOsVersion")
    add("-------------------------")
    add("Current Server Environment: $serverEnv")
    add("-------------------------")
    add("-------------------------")
    add("ADS:")
    add("-------------------------")
}
