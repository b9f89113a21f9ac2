/*
 * Reads and writes LiveKitRoomDto as a JSON object with name and numParticipants. fromJson matches
 * keys through options and skips unknown keys. It rejects a null for either field and requires
 * name once the object ends. A bitmask records whether numParticipants was given: if it was, the
 * plain constructor is used. Otherwise a default-arguments constructor, found by reflection and
 * cached in constructorRef, supplies the default count.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveKitRoomDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveKitRoomDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "numParticipants")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "numParticipants")

    @Volatile
    private var constructorRef: Constructor<LiveKitRoomDto>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("LiveKitRoomDto").append(')') }

    override fun fromJson(reader: JsonReader): LiveKitRoomDto {
        var name: String? = null
        // Starts at 0 only to fill the argument slot; when the key is absent, the mask makes the
        // constructor use its own default.
        var numParticipants: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null name fails at once; a later duplicate key overwrites an earlier one.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                1 -> {
                    numParticipants = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "numParticipants", "numParticipants", reader)
                    // Bit 1 (0x2) is numParticipants; name has no default and so has no bit.
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -3, that is -1 with bit 1 cleared, so {"name":"r1","numParticipants":3}
        // takes this path.
        if (mask0 == 0xfffffffd.toInt()) {
            return LiveKitRoomDto(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                numParticipants = numParticipants!!
            )
        } else {
            val localConstructor: Constructor<LiveKitRoomDto> = this.constructorRef ?:
                LiveKitRoomDto::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For {"name":"r1"} mask0 is -1, so the room gets the default count of 0; a missing
            // name still throws before the call.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                numParticipants,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveKitRoomDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("numParticipants")
        intAdapter.toJson(writer, value_.numParticipants)
        writer.endObject()
    }
}
