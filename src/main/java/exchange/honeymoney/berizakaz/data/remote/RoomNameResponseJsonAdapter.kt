/*
 * Reads and writes RoomNameResponse as a JSON object with the single key name, delegating the
 * value to a Moshi string adapter that accepts null. fromJson records in a one-bit mask whether
 * name appeared. When it did, the data class constructor is called directly. Otherwise the Kotlin
 * synthetic defaults constructor is looked up by reflection once, cached, and called with the mask
 * so name takes its declared default. toJson writes the name key on every call.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomNameResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RoomNameResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    /**
     * Nullable adapter, so an explicit "name": null is read and kept as null rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")

    /**
     * Volatile so a constructor cached on one thread is seen by others; two threads racing here
     * may both look it up, which repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RoomNameResponse>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("RoomNameResponse").append(')') }

    override fun fromJson(reader: JsonReader): RoomNameResponse {
        var name: String? = null
        // A set bit 0 means name was not seen and takes its default.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 turns -1 into 0xfffffffe, the exact value the check after
                    // endObject compares against.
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
        // Worked case: "{}" leaves the mask at -1, so the reflective branch runs and name gets its
        // default.
        return if (_mask0 == 0xfffffffe.toInt()) {
            // All parameters were present
            RoomNameResponse(
                name = name
            )
        } else {
            // Reflection with default parameter values filled in
            val localConstructor = this.constructorRef ?:
                    RoomNameResponse::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                name,
                _mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RoomNameResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
