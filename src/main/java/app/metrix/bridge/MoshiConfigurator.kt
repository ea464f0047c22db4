/*
 * Configures a Moshi builder with three factories. One supplies SerializedModel's own adapter. The
 * other two use a "type" field to pick the concrete class for AbstractEvent and
 * AbstractParcelEvent. Both families register the same five labels, each taken from an EventType
 * toString. The SESSION_START label therefore decodes as SessionStartEvent when the target is
 * AbstractEvent, and as SessionStartParcelEvent when the target is AbstractParcelEvent.
 */
package app.metrix.bridge

import app.metrix.messaging.AbstractEvent
import app.metrix.messaging.AbstractParcelEvent
import app.metrix.messaging.EventType
import app.metrix.model.SerializedModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import ir.metrix.messaging.CustomEvent
import ir.metrix.messaging.CustomParcelEvent
import ir.metrix.messaging.ParcelRevenue
import ir.metrix.messaging.Revenue
import ir.metrix.messaging.SessionStartEvent
import ir.metrix.messaging.SessionStartParcelEvent
import ir.metrix.messaging.SessionStopEvent
import ir.metrix.messaging.SessionStopParcelEvent
import ir.metrix.messaging.SystemEvent
import ir.metrix.messaging.SystemParcelEvent
import ir.metrix.utils.moshi.RuntimeJsonAdapterFactory

import java.lang.reflect.Type

internal object MoshiConfigurator : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        builder
            .add(JsonAdapter.Factory(::createAdapter))
            .add(
                RuntimeJsonAdapterFactory.of(AbstractEvent::class.java, "type").apply {
                    registerSubtype(SessionStartEvent::class.java, EventType.SESSION_START.toString())
                    registerSubtype(SessionStopEvent::class.java, EventType.SESSION_STOP.toString())
                    registerSubtype(CustomEvent::class.java, EventType.CUSTOM.toString())
                    registerSubtype(SystemEvent::class.java, EventType.METRIX_MESSAGE.toString())
                    registerSubtype(Revenue::class.java, EventType.REVENUE.toString())
                }
            )
            .add(
                RuntimeJsonAdapterFactory.of(AbstractParcelEvent::class.java, "type").apply {
                    registerSubtype(SessionStartParcelEvent::class.java, EventType.SESSION_START.toString())
                    registerSubtype(SessionStopParcelEvent::class.java, EventType.SESSION_STOP.toString())
                    registerSubtype(CustomParcelEvent::class.java, EventType.CUSTOM.toString())
                    registerSubtype(SystemParcelEvent::class.java, EventType.METRIX_MESSAGE.toString())
                    registerSubtype(ParcelRevenue::class.java, EventType.REVENUE.toString())
                }
            )
    }

    private fun createAdapter(type: Type, set: Set<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // The annotation set is ignored; the type must equal SerializedModel exactly, so a
        // subclass gets no adapter here.
        return if (type == SerializedModel::class.java) SerializedModel.Adapter(moshi) else null
    }
}
