/*
 * Moshi adapter for BalanceResponse, where all three doubles have defaults: absent keys yield 0.0,
 * while an explicit null fails. fromJson records seen keys by clearing bits 0 to 2 of a mask. It
 * uses the primary constructor when all three keys appeared and otherwise the reflected Kotlin
 * defaults constructor, cached in constructorRef. toJson writes every field.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

public class BalanceResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BalanceResponse>() {
  /**
   * Positions 0, 1 and 2 map to the when branches and to mask bits 0, 1 and 2.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("balance", "pendingWithdrawals", "available")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "balance")

  @Volatile
  private var constructorRef: Constructor<BalanceResponse>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BalanceResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): BalanceResponse {
    // These locals start at 0.0, but the defaults constructor ignores any local whose mask bit is
    // still set and uses the declared default.
    var balance: Double = 0.0
    var pendingWithdrawals: Double = 0.0
    var available: Double = 0.0
    var mask0 = -1
    reader.beginObject()
    // Key order in the JSON does not matter, and a repeated key keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          balance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("balance", "balance",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          pendingWithdrawals = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pendingWithdrawals",
              "pendingWithdrawals", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          available = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("available",
              "available", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0 to 2 cleared, meaning all three keys were present.
    if (mask0 == 0xfffffff8.toInt()) {
      return BalanceResponse(
        balance = balance,
        pendingWithdrawals = pendingWithdrawals,
        available = available,
      )
    } else {
      // Example: {"balance": 5.0} leaves mask 0xfffffffe, so bits 1 and 2 make pendingWithdrawals
      // and available take their declared 0.0 defaults.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          BalanceResponse::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it
          }
      return localConstructor.newInstance(
        balance,
        pendingWithdrawals,
        available,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BalanceResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("balance")
    doubleAdapter.toJson(writer, value_.balance)
    writer.name("pendingWithdrawals")
    doubleAdapter.toJson(writer, value_.pendingWithdrawals)
    writer.name("available")
    doubleAdapter.toJson(writer, value_.available)
    writer.endObject()
  }
}
