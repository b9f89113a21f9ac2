/*
 * Converts RecordingDto to and from a JSON object with the keys filename, size, createdAt and url.
 * fromJson accepts the keys in any order and records in an int bitmask which ones appeared. It
 * then builds the object through the plain constructor when all four were present, and otherwise
 * through Kotlin's synthetic defaults constructor, which is looked up once and cached. toJson
 * writes all four keys.
 */
package exchange.honeymoney.berizakaz.ui.recordings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RecordingDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecordingDto>() {
  /**
   * The index order here drives the when branches in fromJson: 0 is filename, 1 is size, 2 is
   * createdAt and 3 is url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("filename", "size", "createdAt",
      "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "filename")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<RecordingDto>? = null

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RecordingDto").append(')') }

  public override fun fromJson(reader: JsonReader): RecordingDto {
    var filename: String? = null
    var size: Long? = 0L
    var createdAt: String? = null
    var url: String? = null
    // Starts with all bits set, and each key found clears its own bit: filename bit 0, size bit 1,
    // createdAt bit 2, url bit 3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value throws rather than taking the default; only
        // a missing key gets the default.
        0 -> {
          // filename
          filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
              "filename", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // size
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // createdAt
          createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // url
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This branch runs only when the four low bits are all cleared. Example: a body with only
    // filename and url leaves mask0 at 0xfffffff6, so the else branch runs and size and createdAt
    // get their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return RecordingDto(
        filename = filename as String,
        size = size as Long,
        createdAt = createdAt as String,
        url = url as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RecordingDto> = this.constructorRef ?:
          RecordingDto::class.java.getDeclaredConstructor(String::class.java, Long::class.java,
          String::class.java, String::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The synthetic constructor uses the default for each parameter whose mask bit is still set,
      // so the placeholders for missing fields are ignored; the trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          filename,
          size,
          createdAt,
          url,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RecordingDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("filename")
    stringAdapter.toJson(writer, value_.filename)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
