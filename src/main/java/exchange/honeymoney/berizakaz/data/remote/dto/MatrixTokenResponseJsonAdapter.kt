/*
 * Converts MatrixTokenResponse to and from JSON with Moshi, using one String adapter for all three
 * fields. Reading fills three nullable locals as keys arrive in any order and skips unrecognized
 * keys. Only after the object closes does it check that each field was present. Writing always
 * emits the keys in the fixed order access_token, user_id, device_id.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MatrixTokenResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatrixTokenResponse>() {
  /**
   * selectName maps these names to 0, 1 and 2 in this order, and the when branches below rely on
   * that indexing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "user_id",
      "device_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "access_token")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MatrixTokenResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MatrixTokenResponse {
    var access_token: String? = null
    var user_id: String? = null
    var device_id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any field throws at once, before the remaining keys are read.
        0 -> access_token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("access_token",
            "access_token", reader)
        1 -> user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
            "user_id", reader)
        2 -> device_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
            "device_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked in field order, so when both access_token and device_id are absent, the
    // error names access_token.
    return MatrixTokenResponse(
        access_token = access_token ?: throw Util.missingProperty("access_token", "access_token",
            reader),
        user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MatrixTokenResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value_.access_token)
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.user_id)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.endObject()
  }
}
