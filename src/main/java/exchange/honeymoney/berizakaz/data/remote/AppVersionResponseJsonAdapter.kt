/*
 * Moshi adapter that reads and writes AppVersionResponse by matching field names against a
 * precomputed options table and delegating each value to a per-type adapter. fromJson fills locals
 * and tracks in a bit mask which defaulted fields were seen. It then calls either the primary
 * constructor or, when a default must apply, the Kotlin synthetic defaults constructor, which is
 * looked up by reflection and cached. toJson writes all five fields in declaration order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

public class AppVersionResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppVersionResponse>() {
  /**
   * The index of each name here is what selectName returns, so the when branches in fromJson must
   * keep the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionCode", "versionName",
      "url", "required", "changelog")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "versionCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "versionName")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "required")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "changelog")

  /**
   * Cached defaults constructor; concurrent first calls may both look it up, and each stores an
   * equivalent instance.
   */
  @Volatile
  private var constructorRef: Constructor<AppVersionResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AppVersionResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): AppVersionResponse {
    var versionCode: Int? = null
    var versionName: String? = null
    var url: String? = null
    var required: Boolean = false
    var changelog: String? = null
    // Starts with all bits set; bit 3 (required) and bit 4 (changelog) are cleared when those keys
    // appear, matching the parameter positions of the two defaulted fields.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a non-nullable field throws rather than falling back to a
        // default.
        0 -> versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode",
            "versionCode", reader)
        1 -> versionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionName",
            "versionName", reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        3 -> {
          required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
              "required", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // changelog accepts null, so there is no null check; for any field, a repeated key
          // overwrites the earlier value.
          changelog = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 has bits 3 and 4 cleared, meaning both defaulted keys were read, so no default is
    // needed and the primary constructor runs.
    if (mask0 == 0xffffffe7.toInt()) {
      return AppVersionResponse(
        versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode",
            reader),
        versionName = versionName ?: throw Util.missingProperty("versionName", "versionName",
            reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        required = required,
        changelog = changelog,
      )
    } else {
      // Example: JSON without changelog leaves mask 0xfffffff7 with bit 4 still set, so the
      // defaults constructor substitutes null for changelog; versionCode, versionName and url
      // still throw when missing.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          AppVersionResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
        versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
        versionName ?: throw Util.missingProperty("versionName", "versionName", reader),
        url ?: throw Util.missingProperty("url", "url", reader),
        required,
        changelog,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppVersionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("versionCode")
    intAdapter.toJson(writer, value_.versionCode)
    writer.name("versionName")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("required")
    booleanAdapter.toJson(writer, value_.required)
    writer.name("changelog")
    nullableStringAdapter.toJson(writer, value_.changelog)
    writer.endObject()
  }
}
