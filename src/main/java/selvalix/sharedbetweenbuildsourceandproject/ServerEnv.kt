package selvalix.sharedbetweenbuildsourceandproject

/**
 * The server environments the app can talk to; a stored override picks one by its name.
 */
enum class ServerEnv {
    PRODUCTION;

    companion object {
        /**
         * Because the enum has only one constant, this is the only value it can hold.
         */
        val CURRENT_SERVER_ENV = PRODUCTION
    }
}
