/*
 * Converts values to and from JSON that is wrapped in a one-key object keyed by the value's simple
 * class name. Encoding wraps the value, and the Wrapper serializer emits {SimpleName: body}.
 * Decoding reads that single key, matches it against the declared classes given to the
 * constructor, and deserializes the body as the matching class. Instant fields pass through custom
 * adapters registered on the same Gson instance.
 */
package selvalix.common.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.threeten.bp.Instant
import selvalix.common.ui.utils.InstantAdapter
import selvalix.common.ui.utils.InstantDeserializer

class JsonEncoderAndDecoder<T : Any>(
    declaredClasses: Array<Class<*>>
) {
    /**
     * For Wrapper, one registration supplies only serialization and the other only
     * deserialization, so Gson uses both hooks.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Instant::class.java, InstantAdapter())
        .registerTypeAdapter(Instant::class.java, InstantDeserializer())

        .registerTypeAdapter(Wrapper::class.java, Wrapper.serializer<T>())
        .registerTypeAdapter(Wrapper::class.java, Wrapper.deserializer<T>(declaredClasses))
        .create()

    /**
     * A Foo with field a = 1 becomes {"Foo":{"a":1}}.
     */
    fun toJsonString(input: T): String {
        if (input.javaClass.isMemberClass) {
            // Member classes currently get no special handling.
        }

        val wrappedInput = Wrapper.wrap(input)
        return gson.toJson(wrappedInput)
    }

    fun fromJsonString(input: String): T {
        @Suppress("UNCHECKED_CAST")
        val wrapped = gson.fromJson(input, Wrapper::class.java) as Wrapper<T>
        return wrapped.theWrappedValue
    }

    /**
     * Type adapter for top-level wrapping: the value is stored under the simple name of its class.
     */
    class Wrapper<T: Any>(
        state: T
    ) {
        val theWrappedValue: T = state

        companion object {
            fun<T: Any> wrap(state: T): Wrapper<T> {
                return Wrapper(state)
            }

            fun<T: Any> serializer(): JsonSerializer<Wrapper<T>> {
                return object : JsonSerializer<Wrapper<T>> {
                    override fun serialize(
                        wrapper: Wrapper<T>,
                        type: Type?,
                        context: JsonSerializationContext?
                    ): JsonObject {
                        // Only the simple name is written, so decoding can tell declared classes
                        // apart only when their simple names differ.
                        val className = wrapper.theWrappedValue.javaClass.simpleName
                        // The body goes through the context, so registered adapters such as the
                        // Instant ones also apply to nested fields.
                        val jsonElement = context!!.serialize(wrapper.theWrappedValue)
                        return JsonObject().also {
                            it.add(className, jsonElement)
                        }
                    }
                }
            }

            fun<T: Any> deserializer(declaredClasses: Array<Class<*>>): JsonDeserializer<Wrapper<T>> {
                return object : JsonDeserializer<Wrapper<T>> {
                    override fun deserialize(
                        json: JsonElement?,
                        type: Type?,
                        context: JsonDeserializationContext?
                    ): Wrapper<T> {
                        val deserializationContext = context!!
                        // A root that is not an object, such as an array, makes asJsonObject throw
                        // an IllegalStateException.
                        val jsonObject = json?.asJsonObject ?: throw Exception("Unable to get root JsonObject.")
                        val keyValueList = jsonObject.entrySet()

                        // Zero keys or several keys, such as {"A":{},"B":{}}, are rejected because
                        // the key alone names the type.
                        if (keyValueList.size != 1) throw Exception("Expected exactly one element, but found: [${keyValueList.size}].")
                        val keyValue = keyValueList.first() ?: throw Exception("Error getting the one element.")

                        val typeName = keyValue.key
                        // A body that is not an object, such as {"Foo":5}, fails the cast inside
                        // getAsJsonObject.
                        val jsonRoot = jsonObject.getAsJsonObject(typeName) ?: throw Exception("Unable to get object for key '$typeName'.")

                        // Declared classes are scanned in order, and the first one whose simple
                        // name equals the key is used. If none matches, the exception names the
                        // key.
                        for (rootType in declaredClasses) {
                            if (typeName == rootType.simpleName) {
                                val result = deserializationContext.deserialize<T>(jsonRoot, rootType)

                                return wrap(result)
                            }
                        }
                        throw Exception("Unable to deserialize jsonObject: Class not found: '$typeName'.")
                    }
                }
            }
        }
    }

}
