/*
 * Records a revenue entry when a component with an event courier is found. It logs the slug,
 * amount, currency and order id. It then builds a Revenue event with a fresh id, the current
 * session id and number, the current time and the network type. The courier's post office collects
 * it with WHENEVER priority.
 */
package app.metrix.bridge

import app.metrix.log.MetrixLog
import app.metrix.messaging.SendPriority
import app.metrix.model.RevenueCurrency
import app.metrix.utils.IdGenerator
import app.metrix.utils.TimeUtils
import ir.metrix.messaging.Revenue

class RevenueSender(
    private val slug: String,
    private val amount: Double,
    private val currency: RevenueCurrency,
    private val orderId: String?
) : () -> Unit {
    override fun invoke() {
        // With no component, the revenue is neither logged nor collected.
        MetrixFacade.findComponent("Unable to send new revenue")?.eventCourier()?.let { courier ->
            MetrixLog.logger.info(
                "Event",
                "New revenue received",
                "Slug" to slug,
                "Revenue" to amount,
                "Currency" to currency,
                "OrderId" to orderId
            )
            courier.postOffice.collectEvent(
                Revenue(
                    id = IdGenerator.generateId(),
                    sessionId = courier.sessionIdProvider.sessionId,
                    sessionNum = courier.sessionIdProvider.sessionNumber,
                    time = TimeUtils.now(),
                    sendPriority = SendPriority.WHENEVER,
                    name = slug,
                    revenue = amount,
                    orderId = orderId,
                    currency = currency,
                    connectionType = courier.networkInfoHelper.getNetworkInfo().networkType
                )
            )
        }
    }
}
