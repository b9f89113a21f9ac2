/*
 * Reads and writes the JSON object for UpdateProfileRequest, whose "name" and "bio" are both
 * optional and nullable. One nullable string adapter from Moshi serves both fields. fromJson
 * records in a bitmask which keys appeared. When any key is missing, it builds the object through
 * the Kotlin default-argument constructor, which it looks up by reflection once and caches.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateProfileRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "bio",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    @Volatile
    private var constructorRef: Constructor<UpdateProfileRequest>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateProfileRequest {
        var name: String? = null
        var bio: String? = null
        // Every bit starts set, and each field seen clears its own bit. A bit still set tells the
        // default-argument constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1.inv())
                }

                1 -> {
                    bio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2.inv())
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, so this branch runs only when both keys
        // appeared. With only "name" present, mask0 is -2: bio's bit stays set and the else branch
        // applies bio's default.
        if (mask0 == 0xfffffffc.toInt()) {
            return UpdateProfileRequest(
                name = name,
                bio = bio,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructorRef = this.constructorRef
            // Concurrent first calls may each look up the constructor; the last write wins, and
            // every lookup returns the same constructor.
            if (localConstructorRef == null) {
                localConstructorRef = UpdateProfileRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructorRef
            }
            return localConstructorRef.newInstance(
                name,
                bio,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("bio")
        nullableStringAdapter.toJson(writer, value_.bio)
        writer.endObject()
    }
}
