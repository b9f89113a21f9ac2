/*
 * Converts SendEventResponse to and from JSON with Moshi, reading and writing a single nullable
 * event_id string. fromJson records in a bitmask whether event_id was seen. It then calls the
 * constructor directly, or, when the key was absent, uses a reflectively found defaults
 * constructor cached in constructorRef. toJson always writes the event_id name and throws on a
 * null response.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendEventResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SendEventResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("event_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "event_id")

    @Volatile
    private var constructorRef: Constructor<SendEventResponse>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("SendEventResponse").append(')') }

    override fun fromJson(reader: JsonReader): SendEventResponse {
        var eventId: String? = null
        // Every bit starts set; a cleared bit marks a parameter that came from the JSON, even when
        // its value was an explicit null.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // event_id
                    eventId = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared, so event_id appeared; for example, {} leaves the
        // mask at -1 and takes the reflective branch.
        return if (_mask0 == 0xfffffffe.toInt()) {
            // All parameters were present
            SendEventResponse(
                event_id = eventId
            )
        } else {
            // Reflection with default parameter values filled in
            val localConstructor = this.constructorRef ?:
                    SendEventResponse::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask bits still set tell Kotlin's default-argument constructor which parameters
            // get their declared defaults; the trailing null fills the marker slot.
            localConstructor.newInstance(
                eventId,
                _mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SendEventResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event_id")
        nullableStringAdapter.toJson(writer, value_.event_id)
        writer.endObject()
    }
}
