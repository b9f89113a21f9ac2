/*
 * Serializes MessagesResponse as a JSON object with "chunk", "start" and "end". The two string
 * keys share one nullable String adapter, and the list goes through a parameterized adapter.
 * fromJson clears one mask bit for each key it reads and ignores unknown keys. It builds the
 * result directly when all three keys were seen, and through a cached reflective defaults
 * constructor otherwise. toJson writes all three names in that order.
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
 * A [JsonAdapter] for [MessagesResponse].
 */
class MessagesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessagesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chunk", "start", "end")

  private val listOfMatrixEventAdapter: JsonAdapter<List<MatrixEvent>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatrixEvent::class.java), emptySet(),
      "chunk")

  /**
   * The "start" argument does not tie the adapter to that key; the same instance also reads and
   * writes "end".
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "start")

  @Volatile
  private var constructorRef: Constructor<MessagesResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MessagesResponse)"

  override fun fromJson(reader: JsonReader): MessagesResponse {
    var chunk: List<MatrixEvent>? = null
    var start: String? = null
    var end: String? = null
    // Each cleared bit marks a property present in the JSON; unset ones use their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chunk = listOfMatrixEventAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          start = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          end = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0 to 2 cleared. For example, JSON with only "chunk" and "start"
    // gives 0xfffffffb, so end is left to its default through the reflective constructor.
    return if (mask0 == 0xfffffff8.toInt()) {
      MessagesResponse(
          chunk = chunk,
          start = start,
          end = end
      )
    } else {
      // The parameter types must match the compiled defaults constructor exactly: the three
      // property types, an int mask, then the marker class. Any mismatch makes
      // getDeclaredConstructor throw NoSuchMethodException.
      val localConstructor: Constructor<MessagesResponse> = this.constructorRef ?:
          MessagesResponse::class.java.getDeclaredConstructor(List::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          chunk,
          start,
          end,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessagesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chunk")
    listOfMatrixEventAdapter.toJson(writer, value_.chunk)
    writer.name("start")
    stringAdapter.toJson(writer, value_.start)
    writer.name("end")
    stringAdapter.toJson(writer, value_.end)
    writer.endObject()
  }
}
