package app.metrix.bridge

import app.metrix.core.MetrixLifecycle
import app.metrix.log.MetrixLog
import app.metrix.messaging.EventCourier
import app.metrix.network.NetworkCourier
import app.metrix.session.AppLifecycleListener
import app.metrix.utils.ApplicationInfoHelper
import app.session.AppConfig
import ir.metrix.AttributionData
import ir.metrix.internal.MetrixStorage
import ir.metrix.internal.utils.common.RetrofitCalls

// Attribution manager to communicate with the attribution API
class AttributionManager(
        metrixLifecycle: MetrixLifecycle,
        networkCourier: NetworkCourier,
        eventCourier: EventCourier,
        applicationInfoHelper: ApplicationInfoHelper,
        appLifecycleListener: AppLifecycleListener,
        metrixStorage: MetrixStorage
) {
    /**
     * Constructor parameters are exposed as properties so the bridge handlers can reach them.
     */
    val metrixLifecycle = metrixLifecycle
    val networkCourier = networkCourier
    val eventCourier = eventCourier
    val applicationInfoHelper = applicationInfoHelper
    val appLifecycleListener = appLifecycleListener

    /**
     * Flag to indicate whether the attribution info is already captured or not
     */
    var attributionCaptured by metrixStorage.storedBoolean("attribution_captured", false)

    /**
     * Persistable latest attribution info
     */
    var attributionData by metrixStorage.storedObject(
            "attribution_data",
            AttributionData(),
            AttributionData::class.java
    )

    /**
     * The number of attribution retries so far.
     * It increases by one before each scheduled retry.
     */
    var retryCount = 0

    /**
     * Listener for attribution change
     */
    var changeListener: AttributionChangeListener? = null

    /**
     * attributionCaptured and attributionData are stored in metrixStorage, so they persist when
     * the manager is recreated. retryCount and changeListener are kept in memory only.
     */
    companion object {
        /**
         * Calls attribution API to get user attribution info
         */
        fun requestAttribution(manager: AttributionManager) {
            // The logged retry count is 0 for the first request.
            MetrixLog.logger.debug(
                    "Attribution", "Requesting for attribution info",
                    "Retry count" to manager.retryCount
            )
            val networkCourier = manager.networkCourier
            // Sends the app id and the current user id. Both handlers receive this same manager,
            // so retryCount grows across attempts and each backoff uses the updated count.
            RetrofitCalls.enqueue(
                    networkCourier.api.getAttributionInfo(AppConfig.appId, networkCourier.userIdProvider.userId),
                    AttributionResultHandler(manager),
                    AttributionFailureHandler(manager)
            )
        }
    }

}
