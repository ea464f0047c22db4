/*
 * Declares the tracking server's HTTP API. NetworkCourier pairs that API with the user id holder
 * that PostOffice reads and updates. NetworkCourierHolder reaches the courier through the registry
 * for code that has no component.
 */
package app.metrix.network

import app.metrix.bridge.UserIdHolder
import app.metrix.di.ComponentRegistry
import app.metrix.messaging.AbstractEvent
import ir.metrix.AttributionData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The tracking server's API. */
interface MetrixService {
    /**
     * The userId query takes the id the holder currently has.
     */
    @GET("apps/{appId}/attribution")
    fun getAttributionInfo(@Path("appId") appId: String, @Query("userId") userId: String): Call<AttributionData>

    /**
     * The answer is a string map, and PostOffice takes the next user id from its "userId" entry.
     */
    @POST("apps/{appId}/events")
    fun sendEvent(
        @Path("appId") appId: String,
        @Query("userId") userId: String,
        @Body event: AbstractEvent
    ): Call<Map<String, String>>

    /**
     * Returns a Call<Void> that does nothing until the caller runs or enqueues it.
     */
    @POST("clicks/{token}")
    fun postClickToken(@Path("token") token: String): Call<Void>
}

class NetworkCourier(val api: MetrixService, val userIdProvider: UserIdHolder) {
    fun postClickToken(token: String) = api.postClickToken(token)
}

/**
 * Throws if read before the SDK has started, because the registry field is still unset.
 */
object NetworkCourierHolder {
    fun get() = ComponentRegistry.referrerComponent.networkCourier()
}
