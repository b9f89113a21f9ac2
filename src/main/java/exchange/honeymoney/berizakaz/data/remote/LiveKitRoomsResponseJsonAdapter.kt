/*
 * Reads and writes LiveKitRoomsResponse as a JSON object whose rooms array is parsed element by
 * element by the adapter Moshi supplies for LiveKitRoomDto. rooms has no default, so fromJson
 * needs no bitmask or reflection and calls the constructor directly once the object ends.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LiveKitRoomsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveKitRoomsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rooms")

    private val listOfLiveKitRoomDtoAdapter: JsonAdapter<List<LiveKitRoomDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LiveKitRoomDto::class.java),
            emptySet(), "rooms")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("LiveKitRoomsResponse").append(')') }

    override fun fromJson(reader: JsonReader): LiveKitRoomsResponse {
        var rooms: List<LiveKitRoomDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for rooms throws here; an empty array gives an empty list.
                0 -> rooms = listOfLiveKitRoomDtoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("rooms", "rooms", reader)
                -1 -> {
                    // Keys other than rooms are skipped together with their values, nested ones
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LiveKitRoomsResponse(
            rooms = rooms ?: throw Util.missingProperty("rooms", "rooms", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LiveKitRoomsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rooms")
        listOfLiveKitRoomDtoAdapter.toJson(writer, value_.rooms)
        writer.endObject()
    }
}
