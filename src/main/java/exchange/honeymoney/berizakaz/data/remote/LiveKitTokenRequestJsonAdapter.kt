/*
 * Reads and writes LiveKitTokenRequest as a JSON object with roomName and participantName.
 * roomName must be present and non-null, while participantName may be null or absent. A bitmask
 * tracks whether participantName was read, and that choice picks between the plain constructor and
 * a default-arguments constructor found by reflection and cached in constructorRef. toJson always
 * writes both keys, handing a null participantName to the nullable string adapter.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveKitTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveKitTokenRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("roomName", "participantName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "roomName")

    /**
     * Kept apart from stringAdapter because this field accepts JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "participantName")

    @Volatile
    private var constructorRef: Constructor<LiveKitTokenRequest>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("LiveKitTokenRequest").append(')') }

    override fun fromJson(reader: JsonReader): LiveKitTokenRequest {
        var roomName: String? = null
        var participantName: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null roomName fails at once; a missing roomName is only caught after
                // endObject.
                0 -> roomName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomName",
                        "roomName", reader)
                1 -> {
                    participantName = nullableStringAdapter.fromJson(reader)
                    // Bit 1 is cleared for an explicit null too, so that null goes to the plain
                    // constructor.
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -3, so {"roomName":"a","participantName":null} lands here.
        if (mask0 == 0xfffffffd.toInt()) {
            return LiveKitTokenRequest(
                roomName = roomName ?: throw Util.missingProperty("roomName", "roomName", reader),
                participantName = participantName
            )
        } else {
            val localConstructor: Constructor<LiveKitTokenRequest> = this.constructorRef ?:
                LiveKitTokenRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For {"roomName":"a"} mask0 stays -1 and the constructor applies the default of null,
            // so both paths give the same participantName here.
            return localConstructor.newInstance(
                roomName ?: throw Util.missingProperty("roomName", "roomName", reader),
                participantName,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveKitTokenRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("roomName")
        stringAdapter.toJson(writer, value_.roomName)
        writer.name("participantName")
        nullableStringAdapter.toJson(writer, value_.participantName)
        writer.endObject()
    }
}
