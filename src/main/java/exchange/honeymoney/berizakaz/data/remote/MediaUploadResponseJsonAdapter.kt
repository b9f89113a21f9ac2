/*
 * Reads and writes MediaUploadResponse as a JSON object with one required "content_uri" string,
 * and skips any other keys. The property has no default, so no bitmask or reflective constructor
 * is needed. Instead, fromJson throws when the value is null or the key is absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A [com.squareup.moshi.JsonAdapter] for [MediaUploadResponse].
 */
class MediaUploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MediaUploadResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content_uri")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content_uri")

  override fun toString(): String = "GeneratedJsonAdapter(MediaUploadResponse)"

  override fun fromJson(reader: JsonReader): MediaUploadResponse {
    var contentUri: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, naming both the property and the JSON key. If the key
        // appears more than once, the last value wins.
        0 ->
          contentUri = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("content_uri", "content_uri", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // contentUri is still null only if the key never appeared, and that case is reported as a
    // missing property rather than as a null value.
    return MediaUploadResponse(
        content_uri = contentUri ?: throw Util.missingProperty("content_uri", "content_uri", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MediaUploadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content_uri")
    stringAdapter.toJson(writer, value_.content_uri)
    writer.endObject()
  }
}
