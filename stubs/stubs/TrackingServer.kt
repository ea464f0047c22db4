// Stand-in for the tracking server, which can't be had here: a small working replacement on
// MockWebServer. It takes events (a new user is given an id), answers attribution
// (NOT_ATTRIBUTED_YET until it has seen the user) and answers a click token with the
// `location` of its tracker's deeplink.
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** [trackers] maps a click token to the deeplink its tracker opens, such as `shop://item/7`. */
class TrackingServer(private val trackers: Map<String, String> = emptyMap()) : Dispatcher() {
    private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val sentByUser = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
    val server = MockWebServer().also { it.dispatcher = this }

    fun url() = server.url("/").toString()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments()
        val userId = url.queryParameter("userId").orEmpty()
        return when {
            path.size == 3 && path[2] == "events" -> {
                val id = userId.ifEmpty { "user-${sentByUser.size + 1}" }
                sentByUser.getOrPut(id) { mutableListOf() } += json.fromJson(request.body.readUtf8())!!
                answer(mapOf("userId" to id))
            }
            path.size == 3 && path[2] == "attribution" ->
                answer(mapOf("attributionStatus" to if (userId in sentByUser) "ATTRIBUTED" else "NOT_ATTRIBUTED_YET"))
            path.size == 2 && path[0] == "clicks" && path[1] in trackers -> {
                val deeplink = trackers.getValue(path[1])
                val location = "intent://${deeplink.substringAfter("://")}#Intent;scheme=${deeplink.substringBefore("://")};end"
                MockResponse().setResponseCode(302).setHeader("location", location)
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** What each user sent of the given event type, as the server read it. */
    @Synchronized
    fun sent(type: String) = sentByUser.mapValues { (_, events) -> events.filter { it["type"] == type } }

    private fun answer(body: Map<String, Any?>) = MockResponse().setBody(json.toJson(body))
}
