/*
 * Maps RoomTimeline to and from a JSON object with events, prev_batch and limited keys, each read
 * and written through a nullable adapter taken from the supplied Moshi. fromJson clears one mask
 * bit for each key it sees and skips unrecognised keys together with their values. It then chooses
 * between the primary constructor and a reflectively found default-filling constructor, which is
 * looked up once and kept in constructorRef. toJson rejects a null value and writes all three
 * names in declaration order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomTimelineJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RoomTimeline>() {
  private val options: JsonReader.Options = JsonReader.Options.of("events", "prev_batch",
      "limited")

  private val nullableListOfMatrixEventAdapter: JsonAdapter<List<MatrixEvent>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatrixEvent::class.java),
      emptySet(), "events")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "prev_batch")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "limited")

  /**
   * Volatile so that a constructor cached by one thread is visible to others; concurrent first
   * reads may each look it up, and each finds the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RoomTimeline>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RoomTimeline").append(')') }

  override fun fromJson(reader: JsonReader): RoomTimeline {
    var events: List<MatrixEvent>? = null
    var prevBatch: String? = null
    var limited: Boolean? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          events = nullableListOfMatrixEventAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          prevBatch = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          limited = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing all three keys clears bits 0, 1 and 2, giving 0xfffffff8; with only events and
    // limited the mask is 0xfffffffa, and the set bit 1 makes prev_batch take its default.
    return if (mask0 == 0xfffffff8.toInt()) {
      RoomTimeline(
          events = events,
          prev_batch = prevBatch,
          limited = limited
      )
    } else {
      val localConstructor: Constructor<RoomTimeline> = this.constructorRef ?:
          RoomTimeline::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter that separates the default-filling
      // constructor from the primary one.
      localConstructor.newInstance(
          events,
          prevBatch,
          limited,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RoomTimeline?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    nullableListOfMatrixEventAdapter.toJson(writer, value_.events)
    writer.name("prev_batch")
    nullableStringAdapter.toJson(writer, value_.prev_batch)
    writer.name("limited")
    nullableBooleanAdapter.toJson(writer, value_.limited)
    writer.endObject()
  }
}
