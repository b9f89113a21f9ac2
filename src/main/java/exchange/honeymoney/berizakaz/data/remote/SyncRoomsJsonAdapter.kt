/*
 * Converts SyncRooms to and from JSON with Moshi, handling the join, invite and leave maps.
 * fromJson reads keys in any order, skips unknown ones, and clears one mask bit for each known key
 * it sees. When all three keys appeared it calls the constructor directly; otherwise a
 * reflectively found defaults constructor, cached in constructorRef, fills in the missing ones.
 * invite and leave share one Map<String, Any> adapter, while join decodes into JoinedRoom values.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SyncRoomsJsonAdapter(moshi: Moshi) : JsonAdapter<SyncRooms>() {
    private val options: JsonReader.Options = JsonReader.Options.of("join", "invite", "leave")

    private val nullableMapOfStringJoinedRoomAdapter: JsonAdapter<Map<String, JoinedRoom>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            JoinedRoom::class.java), emptySet(), "join")

    /**
     * Shared by invite and leave, since both have the same declared type.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "invite")

    @Volatile
    private var constructorRef: Constructor<SyncRooms>? = null

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("SyncRooms").append(')') }

    override fun fromJson(reader: JsonReader): SyncRooms {
        var join: Map<String, JoinedRoom>? = null
        var invite: Map<String, Any>? = null
        var leave: Map<String, Any>? = null
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched key in options, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> {
                    // join
                    join = nullableMapOfStringJoinedRoomAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // invite
                    invite = nullableMapOfStringAnyAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // leave
                    leave = nullableMapOfStringAnyAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0, 1 and 2 were all cleared. For example, a body with only join
        // gives 0xfffffffe, so invite and leave take the reflective path and default to null.
        return if (_mask0 == 0xfffffff8.toInt()) {
            // All parameters were present
            SyncRooms(
                join = join,
                invite = invite,
                leave = leave
            )
        } else {
            // Reflection with default parameter values filled in
            val localConstructor = this.constructorRef ?:
                    SyncRooms::class.java.getDeclaredConstructor(Map::class.java, Map::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                join,
                invite,
                leave,
                _mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SyncRooms?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three names are written even for null maps; whether a null actually appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("join")
        nullableMapOfStringJoinedRoomAdapter.toJson(writer, value_.join)
        writer.name("invite")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.invite)
        writer.name("leave")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.leave)
        writer.endObject()
    }
}
