/*
 * Lets subtypes of one base type be registered one at a time on a PolymorphicJsonAdapterFactory,
 * which only offers copies with an added subtype. Each subtype is written with its label under
 * labelKey. Adapters are made from whatever subtypes are registered when Moshi first asks.
 */
package ir.metrix.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import java.lang.reflect.Type

/** Writes and reads the subtypes of one base type with a label naming each. */
class RuntimeJsonAdapterFactory<T> private constructor(
    private var factory: PolymorphicJsonAdapterFactory<T>
) : JsonAdapter.Factory {
    /**
     * withSubtype returns a new factory, so the field is replaced; a repeated label or subtype
     * throws IllegalArgumentException.
     */
    fun registerSubtype(subtype: Class<out T>, label: String) {
        factory = factory.withSubtype(subtype, label)
    }

    /**
     * Moshi caches adapters, so a subtype registered after the base type's adapter was created is
     * not seen by it.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi) =
        factory.create(type, annotations, moshi)

    companion object {
        // The constructor is private, so this is the only way to create the factory.
        fun <T> of(baseType: Class<T>, labelKey: String) =
            RuntimeJsonAdapterFactory(PolymorphicJsonAdapterFactory.of(baseType, labelKey))
    }
}
