/*
 * Gson deserializer that parses an ISO-8601 JSON string back into an Instant, the reverse of
 * InstantAdapter.
 */
package selvalix.common.ui.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.Instant

class InstantDeserializer : JsonDeserializer<Instant> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Instant? {
        if (json == null) return null

        // Input that is not a parseable ISO-8601 string throws here instead of returning null.
        return Instant.parse(json.asString)
    }
}
