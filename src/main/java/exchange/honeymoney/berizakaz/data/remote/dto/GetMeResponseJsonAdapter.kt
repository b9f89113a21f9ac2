/*
 * Converts GetMeResponse to and from JSON with Moshi, passing the nested user object to the
 * UserDto adapter from the shared Moshi instance. Reading collects the user field, skips unknown
 * keys, and builds the object only after the JSON object closes. Writing emits a single user key.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GetMeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetMeResponse>() {
  /**
   * selectName returns index 0 for the user key and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GetMeResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GetMeResponse {
    var user: UserDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for user fails at once. A later duplicate user key overwrites the earlier
        // value.
        0 -> user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If no user key appeared at all, construction fails with a missing-property error.
    return GetMeResponse(
        user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GetMeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
