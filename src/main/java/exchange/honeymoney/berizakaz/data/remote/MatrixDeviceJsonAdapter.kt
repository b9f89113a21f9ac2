/*
 * Converts MatrixDevice to and from a JSON object with the keys device_id, display_name,
 * last_seen_ip and last_seen_ts. fromJson reads the keys in any order, skips unknown ones, and
 * records in a bit mask which of the four it saw. When all four were seen it calls the primary
 * constructor; otherwise it calls the Kotlin defaults constructor through reflection, looked up
 * once and cached in constructorRef. toJson writes the four keys in a fixed order and rejects a
 * null MatrixDevice. The string and long adapters come from the Moshi instance once, at
 * construction, and serve both directions.
 */
package exchange.honeymoney.berizakaz.data.remote

class MatrixDeviceJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<MatrixDevice>() {
    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of(*arrayOf("device_id",
            "display_name",
            "last_seen_ip",
            "last_seen_ts"))

    /**
     * One adapter serves all three string fields, and Moshi's string adapter turns a JSON null
     * into a Kotlin null.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, java.util.Collections.emptySet(), "device_id")

    /**
     * The boxed java.lang.Long type is requested so that the field can hold null.
     */
    private val nullableLongAdapter: com.squareup.moshi.JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, java.util.Collections.emptySet(), "last_seen_ts")

    /**
     * 34 is exactly the length of the text built here.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("MatrixDevice").append(')')
        }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): MatrixDevice {
        var device_id: String? = null
        var display_name: String? = null
        var last_seen_ip: String? = null
        var last_seen_ts: Long? = null
        // All bits start set, and each key found clears its bit: device_id 1, display_name 2,
        // last_seen_ip 4, last_seen_ts 8. A key whose value is JSON null still counts as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // The name and its value are both dropped, so extra server fields don't fail
                    // the parse and the reader stays at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    device_id = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    display_name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    last_seen_ip = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    last_seen_ts = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
            }
        }
        reader.endObject()
        // If only last_seen_ts is missing, bit 8 stays set and mask0 is 0xfffffff8, so the
        // reflective path runs. Every default is null, so the result equals one where last_seen_ts
        // was an explicit null.
        return if (mask0 == 0xfffffff0.toInt()) {
            MatrixDevice(
                device_id = device_id,
                display_name = display_name,
                last_seen_ip = last_seen_ip,
                last_seen_ts = last_seen_ts)
        } else {
            // The synthetic constructor takes the four fields, then the int mask that tells it
            // which arguments to replace with defaults, and then a marker parameter that is passed
            // as null.
            val localConstructor: java.lang.reflect.Constructor<MatrixDevice> = this.constructorRef ?:
                MatrixDevice::class.java.getDeclaredConstructor(
                    kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.Long::class.javaObjectType, kotlin.Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(device_id,
                display_name,
                last_seen_ip,
                last_seen_ts,
                mask0,
                null)
        }
    }

    /**
     * Volatile makes a constructor cached by one thread visible to others; a race between threads
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<MatrixDevice>? = null

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MatrixDevice?) {
        if (value_ == null) {
            // To write a null device, callers must wrap this adapter with nullSafe.
            throw java.lang.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        this.nullableStringAdapter.toJson(writer, value_.device_id)
        writer.name("display_name")
        this.nullableStringAdapter.toJson(writer, value_.display_name)
        writer.name("last_seen_ip")
        this.nullableStringAdapter.toJson(writer, value_.last_seen_ip)
        writer.name("last_seen_ts")
        this.nullableLongAdapter.toJson(writer, value_.last_seen_ts)
        writer.endObject()
    }
}
