/*
 * Converts UnreadNotifications to and from a JSON object with two optional integer keys. fromJson
 * clears one bit of mask0 for each key it meets and skips any other key. It uses the plain
 * constructor only when both keys were present; otherwise it passes the mask to the cached
 * defaults constructor, so missing counts take their declared null defaults. toJson always writes
 * both names.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UnreadNotificationsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnreadNotifications>() {
  private val options: JsonReader.Options = JsonReader.Options.of("notification_count",
      "highlight_count")

  /**
   * One adapter serves both counts, and a JSON null yields null rather than an error.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "notification_count")

  @Volatile
  private var constructorRef: Constructor<UnreadNotifications>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(UnreadNotifications)"

  public override fun fromJson(reader: JsonReader): UnreadNotifications {
    var localNotification_count: Int? = null
    // Example: {"highlight_count":3} clears only bit 0x2 and leaves 0xfffffffd, so the else branch
    // runs with notification_count defaulted.
    var mask0 = -1
    var localHighlight_count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localNotification_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          localHighlight_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field was read, so no constructor defaults are needed
    if (mask0 == 0xfffffffc.toInt()) {
      return UnreadNotifications(
        notification_count = localNotification_count,
        highlight_count = localHighlight_count,
      )
    } else {
      // Looked up once and kept in constructorRef; the primitive Int before the marker carries
      // mask0, whose set bits name the parameters to default.
      val localConstructor: Constructor<UnreadNotifications> = this.constructorRef ?:
          UnreadNotifications::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        localNotification_count,
        localHighlight_count,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: UnreadNotifications?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null counts go through nullableIntAdapter, so the writer's serializeNulls setting decides
    // whether they appear.
    writer.beginObject()
    writer.name("notification_count")
    nullableIntAdapter.toJson(writer, value_.notification_count)
    writer.name("highlight_count")
    nullableIntAdapter.toJson(writer, value_.highlight_count)
    writer.endObject()
  }
}
