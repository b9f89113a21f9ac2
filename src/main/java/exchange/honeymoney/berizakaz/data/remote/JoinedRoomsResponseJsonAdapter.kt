/*
 * Converts JoinedRoomsResponse to and from a JSON object that holds one joined_rooms array of
 * strings. fromJson uses a bitmask to record whether that key appeared. If it did, fromJson calls
 * the plain constructor. If it did not, fromJson calls Kotlin's default-arguments constructor,
 * which it looks up once by reflection and caches in constructorRef. toJson writes the same key
 * back.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class JoinedRoomsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JoinedRoomsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("joined_rooms")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "joined_rooms")

    @Volatile
    private var constructorRef: Constructor<JoinedRoomsResponse>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("JoinedRoomsResponse").append(')') }

    override fun fromJson(reader: JsonReader): JoinedRoomsResponse {
        var joined_rooms: List<String>? = null
        // Bit 0 stands for joined_rooms; while it is set, the constructor uses its default for
        // that parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    joined_rooms = nullableListOfStringAdapter.fromJson(reader)
                    // The bit is cleared even for a JSON null, so an explicit null is passed on
                    // instead of the default.
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -2, which is reached only when the key was read, e.g.
        // {"joined_rooms":["a"]}.
        if (mask0 == 0xfffffffe.toInt()) {
            return JoinedRoomsResponse(
                joined_rooms = joined_rooms
            )
        } else {
            val localConstructor: Constructor<JoinedRoomsResponse> = this.constructorRef ?:
                JoinedRoomsResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For {} mask0 stays -1, which asks for the default; the trailing null fills the
            // marker slot.
            return localConstructor.newInstance(
                joined_rooms,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: JoinedRoomsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("joined_rooms")
        nullableListOfStringAdapter.toJson(writer, value_.joined_rooms)
        writer.endObject()
    }
}
