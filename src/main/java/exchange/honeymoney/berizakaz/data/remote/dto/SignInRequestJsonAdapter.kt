/*
 * Moshi adapter for SignInRequest with no default parameters, so reading needs neither a mask nor
 * a reflective constructor. Both fields go through one shared String adapter, and unknown keys are
 * skipped. An explicit null throws at once as an unexpected null, while a missing field throws a
 * missing-property error after the object closes.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SignInRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SignInRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("identifier", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SignInRequest").append(')') }

  public override fun fromJson(reader: JsonReader): SignInRequest {
    var identifier: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        0 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
            "identifier", reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-field checks run only after endObject, so the whole object is consumed before a
    // missing field is reported; identifier is checked first.
    return SignInRequest(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  /**
   * Both fields are non-null by type, so they are written unconditionally in declaration order.
   */
  public override fun toJson(writer: JsonWriter, `value`: SignInRequest?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, `value`.identifier)
    writer.name("password")
    stringAdapter.toJson(writer, `value`.password)
    writer.endObject()
  }
}
