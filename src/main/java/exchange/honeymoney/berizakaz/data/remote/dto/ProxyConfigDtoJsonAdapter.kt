/*
 * Converts ProxyConfigDto to and from JSON objects through Moshi, handing each field to a String,
 * nullable String, Int or Boolean adapter that is obtained from the Moshi instance when this
 * adapter is built. Reading stores fields in local variables and clears one bit of a mask for each
 * field it sees. After the object ends, the mask decides between the primary constructor and a
 * Kotlin defaults constructor, which is found by reflection and cached in a volatile field.
 * Writing emits all eleven fields in a fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProxyConfigDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyConfigDto>() {
  /**
   * The position of each name here is its branch number in fromJson, so reordering names means
   * renumbering both the branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "type", "host",
      "port", "username", "password", "wgConfig", "isActive", "assignedTo", "createdBy")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "port")

  /**
   * Reads the same String type as stringAdapter; the only difference is that callers keep its null
   * results instead of rejecting them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "username")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isActive")

  /**
   * Volatile so that a constructor looked up by one thread is seen by others; if two threads race,
   * both just repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ProxyConfigDto>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ProxyConfigDto").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyConfigDto {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var host: String? = null
    // port and isActive start at placeholder values rather than null; for a field that never
    // appears, its bit stays set and the defaults constructor ignores the placeholder.
    var port: Int? = 0
    var username: String? = null
    var password: String? = null
    var wgConfig: String? = null
    var isActive: Boolean? = false
    var assignedTo: String? = null
    var createdBy: String? = null
    // All bits start set, and each field read clears its own bit: id clears bit 0 (1), port clears
    // bit 4 (16), createdBy clears bit 10 (1024).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-null field throws and names the field, while an absent
          // field is not an error at this point.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          host = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("host", "host", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          port = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("port", "port", reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          // An explicit null is accepted and still clears the bit, so null reaches the constructor
          // instead of any declared default.
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          password = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          wgConfig = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          isActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isActive",
              "isActive", reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          assignedTo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          createdBy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdBy",
              "createdBy", reader)
          mask0 = mask0 and 1024.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed, because skipping only the name leaves the reader on the value,
          // where the next selectName would fail.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 has its low 11 bits clear, so this matches only when all 11 fields appeared; JSON
    // missing only wgConfig leaves 0xfffff880 and takes the reflective path.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProxyConfigDto(
        id = id as String,
        name = name as String,
        type = type as String,
        host = host as String,
        port = port as Int,
        username = username,
        password = password,
        wgConfig = wgConfig,
        isActive = isActive as Boolean,
        assignedTo = assignedTo,
        createdBy = createdBy as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ProxyConfigDto> = this.constructorRef ?:
          ProxyConfigDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java,
              Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // mask0 is passed so that each parameter whose bit is still set takes its declared default,
      // and the placeholder local (null, 0 or false) for it is ignored.
      return localConstructor.newInstance(
        id,
        name,
        type,
        host,
        port,
        username,
        password,
        wgConfig,
        isActive,
        assignedTo,
        createdBy,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * The names written here must match options for a round trip through fromJson to restore every
   * field.
   */
  public override fun toJson(writer: JsonWriter, `value`: ProxyConfigDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, `value`.id)
    writer.name("name")
    stringAdapter.toJson(writer, `value`.name)
    writer.name("type")
    stringAdapter.toJson(writer, `value`.type)
    writer.name("host")
    stringAdapter.toJson(writer, `value`.host)
    writer.name("port")
    intAdapter.toJson(writer, `value`.port)
    writer.name("username")
    nullableStringAdapter.toJson(writer, `value`.username)
    writer.name("password")
    nullableStringAdapter.toJson(writer, `value`.password)
    writer.name("wgConfig")
    nullableStringAdapter.toJson(writer, `value`.wgConfig)
    writer.name("isActive")
    booleanAdapter.toJson(writer, `value`.isActive)
    writer.name("assignedTo")
    nullableStringAdapter.toJson(writer, `value`.assignedTo)
    writer.name("createdBy")
    stringAdapter.toJson(writer, `value`.createdBy)
    writer.endObject()
  }
}
