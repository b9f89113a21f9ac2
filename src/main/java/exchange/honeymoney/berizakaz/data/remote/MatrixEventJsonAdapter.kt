/*
 * Converts MatrixEvent to and from a JSON object with eight known keys, including the nested
 * content and unsigned maps. fromJson walks the object once and sends each recognised key to the
 * string, map or long adapter, clearing one mask bit per key seen. When all eight keys are present
 * it uses the primary constructor; otherwise it uses the reflective defaults constructor, cached
 * in constructorRef. toJson writes the same eight names in declaration order and throws on a null
 * event. The adapters are fetched from Moshi once per instance and reused for every read and
 * write.
 */
package exchange.honeymoney.berizakaz.data.remote

class MatrixEventJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<MatrixEvent>() {
    /**
     * Option indices 0 to 7 match the when branches in fromJson, so the name order and the branch
     * order must change together.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of(*arrayOf("type",
            "content",
            "sender",
            "event_id",
            "origin_server_ts",
            "state_key",
            "unsigned",
            "redacts"))

    /**
     * Shared by type, sender, event_id, state_key and redacts. Moshi's string adapter passes a
     * JSON null through as null.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, java.util.Collections.emptySet(), "type")

    /**
     * Built from a Map<String, Any> parameterized type, so nested values decode through whatever
     * adapter this Moshi instance has for Any.
     */
    private val nullableMapOfStringNullableAnyAdapter:
        com.squareup.moshi.JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(com.squareup.moshi.Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            java.util.Collections.emptySet(), "content")

    /**
     * The boxed Long type lets a missing or null timestamp be stored as null.
     */
    private val nullableLongAdapter: com.squareup.moshi.JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, java.util.Collections.emptySet(), "origin_server_ts")

    /**
     * 33 is exactly the length of the text built here.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("MatrixEvent").append(')')
        }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): MatrixEvent {
        var type: String? = null
        var content: Map<String, Any?>? = null
        var sender: String? = null
        var event_id: String? = null
        var origin_server_ts: Long? = null
        var state_key: String? = null
        var unsigned: Map<String, Any?>? = null
        var redacts: String? = null
        // The bits are type 1, content 2, sender 4, event_id 8, origin_server_ts 16, state_key 32,
        // unsigned 64 and redacts 128. A bit left set means the key was absent.
        var mask0 = -1
        // beginObject throws when the event is not a JSON object, so an array or a string in its
        // place fails the whole read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // The name and its value are both skipped so that the reader stays positioned
                    // at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, the later value replaces the earlier one, and because its
                    // bit is already clear the mask does not change.
                    type = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    content = this.nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    sender = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    event_id = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    origin_server_ts = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    state_key = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    // unsigned goes through the same map adapter as content, so nested objects in
                    // both decode the same way.
                    unsigned = this.nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    // Only this top-level key fills redacts, and a redacts entry inside content
                    // stays in the content map.
                    redacts = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all eight low bits were cleared. If only state_key is absent, the mask
        // is 0xffffff20 and the defaults constructor is used.
        return if (mask0 == 0xffffff00.toInt()) {
            MatrixEvent(
                type = type,
                content = content,
                sender = sender,
                event_id = event_id,
                origin_server_ts = origin_server_ts,
                state_key = state_key,
                unsigned = unsigned,
                redacts = redacts)
        } else {
            // The lookup lists the eight field types in declaration order, then the int mask and
            // the marker class, so any change to the fields must update this list.
            val localConstructor: java.lang.reflect.Constructor<MatrixEvent> = this.constructorRef
                ?: MatrixEvent::class.java.getDeclaredConstructor(kotlin.String::class.java, kotlin.collections.Map::class.java, kotlin.String::class.java, kotlin.String::class.java, kotlin.Long::class.javaObjectType, kotlin.String::class.java, kotlin.collections.Map::class.java, kotlin.String::class.java, kotlin.Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // mask0 tells the defaults constructor which of the eight arguments to ignore. Every
            // default is null, so an absent key gives the same field value as an explicit null.
            localConstructor.newInstance(
                type,
                content,
                sender,
                event_id,
                origin_server_ts,
                state_key,
                unsigned,
                redacts,
                mask0,
                null)
        }
    }

    /**
     * Volatile makes a constructor cached by one thread visible to others; a race only repeats the
     * reflective lookup.
     */
    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<MatrixEvent>? = null

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MatrixEvent?) {
        if (value_ == null) {
            // To write a null event, callers must wrap this adapter with nullSafe.
            throw java.lang.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All eight names are written even when their values are null, and the writer's
        // serializeNulls setting decides whether those null pairs appear.
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("content")
        this.nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.content)
        writer.name("sender")
        this.nullableStringAdapter.toJson(writer, value_.sender)
        writer.name("event_id")
        this.nullableStringAdapter.toJson(writer, value_.event_id)
        writer.name("origin_server_ts")
        this.nullableLongAdapter.toJson(writer, value_.origin_server_ts)
        writer.name("state_key")
        this.nullableStringAdapter.toJson(writer, value_.state_key)
        writer.name("unsigned")
        this.nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.unsigned)
        writer.name("redacts")
        this.nullableStringAdapter.toJson(writer, value_.redacts)
        writer.endObject()
    }
}
