/*
 * Tests that a session begins and ends with an activity, and that session ids, session numbers and
 * the user id given by the server reach their listeners. Listeners added before any session get
 * nothing, while one added later is called at once with the current value.
 */
package app.metrix

import app.metrix.bridge.MetrixApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val host = TestHost()

    @After
    fun stop() = host.stop()

    @Test
    fun sessionsStartAndStopWithTheActivities() {
        host.start()
        val ids = mutableListOf<String>()
        val numbers = mutableListOf<Int>()
        MetrixApi.addSessionCallback { ids += it }
        MetrixApi.setSessionListener { numbers += it }
        settle()
        // No activity has opened, so no session exists and neither listener is called.
        assertTrue(ids.isEmpty() && numbers.isEmpty())

        host.open().pause().stop()
        await { host.sent("SESSION_STOP").size == 1 }
        assertEquals(listOf(1), numbers)
        // Each id handed to the callback matches both the start and the stop event of its session.
        assertEquals(ids, host.sent("SESSION_START").map { it["sessionId"] })
        assertEquals(ids, host.sent("SESSION_STOP").map { it["sessionId"] })

        val later = mutableListOf<Int>()
        MetrixApi.setSessionListener { later += it }
        // A listener set after a session is given the current number straight away.
        await { later == listOf(1) }
        host.open()
        await { later == listOf(1, 2) && host.sent("SESSION_START").size == 2 }
        // The callback added with addSessionCallback stays registered, so ids also gains the
        // second session's id.
        assertEquals(ids, host.sent("SESSION_START").map { it["sessionId"] })
    }

    @Test
    fun theServersUserIdIsKeptAndReported() {
        host.start()
        val ids = mutableListOf<String>()
        MetrixApi.setUserIdListener { ids += it }
        settle()
        assertTrue(ids.isEmpty())
        host.open()
        // The stub server names the first unseen user user-1 in its answer to the events request.
        await { ids == listOf("user-1") }
        assertEquals("user-1", host.component.userIdProvider().userId)

        val later = mutableListOf<String>()
        MetrixApi.setUserIdListener { later += it }
        await { later == listOf("user-1") }
    }
}
