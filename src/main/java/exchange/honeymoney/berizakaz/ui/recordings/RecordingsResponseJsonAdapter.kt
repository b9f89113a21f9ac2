/*
 * Converts RecordingsResponse to and from a JSON object holding one recordings array, and hands
 * each element to the RecordingDto adapter that Moshi resolves for the list type. fromJson tracks
 * in a one-bit mask whether the key was seen. That bit chooses between the direct constructor and
 * the cached synthetic defaults constructor.
 */
package exchange.honeymoney.berizakaz.ui.recordings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RecordingsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecordingsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recordings")

  /**
   * It is built from a parameterized List type so that Moshi resolves the element adapter for
   * RecordingDto.
   */
  private val listOfRecordingDtoAdapter: JsonAdapter<List<RecordingDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RecordingDto::class.java),
      emptySet(), "recordings")

  @Volatile
  private var constructorRef: Constructor<RecordingsResponse>? = null

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RecordingsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): RecordingsResponse {
    var recordings: List<RecordingDto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // recordings
          recordings = listOfRecordingDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "recordings", "recordings", reader)
          // This clears bit 0, and since the class has only one field, the mask ends as either all
          // ones or exactly this value.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When the recordings key was absent, mask0 stays -1 and the defaults constructor supplies an
    // empty list; a JSON null value has already thrown above.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return RecordingsResponse(
        recordings = recordings as List<RecordingDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RecordingsResponse> = this.constructorRef ?:
          RecordingsResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          recordings,
          mask0,
          null
      )
    }
  }

  /**
   * The key is written even for an empty list, which produces an empty array.
   */
  public override fun toJson(writer: JsonWriter, value_: RecordingsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recordings")
    listOfRecordingDtoAdapter.toJson(writer, value_.recordings)
    writer.endObject()
  }
}
