/*
 * Converts UpdateUserRequest to and from a JSON object with optional, nullable "name" and "phone"
 * keys. A single Moshi string adapter handles both values, and unknown keys are skipped on
 * reading. A bitmask records which keys were present. It decides between calling the primary
 * constructor and a cached default-argument constructor found by reflection.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateUserRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "phone",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    @Volatile
    private var constructorRef: Constructor<UpdateUserRequest>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("UpdateUserRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateUserRequest {
        var name: String? = null
        var phone: String? = null
        // Bit 0 stands for name and bit 1 for phone; a set bit means the key never appeared, so
        // its parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1.inv())
                }

                1 -> {
                    phone = nullableStringAdapter.fromJson(reader)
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
        // mask0 equals -4, and reflection is skipped, only when both keys appeared. An empty
        // object {} leaves mask0 at -1, so both parameters take their defaults.
        if (mask0 == 0xfffffffc.toInt()) {
            return UpdateUserRequest(
                name = name,
                phone = phone,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                localConstructorRef = UpdateUserRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructorRef
            }
            return localConstructorRef.newInstance(
                name,
                phone,
                mask0,
                null,
            )
        }
    }

    /**
     * Both keys are always named. A null name or phone goes to the writer as a null value, which
     * the writer emits or drops according to its serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateUserRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
