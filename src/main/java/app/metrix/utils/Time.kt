package app.metrix.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.UUID
import java.util.concurrent.TimeUnit

class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis() = unit.toMillis(value)

    override fun toString() = "${toMillis()}ms"

    /** Writes a time as its millisecond count. */
    object Adapter {
        @ToJson
        fun toJson(time: Time) = time.toMillis()

        @FromJson
        fun fromJson(millis: Long) = Time(millis, TimeUnit.MILLISECONDS)
    }
}

object TimeUtils {
    fun now() = Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

    /** [base] seconds, doubled for each retry after the first. */
    fun backoffDelay(base: Long, retry: Int) = Time(base shl (retry - 1).coerceAtLeast(0), TimeUnit.SECONDS)
}

object IdGenerator {
    fun generateId() = UUID.randomUUID().toString()
}
