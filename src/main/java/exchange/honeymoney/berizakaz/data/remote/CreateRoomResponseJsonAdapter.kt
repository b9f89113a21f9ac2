/*
 * Reads and writes CreateRoomResponse with Moshi's streaming API, matching only the room_id key
 * and skipping all others. fromJson records in a bit mask whether room_id appeared, then builds
 * the object directly or through Kotlin's defaults constructor.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CreateRoomResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreateRoomResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("room_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "room_id")

  @Volatile
  private var constructorRef: Constructor<CreateRoomResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CreateRoomResponse)"

  override fun fromJson(reader: JsonReader): CreateRoomResponse {
    var room_id: String? = null
    // Every bit starts set, which means "use the default"; reading room_id clears bit 0, so
    // {"room_id":"a"} ends at -2 and {} stays at -1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          room_id = nullableStringAdapter.fromJson(reader)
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
    // A mask of -2 means the only parameter was supplied, so the plain constructor is enough; an
    // explicit JSON null also counts as supplied.
    if (mask0 == 0xfffffffe.toInt()) {
      return CreateRoomResponse(
          room_id = room_id,
      )
    } else {
      // This is the signature of the synthetic defaults constructor: the parameters, then the int
      // mask, then the marker, which is passed here as null.
      val localConstructor: Constructor<CreateRoomResponse> = this.constructorRef ?:
          CreateRoomResponse::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          room_id,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CreateRoomResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("room_id")
    nullableStringAdapter.toJson(writer, value_.room_id)
    writer.endObject()
  }
}
