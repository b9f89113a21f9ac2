/*
 * Converts LiveKitTokenResponse to and from a JSON object with the keys token and livekitUrl.
 * fromJson reads the keys in any order into locals and skips unknown ones. A bit mask records
 * whether livekitUrl appeared, and that mask decides between the plain constructor and a cached
 * defaults constructor found by reflection. A token that is missing or null fails the read.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
    "DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier",
    "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
)
internal class LiveKitTokenResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LiveKitTokenResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "livekitUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "livekitUrl")

    /**
     * Looked up on the first read that lacks livekitUrl, then reused. Volatile makes a lookup done
     * on one thread visible to the others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LiveKitTokenResponse>? = null

    /**
     * 42 is the exact length of the result: 21 + 20 + 1 characters.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("LiveKitTokenResponse").append(')') }

    override fun fromJson(reader: JsonReader): LiveKitTokenResponse {
        var token: String? = null
        var livekitUrl: String? = null
        // Each defaulted parameter owns the bit at its position. At -1 every bit is set, so
        // livekitUrl, parameter 1, starts out meaning "use the default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                1 -> {
                    livekitUrl = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 turns -1 into -3 (0xfffffffd), so the value read here is
                    // passed through, even when it is null.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"token":"t"} leaves the mask at -1, so the reflective branch runs.
        // {"token":"t","livekitUrl":null} makes it -3, so the direct call runs.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LiveKitTokenResponse(
                token = token ?: throw Util.missingProperty("token", "token", reader),
                livekitUrl = livekitUrl
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LiveKitTokenResponse> = this.constructorRef ?:
                LiveKitTokenResponse::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // mask0 lets the constructor replace livekitUrl with its own default while bit 1 is
            // still set, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                token ?: throw Util.missingProperty("token", "token", reader),
                livekitUrl,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveKitTokenResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("livekitUrl")
        nullableStringAdapter.toJson(writer, value_.livekitUrl)
        writer.endObject()
    }
}
