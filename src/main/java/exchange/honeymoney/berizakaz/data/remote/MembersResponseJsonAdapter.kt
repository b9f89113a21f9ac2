/*
 * Maps MembersResponse to and from a JSON object whose only key, "chunk", holds a list of
 * MatrixEvent decoded by a parameterized list adapter from Moshi. fromJson clears bit 0 of a mask
 * when the key is present. With the key it calls the constructor directly; without it, it uses a
 * cached reflective defaults constructor. toJson writes "chunk" in every case.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [MembersResponse].
 */
class MembersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MembersResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chunk")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi looks up an adapter for
   * List<MatrixEvent> and not for a raw List.
   */
  private val listOfMatrixEventAdapter: JsonAdapter<List<MatrixEvent>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatrixEvent::class.java), emptySet(),
      "chunk")

  @Volatile
  private var constructorRef: Constructor<MembersResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MembersResponse)"

  override fun fromJson(reader: JsonReader): MembersResponse {
    var chunk: List<MatrixEvent>? = null
    // A cleared bit marks a property present in the JSON; unset ones use their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chunk = listOfMatrixEventAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared, which means "chunk" was present, even as a JSON null.
    // An empty object keeps mask0 at -1 and falls to the reflective path.
    return if (mask0 == 0xfffffffe.toInt()) {
      MembersResponse(
          chunk = chunk
      )
    } else {
      val localConstructor: Constructor<MembersResponse> = this.constructorRef ?:
          MembersResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the declared signature: the list, then the mask, then null for the
      // marker slot.
      localConstructor.newInstance(
          chunk,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MembersResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chunk")
    listOfMatrixEventAdapter.toJson(writer, value_.chunk)
    writer.endObject()
  }
}
