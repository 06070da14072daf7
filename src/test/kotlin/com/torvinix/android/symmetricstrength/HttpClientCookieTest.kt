/*
 * Checks how HttpClient keeps its session cookie. Only the _SESSION value of a cookie header is
 * stored, persisted for the server's host. A stored or re-added session lets a fresh client act as
 * the signed-in account.
 */
package com.torvinix.android.symmetricstrength

import com.zhy.http.okhttp.cookie.PersistentCookieStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientCookieTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server.
     */
    private val server = startServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * A new store over the app context reads back what was persisted.
     */
    private fun sessionCookies() = PersistentCookieStore(context).cookies.filter { it.name == "_SESSION" }

    @Test
    fun addCookieStoresOnlyTheSessionValueForTheServersHost() {
        HttpClient.addCookie("a=1; _SESSION=abc; Path=/")
        val cookie = sessionCookies().single()
        assertEquals("abc", cookie.value)
        assertEquals("127.0.0.1", cookie.domain)
        HttpClient.logOut()
        // An empty _SESSION value, or no _SESSION at all, stores nothing.
        HttpClient.addCookie("a=1; _SESSION=; Path=/")
        HttpClient.addCookie("a=1")
        assertTrue(sessionCookies().isEmpty())
    }

    @Test
    fun aSessionSurvivesANewClientAndAnAddedCookieIsSent() {
        assertTrue(HttpClient.logIn("alice@example.com", "alicepass1").toBlocking().single())
        val session = sessionCookies().single().value
        HttpClient.initClient(context)
        assertEquals("Alice", HttpClient.getUsername().toBlocking().single())

        HttpClient.logOut()
        HttpClient.initClient(context)
        HttpClient.addCookie("_SESSION=$session; Path=/; HttpOnly")
        assertEquals("Alice", HttpClient.getUsername().toBlocking().single())
    }
}
