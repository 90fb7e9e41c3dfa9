/*
 * Gson serializer that writes an Instant as a JSON string in its ISO-8601 toString form.
 */
package selvalix.common.ui.utils

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.threeten.bp.Instant

class InstantAdapter : JsonSerializer<Instant> {
    override fun serialize(
        src: Instant?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonPrimitive {
        // A null Instant becomes the string "null", not JSON null.
        return JsonPrimitive(src.toString())
    }
}
