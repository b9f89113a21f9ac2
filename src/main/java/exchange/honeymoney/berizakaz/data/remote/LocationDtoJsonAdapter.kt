/*
 * Converts LocationDto to and from JSON with eight keys. fromJson collects values in locals while
 * a bit mask records which of the five defaulted keys appeared. When all five appeared it calls
 * the constructor directly; otherwise it passes the mask to a defaults constructor found by
 * reflection and cached in constructorRef. courierId, latitude and longitude must be present and
 * non-null, and the three text fields accept null. toJson writes all eight keys in declaration
 * order.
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
internal class LocationDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationDto>() {
    /**
     * The key order fixes the indexes that selectName returns, from 0 for courierId through 7 for
     * timestamp, and the when branches in fromJson depend on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("courierId", "latitude",
        "longitude", "speed", "heading", "role", "employeeName", "timestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "courierId")

    /**
     * One primitive double adapter serves all four numeric fields.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "latitude")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "role")

    /**
     * Looked up on the first read that lacks a defaulted key, then reused. Volatile publishes it
     * across threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LocationDto>? = null

    /**
     * 33 is the exact result length: 21 + 11 + 1.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("LocationDto").append(')') }

    override fun fromJson(reader: JsonReader): LocationDto {
        var courierId: String? = null
        // The required numbers are nullable locals, so an absent key can be told apart from a real
        // 0.0.
        var latitude: Double? = null
        var longitude: Double? = null
        // speed and heading start at 0.0 because the constructor needs a primitive. If their keys
        // are absent their mask bits stay set, so the class default applies instead.
        var speed: Double = 0.0
        var heading: Double = 0.0
        var role: String? = null
        var employeeName: String? = null
        var timestamp: String? = null
        // Bits 3 to 7 belong to speed, heading, role, employeeName and timestamp, matching their
        // parameter positions. A set bit means "use the default".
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
                    courierId = stringAdapter.fromJson(reader)
                    if (courierId == null) {
                        throw Util.unexpectedNull("courierId", "courierId", reader)
                    }
                }
                1 -> {
                    latitude = doubleAdapter.fromJson(reader)
                    if (latitude == null) {
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                    }
                }
                2 -> {
                    longitude = doubleAdapter.fromJson(reader)
                    if (longitude == null) {
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                    }
                }
                3 -> {
                    speed = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("speed", "speed", reader)
                    // Clears bit 3 (0x8) for speed. The branches below clear 0x10, 0x20, 0x40 and
                    // 0x80 in turn.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    heading = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("heading", "heading", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    role = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    employeeName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    timestamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff07 is -1 with the bits 0xF8 cleared, so the direct call runs only when every
        // defaulted key appeared. Example: a body with courierId, latitude, longitude and speed
        // only gives 0xfffffff7. The reflective branch then runs, and heading, role, employeeName
        // and timestamp take their defaults.
        if (mask0 == 0xffffff07.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LocationDto(
                courierId = courierId ?: throw Util.missingProperty("courierId", "courierId", reader),
                latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                speed = speed,
                heading = heading,
                role = role,
                employeeName = employeeName,
                timestamp = timestamp
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LocationDto> = this.constructorRef ?:
                LocationDto::class.java.getDeclaredConstructor(String::class.java,
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The argument order must match the types passed to getDeclaredConstructor: the eight
            // values, then the mask, then null for the marker.
            return localConstructor.newInstance(
                courierId ?: throw Util.missingProperty("courierId", "courierId", reader),
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                speed,
                heading,
                role,
                employeeName,
                timestamp,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LocationDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("courierId")
        stringAdapter.toJson(writer, value_.courierId)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("speed")
        doubleAdapter.toJson(writer, value_.speed)
        writer.name("heading")
        doubleAdapter.toJson(writer, value_.heading)
        writer.name("role")
        nullableStringAdapter.toJson(writer, value_.role)
        writer.name("employeeName")
        nullableStringAdapter.toJson(writer, value_.employeeName)
        writer.name("timestamp")
        nullableStringAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
