package selvalix.common

class SelvalixConfig {
    class Debugging {
        companion object {
            private const val IS_DEBUG_STUFF_ALLOWED = false

            const val ALLOW_LOGGING_HTTP_CALLS = true
            /** HTTP bodies and headers (identity tokens included) reach the log only in debug builds. */
            const val LOG_HTTP_BODIES = IS_DEBUG_STUFF_ALLOWED && ALLOW_LOGGING_HTTP_CALLS
            const val ALLOW_LOGGING_IDENTITY_RELATED_THINGS = false
            const val ALWAYS_SHOW_GREEN_DEBUG_BUTTONS_IN_SETTINGS_AND_LOGIN_SCREENS = false
            /**
             * Debug overlays need both flags true, so this is false while IS_DEBUG_STUFF_ALLOWED
             * is false.
             */
            const val SHOW_DEBUG_OVERLAYS_AND_HELPER_TEXTS =
                IS_DEBUG_STUFF_ALLOWED && ALWAYS_SHOW_GREEN_DEBUG_BUTTONS_IN_SETTINGS_AND_LOGIN_SCREENS
        }
    }

}
