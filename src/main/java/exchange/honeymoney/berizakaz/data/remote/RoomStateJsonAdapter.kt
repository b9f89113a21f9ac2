/*
 * Converts RoomState to and from a JSON object whose only key is events, passing the list to a
 * MatrixEvent list adapter taken from the supplied Moshi. Reading clears one mask bit when events
 * is seen. When the key was present it calls the plain constructor; otherwise it uses a cached
 * reflective constructor that fills the absent field with its default.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomStateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RoomState>() {
  /**
   * selectName returns 0 for events and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("events")

  private val nullableListOfMatrixEventAdapter: JsonAdapter<List<MatrixEvent>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatrixEvent::class.java),
      emptySet(), "events")

  @Volatile
  private var constructorRef: Constructor<RoomState>? = null

  /**
   * Capacity 31 is exactly the result's length: 21 for the prefix, 9 for the name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RoomState").append(')') }

  override fun fromJson(reader: JsonReader): RoomState {
    var events: List<MatrixEvent>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          events = nullableListOfMatrixEventAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing events clears bit 0, turning -1 into 0xfffffffe; any other value means the key was
    // absent and its default must apply.
    return if (mask0 == 0xfffffffe.toInt()) {
      RoomState(
          events = events
      )
    } else {
      val localConstructor: Constructor<RoomState> = this.constructorRef ?:
          RoomState::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          events,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RoomState?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    nullableListOfMatrixEventAdapter.toJson(writer, value_.events)
    writer.endObject()
  }
}
