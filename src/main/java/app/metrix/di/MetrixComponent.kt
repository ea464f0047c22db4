/*
 * Wires the started SDK's objects together, and each accessor hands out the same instance every
 * time. Storage, the Retrofit service and the referrer pieces are built with the component. The
 * network courier, post office, sessions, event courier, push tokens and attribution are built on
 * first use, in dependency order. Each of them reaches the courier through one shared Lazy.
 * ComponentRegistry exposes the component to code that has no reference to it.
 */
package app.metrix.di

import android.content.Context
import app.metrix.bridge.AttributionManager
import app.metrix.bridge.DeeplinkHandlerProvider
import app.metrix.bridge.PushTokenStore
import app.metrix.bridge.UserIdHolderFactory
import app.metrix.core.MetrixLifecycle
import app.metrix.messaging.EventCourier
import app.metrix.messaging.PostOffice
import app.metrix.network.MetrixService
import app.metrix.network.NetworkCourier
import app.metrix.session.AppLifecycleListener
import app.metrix.utils.ApplicationInfoHelper
import app.metrix.utils.NetworkInfoHelper
import app.session.ContextStorageHolder
import com.squareup.moshi.Moshi
import ir.metrix.internal.MetrixStorage
import ir.metrix.internal.ServerConfig
import lifecycle.ReferrerLifecycle
import referrer.Referrer
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import sessionid.SessionIdProvider

/** The started SDK's objects, each built once, on first use. */
class MetrixComponent(private val context: Context, moshi: Moshi, serverConfig: ServerConfig) {
    /**
     * Shares the Moshi instance, so stored objects use the same adapters as network bodies.
     */
    private val storage = MetrixStorage(context, moshi)
    /**
     * Retrofit rejects a base URL whose path does not end in "/", so a manifest serverUrl like
     * that fails here.
     */
    private val service = Retrofit.Builder()
        .baseUrl(serverConfig.baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(MetrixService::class.java)
    private val networkInfo = NetworkInfoHelper(context)
    private val contextStorage = ContextStorageHolder(context)
    private val applicationInfo = ApplicationInfoHelper()
    private val referrerLifecycle = ReferrerLifecycle()
    private val referrer = Referrer(context, referrerLifecycle)
    /**
     * The listener only uses the component from activity callbacks, which run after construction
     * finishes.
     */
    private val lifecycleListener = AppLifecycleListener(this)
    /**
     * Kept as a Lazy rather than a delegate, because PostOffice takes the Lazy itself and resolves
     * it only when it first sends.
     */
    private val courier = lazy { NetworkCourier(service, userIdProvider()) }
    private val postOffice by lazy { PostOffice(courier) }
    private val sessions by lazy { SessionIdProvider(storage, postOffice, networkInfo) }
    private val events by lazy { EventCourier(postOffice, sessions, networkInfo) }
    private val pushTokens by lazy { PushTokenStore(storage, events) }
    /**
     * Reading courier.value here builds the courier, and with it the user id holder, the first
     * time attribution is needed.
     */
    private val attribution by lazy {
        AttributionManager(MetrixLifecycle(), courier.value, events, applicationInfo, lifecycleListener, storage)
    }

    fun context() = context
    fun metrixStorage() = storage
    fun deeplinkLauncher() = referrerLifecycle
    fun referrerStore() = referrer
    fun applicationInfoHelper() = applicationInfo
    fun contextStorageHolder() = contextStorage
    fun appLifecycleListener() = lifecycleListener
    fun networkCourier() = courier.value
    fun sessionIdProvider() = sessions
    fun eventCourier() = events
    fun pushTokenStore() = pushTokens
    fun attributionManager() = attribution
    /**
     * Not cached here: each call asks DeeplinkHandlerProvider again.
     */
    fun deferredDeeplinkHandler() = DeeplinkHandlerProvider.getDeeplinkHandler()
    fun userIdProvider() = UserIdHolderFactory.getUserIdHolder()
}

/**
 * Set by MetrixInitProvider on start; reading either field before that throws
 * UninitializedPropertyAccessException.
 */
object ComponentRegistry {
    lateinit var referrerComponent: MetrixComponent
    lateinit var metrixInternalComponent: MetrixComponent
}
