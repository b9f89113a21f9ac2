/*
 * Reads and writes RoomSummary as a JSON object keyed by m.heroes and m.joined_member_count,
 * passing each value to a nullable list-of-string or nullable Int adapter from the supplied Moshi.
 * Reading records in a bit mask which keys appeared. It then builds the object directly or through
 * a cached reflective constructor that applies defaults for missing keys. Writing emits both names
 * in a fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomSummaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RoomSummary>() {
  /**
   * Index 0 is m.heroes and index 1 is m.joined_member_count; selectName returns -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("m.heroes",
      "m.joined_member_count")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "heroes")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "joinedMemberCount")

  @Volatile
  private var constructorRef: Constructor<RoomSummary>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("RoomSummary").append(')') }

  override fun fromJson(reader: JsonReader): RoomSummary {
    var heroes: List<String>? = null
    var joinedMemberCount: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          heroes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          joinedMemberCount = nullableIntAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the field takes that null rather than
          // its default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with only m.heroes present the mask is 0xfffffffe, not 0xfffffffc, so bit 1 stays
    // set and the reflective path defaults joinedMemberCount.
    return if (mask0 == 0xfffffffc.toInt()) {
      RoomSummary(
          heroes = heroes,
          joinedMemberCount = joinedMemberCount
      )
    } else {
      val localConstructor: Constructor<RoomSummary> = this.constructorRef ?:
          RoomSummary::class.java.getDeclaredConstructor(List::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
          heroes,
          joinedMemberCount,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RoomSummary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("m.heroes")
    nullableListOfStringAdapter.toJson(writer, value_.heroes)
    writer.name("m.joined_member_count")
    nullableIntAdapter.toJson(writer, value_.joinedMemberCount)
    writer.endObject()
  }
}
