/*
 * Tests how UserRepository reads QA sign-in users from a fetched HTML document. Requests use
 * NetworkModule's client plus an interceptor that sends each URL to a local MockWebServer, so the
 * path the API builds is kept and checked. getUsers yields the parsed list or an error, and
 * usersFrom parses one document string on its own.
 */
package selvalix.common.debug.repository

import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.debug.di.module.DebugModule
import selvalix.common.di.module.NetworkModule

/** The document's server can't be had: the module's client is pointed at a local server instead. */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    private fun repository(): UserRepository {
        // Swaps only scheme, host and port, so DebugModule's API still builds its own path and
        // query.
        val client = NetworkModule().run { provideOkHttpClient(provideInterceptor()) }.newBuilder()
            .addInterceptor { chain ->
                val url = chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        return UserRepository(RuntimeEnvironment.getApplication(), DebugModule().provideUserSourceApi(client))
    }

    @Test
    fun getUsersReadsTheQaUsersFromTheDocument() {
        server.enqueue(MockResponse().setBody(
            "<html><p>{ user=&quot;qa1@example.com&quot;, password=&quot;Secret1&quot; }</p><p>{user=\"qa2\" password=\"pw2\" }</p></html>"))
        assertEquals(
            listOf(EmailAndPassword("qa1@example.com", "Secret1"), EmailAndPassword("qa2", "pw2")),
            repository().getUsers().blockingFirst())
        // The path must be the one the API built, showing the interceptor changed only the server.
        assertEquals("/document/d/e/asdasd", server.takeRequest().path)
        // A release build's shared client logs no bodies or headers.
        assertEquals(HttpLoggingInterceptor.Level.NONE, NetworkModule().provideInterceptor().level)
    }

    @Test
    fun aFailedFetchReachesTheSubscriberAsAnError() {
        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 and a dropped connection each reach the subscriber as an error with its own
        // message.
        repository().getUsers().test().assertError { it.message == "Bad response. Code=[404]." }
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        repository().getUsers().test().assertError { it.message == "no response" }
    }

    @Test
    fun onlyEntriesOfTheDocumentPatternAreRead() {
        val repository = repository()
        // Text around an entry is ignored, spaces around "=" after user and before the comma are
        // allowed, and the next line shows curly quotes also count.
        assertEquals(listOf(EmailAndPassword("a", "b")), repository.usersFrom("x{ user = \"a\" ,password=\"b\" }y"))
        assertEquals(listOf(EmailAndPassword("a", "b")), repository.usersFrom("{ user=\u201ca\u201d, password=\u201cb\u201d }"))
        // Each of these must give no users; the last is rejected for a 51-character user.
        listOf(
            "",
            "{ user=\"a\", password=\"b\"}",            // no space before the brace
            "{ user=\"a\", password=\"b\"  }",          // two
            "{ user=\"a\", password= \"b\" }",          // a space after password=
            "{ user=\"a b\", password=\"c\" }",         // a space in the user
            "{ user=\"${"u".repeat(51)}\", password=\"c\" }",
        ).forEach { assertEquals(it, emptyList<EmailAndPassword>(), repository.usersFrom(it)) }
    }
}
