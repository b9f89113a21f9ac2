/*
 * Reads and writes DevicesResponse with Moshi's streaming API, matching only the devices key and
 * skipping all others. Each list element is parsed by whatever adapter Moshi resolves for
 * MatrixDevice. A bit mask records whether devices appeared, so the object is built either
 * directly or through the reflective defaults constructor.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DevicesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DevicesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("devices")

  /**
   * The adapter is built from a parameterized List<MatrixDevice> type so that the element type
   * reaches Moshi despite erasure.
   */
  private val nullableListOfMatrixDeviceAdapter: JsonAdapter<List<MatrixDevice>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatrixDevice::class.java),
      emptySet(), "devices")

  /**
   * The field is volatile so a constructor cached by one thread is visible to others; concurrent
   * first lookups each store an equal constructor.
   */
  @Volatile
  private var constructorRef: Constructor<DevicesResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(DevicesResponse)"

  override fun fromJson(reader: JsonReader): DevicesResponse {
    var devices: List<MatrixDevice>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          devices = nullableListOfMatrixDeviceAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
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
      return DevicesResponse(
          devices = devices,
      )
    } else {
      // List::class.java is the erased parameter type in the defaults constructor's signature,
      // followed by the int mask and the marker.
      val localConstructor: Constructor<DevicesResponse> = this.constructorRef ?:
          DevicesResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          devices,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DevicesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("devices")
    nullableListOfMatrixDeviceAdapter.toJson(writer, value_.devices)
    writer.endObject()
  }
}
