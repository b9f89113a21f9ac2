/*
 * Reads and writes a TransactionDto as a JSON object with nine named fields through Moshi.
 * fromJson walks the object key by key and clears one bit of mask0 for each field it sees. It then
 * builds the DTO directly when all nine were present, or otherwise through the reflective defaults
 * constructor, which it caches in constructorRef. toJson writes every field in a fixed order, and
 * the three delegate adapters are taken once from the Moshi instance passed in.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TransactionDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TransactionDto>() {
  /**
   * Key order here fixes the index selectName returns: id is 0 and createdAt is 8, and each index
   * owns bit 1 shl index in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "type", "amount",
      "description", "orderId", "status", "createdBy", "createdAt")

  /**
   * Shared by id, userId, type and status; fromJson turns a JSON null from it into an
   * unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "amount")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "description")

  /**
   * Filled the first time an object lacks a field; Volatile makes the stored constructor visible
   * to other threads, though concurrent first calls may each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<TransactionDto>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(TransactionDto)"

  public override fun fromJson(reader: JsonReader): TransactionDto {
    // Placeholder for the primitive amount; if the key is missing this 0.0 is passed, but its
    // still-set bit makes the constructor use the default instead.
    var localAmount = 0.0
    // All bits start set, and a bit still set after the loop marks a field absent from the JSON.
    var mask0 = -1
    var localId: String? = null
    var localUserId: String? = null
    var localType: String? = null
    var localDescription: String? = null
    var localOrderId: String? = null
    var localStatus: String? = null
    var localCreatedBy: String? = null
    var localCreatedAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          localUserId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userId", "userId", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          localType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          localAmount = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("amount", "amount", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // An explicit JSON null is kept and still clears the bit, so it overrides any default.
          localDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          localOrderId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          localStatus = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("status", "status", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          localCreatedBy = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          localCreatedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
          // Unknown keys are discarded with their values; a repeated known key overwrites the
          // earlier value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field was read, so no constructor defaults are needed
    if (mask0 == 0xfffffe00.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return TransactionDto(
        id = localId as String,
        userId = localUserId as String,
        type = localType as String,
        amount = localAmount,
        description = localDescription,
        orderId = localOrderId,
        status = localStatus as String,
        createdBy = localCreatedBy,
        createdAt = localCreatedAt,
      )
    } else {
      // Example: JSON lacking description and createdAt leaves mask0 at 0xffffff10, and bits 0x10
      // and 0x100 tell the constructor to apply those two defaults; the trailing null fills the
      // marker parameter.
      val localConstructor: Constructor<TransactionDto> = this.constructorRef ?:
          TransactionDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Double::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        localId,
        localUserId,
        localType,
        localAmount,
        localDescription,
        localOrderId,
        localStatus,
        localCreatedBy,
        localCreatedAt,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TransactionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine names are written in this order; for the four nullable fields, the writer's
    // serializeNulls setting decides whether a null pair appears.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("amount")
    doubleAdapter.toJson(writer, value_.amount)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("orderId")
    nullableStringAdapter.toJson(writer, value_.orderId)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("createdBy")
    nullableStringAdapter.toJson(writer, value_.createdBy)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
