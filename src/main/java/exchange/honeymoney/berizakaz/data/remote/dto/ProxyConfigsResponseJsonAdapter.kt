/*
 * Moshi adapter for ProxyConfigsResponse that hands the configs array to a List<ProxyConfigDto>
 * adapter built by Moshi. Reading uses a one-bit mask to record whether configs appeared. If it
 * did, the direct constructor is called; if not, the cached reflective defaults constructor runs,
 * so a missing key yields the declared empty list.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProxyConfigsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyConfigsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("configs")

  private val listOfProxyConfigDtoAdapter: JsonAdapter<List<ProxyConfigDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProxyConfigDto::class.java),
      emptySet(), "configs")

  @Volatile
  private var constructorRef: Constructor<ProxyConfigsResponse>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ProxyConfigsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyConfigsResponse {
    var configs: List<ProxyConfigDto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null list throws, unlike an absent key, which falls back to the default.
          configs = listOfProxyConfigDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("configs", "configs", reader)
          // Assigns the mask instead of clearing a bit; with a single parameter the result is the
          // same, -1 with bit 0 cleared.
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
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProxyConfigsResponse(
        configs = configs as List<ProxyConfigDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ProxyConfigsResponse> = this.constructorRef ?:
          ProxyConfigsResponse::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // mask0 is still -1 here, so bit 0 is set and the constructor substitutes emptyList() for
      // the null configs.
      return localConstructor.newInstance(
        configs,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: ProxyConfigsResponse?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("configs")
    // An empty list is still written, so the configs key always appears in the output.
    listOfProxyConfigDtoAdapter.toJson(writer, `value`.configs)
    writer.endObject()
  }
}
