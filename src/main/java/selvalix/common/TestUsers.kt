/*
 * Holds a private companion constant that pairs a test email with a password.
 */
package selvalix.common

import selvalix.common.data.repository.EmailAndPassword

class TestUsers {
    companion object {
        private val SELVALIX_TEST_USER = EmailAndPassword(
            "tester@vendor.example",
            "PLACEHOLDER_PASSWORD"
        )
    }
}
