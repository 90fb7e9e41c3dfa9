/*
 * Content for an error dialog: an optional message and title, and whether to show a sign-in
 * button, which is off by default.
 */
package selvalix.common.ui.viewmodel

data class ErrorDialogDetails(
    val message: String?,
    val title: String? = null,
    val displaySignInButton: Boolean = false)
