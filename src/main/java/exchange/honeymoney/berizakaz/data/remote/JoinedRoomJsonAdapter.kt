/*
 * Converts JoinedRoom to and from a JSON object with five optional nested sections, passing each
 * one to the Moshi adapter for its type. fromJson fills locals and tracks which keys appeared in a
 * bitmask. It builds the result directly when all five keys appeared, and otherwise through a
 * reflective defaults constructor, which it caches in constructorRef. toJson writes every key in a
 * fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class JoinedRoomJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<JoinedRoom>() {
    /**
     * selectName returns indices 0 to 4 in this order, and the when branches in fromJson rely on
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timeline", "state", "ephemeral",
            "unread_notifications", "summary")

    private val nullableRoomTimelineAdapter: JsonAdapter<RoomTimeline?> =
            moshi.adapter(RoomTimeline::class.java, emptySet(), "timeline")

    /**
     * The state and ephemeral fields share this adapter, because both are typed RoomState.
     */
    private val nullableRoomStateAdapter: JsonAdapter<RoomState?> =
            moshi.adapter(RoomState::class.java, emptySet(), "state")

    private val nullableUnreadNotificationsAdapter: JsonAdapter<UnreadNotifications?> =
            moshi.adapter(UnreadNotifications::class.java, emptySet(), "unread_notifications")

    private val nullableRoomSummaryAdapter: JsonAdapter<RoomSummary?> =
            moshi.adapter(RoomSummary::class.java, emptySet(), "summary")

    /**
     * Caches the reflective defaults constructor after its first lookup; racing first calls may
     * each look it up, and the volatile write publishes it to later calls.
     */
    @Volatile
    private var constructorRef: Constructor<JoinedRoom>? = null

    /**
     * The capacity of 32 is the label's exact length: 21 + 10 + 1 characters.
     */
    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("JoinedRoom").append(')')
        }

    override fun fromJson(reader: JsonReader): JoinedRoom {
        // Null placeholders work here because every parameter is a nullable reference, so the
        // defaults constructor accepts them for absent keys.
        var timeline: RoomTimeline? = null
        var state: RoomState? = null
        var ephemeral: RoomState? = null
        var unreadNotifications: UnreadNotifications? = null
        var summary: RoomSummary? = null
        // Starts with all bits set; reading key i clears bit i, and the low five bits that stay
        // set mark the parameters to default.
        var mask: Int = -1
        reader.beginObject()
        // A repeated key overwrites the earlier value and leaves its bit cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is accepted and still clears the bit, so an explicit null counts
                    // as present.
                    timeline = nullableRoomTimelineAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    state = nullableRoomStateAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    ephemeral = nullableRoomStateAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    unreadNotifications = nullableUnreadNotificationsAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    summary = nullableRoomSummaryAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if only timeline appears, the mask ends as 0xfffffffe, which is not 0xffffffe0,
        // so the reflective path defaults the other four.
        return if (mask == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            JoinedRoom(
                timeline = timeline,
                state = state,
                ephemeral = ephemeral,
                unread_notifications = unreadNotifications,
                summary = summary
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, which will not throw for absent
            // parameters with default values
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<JoinedRoom> = this.constructorRef ?: JoinedRoom::class.java.getDeclaredConstructor(RoomTimeline::class.java, RoomState::class.java, RoomState::class.java, UnreadNotifications::class.java, RoomSummary::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments match the looked-up signature: the five fields, then the mask, then
            // null for the marker parameter.
            localConstructor.newInstance(
                timeline,
                state,
                ephemeral,
                unreadNotifications,
                summary,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: JoinedRoom?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields still go to their nullable adapters; with serializeNulls off, Moshi's writer
        // drops both the name and the null.
        writer.beginObject()
        writer.name("timeline")
        nullableRoomTimelineAdapter.toJson(writer, value_.timeline)
        writer.name("state")
        nullableRoomStateAdapter.toJson(writer, value_.state)
        writer.name("ephemeral")
        nullableRoomStateAdapter.toJson(writer, value_.ephemeral)
        writer.name("unread_notifications")
        nullableUnreadNotificationsAdapter.toJson(writer, value_.unread_notifications)
        writer.name("summary")
        nullableRoomSummaryAdapter.toJson(writer, value_.summary)
        writer.endObject()
    }
}
