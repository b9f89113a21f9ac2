/*
 * Converts MatrixSyncResponse to and from a JSON object with the keys "next_batch" and "rooms",
 * handing each value to an adapter obtained from the Moshi instance passed in. fromJson records in
 * a bitmask which keys it read. When both keys were read it calls the constructor directly.
 * Otherwise it calls the synthetic defaults constructor through reflection and caches it in a
 * volatile field. toJson writes both names in a fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [MatrixSyncResponse].
 */
class MatrixSyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MatrixSyncResponse>() {
  /**
   * The order of the names matters: selectName returns 0 for "next_batch" and 1 for "rooms", which
   * matches the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next_batch", "rooms")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "next_batch")

  private val syncRoomsAdapter: JsonAdapter<SyncRooms?> = moshi.adapter(SyncRooms::class.java,
      emptySet(), "rooms")

  @Volatile
  private var constructorRef: Constructor<MatrixSyncResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MatrixSyncResponse)"

  override fun fromJson(reader: JsonReader): MatrixSyncResponse {
    var nextBatch: String? = null
    var rooms: SyncRooms? = null
    // Each cleared bit marks a property present in the JSON; unset ones use their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          nextBatch = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          rooms = syncRoomsAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, so it matches only when both keys were read. For
    // example, JSON with only "next_batch" leaves mask0 at 0xfffffffe, so rooms must get its
    // declared default through the reflective path.
    return if (mask0 == 0xfffffffc.toInt()) {
      MatrixSyncResponse(
          next_batch = nextBatch,
          rooms = rooms
      )
    } else {
      // The constructor lookup is cached after first use. Concurrent first calls may each do the
      // lookup before one result is stored.
      val localConstructor: Constructor<MatrixSyncResponse> = this.constructorRef ?:
          MatrixSyncResponse::class.java.getDeclaredConstructor(String::class.java,
          SyncRooms::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 tells the defaults constructor which arguments to replace with their defaults. The
      // trailing null fills the marker parameter slot.
      localConstructor.newInstance(
          nextBatch,
          rooms,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MatrixSyncResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next_batch")
    stringAdapter.toJson(writer, value_.next_batch)
    writer.name("rooms")
    syncRoomsAdapter.toJson(writer, value_.rooms)
    writer.endObject()
  }
}
