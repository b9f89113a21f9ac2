/*
 * Converts UserDto to and from a JSON object with thirteen keys, using three delegate adapters
 * from the shared Moshi: a non-null string adapter for id and name, and nullable string and
 * Boolean adapters for the rest. fromJson reads each recognised key into a local, skips unknown
 * keys, and clears a bit in mask0 for each optional key it sees. If all eleven optional keys
 * appeared, the constructor is called directly. Otherwise the synthetic defaults constructor is
 * found once by reflection, cached in constructorRef, and given the mask so that absent fields
 * take their declared defaults. toJson writes the keys in a fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated adapter mapping UserDto to JSON and back; id and name are required, every other key
 * may be absent and then takes its default.
 */
public class UserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDto>() {
  /**
   * Order matters: selectName returns the index of the matched name, and the when branches in
   * fromJson depend on these positions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "login", "email",
      "role", "phone", "bio", "avatarUrl", "isOnline", "isBlocked", "verificationStatus",
      "lastSeenAt", "createdAt")

  /**
   * Used only for id and name. A JSON null read through it becomes an unexpectedNull error in
   * fromJson, distinct from the missingProperty error raised when the key is absent.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "login")

  /**
   * Boxed Boolean type, so isOnline and isBlocked can hold null as their fields allow.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isOnline")

  /**
   * Filled on the first reflective lookup and reused afterwards; Volatile makes the cached
   * constructor visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<UserDto>? = null

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }

  public override fun fromJson(reader: JsonReader): UserDto {
    var id: String? = null
    var name: String? = null
    var login: String? = null
    var email: String? = null
    var role: String? = null
    var phone: String? = null
    var bio: String? = null
    var avatarUrl: String? = null
    var isOnline: Boolean? = null
    var isBlocked: Boolean? = null
    var verificationStatus: String? = null
    var lastSeenAt: String? = null
    var createdAt: String? = null
    // Bit n stays set while the field at options index n is absent; all 32 bits start set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id and name touch no mask bit because they have no defaults. An explicit null fails here
        // at once, while an absent key fails only when the object is built.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          login = nullableStringAdapter.fromJson(reader)
          // Each branch clears the bit equal to its options index, for example index 2 clears 4
          // and index 8 clears 256. Reordering options without renumbering these masks would
          // default the wrong fields.
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          role = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          bio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          avatarUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          isOnline = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          isBlocked = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          verificationStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          lastSeenAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2048.inv()
        }
        12 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4096.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Worked case: a body with only id, name and login clears bit 2 alone. That leaves mask0 at
    // 0xfffffffb, which is not 0xffffe003, so the reflective branch supplies defaults for the
    // other ten fields.
    reader.endObject()
    // Bits 2 to 12 cleared means every defaulted name was read.
    if (mask0 == 0xffffe003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        login = login,
        email = email,
        role = role,
        phone = phone,
        bio = bio,
        avatarUrl = avatarUrl,
        isOnline = isOnline,
        isBlocked = isBlocked,
        verificationStatus = verificationStatus,
        lastSeenAt = lastSeenAt,
        createdAt = createdAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserDto> = this.constructorRef ?:
          UserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, Boolean::class.javaObjectType,
              Boolean::class.javaObjectType, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // id and name are checked for presence on this path too, so both branches throw the same
      // missingProperty error for a body without them.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        login,
        email,
        role,
        phone,
        bio,
        avatarUrl,
        isOnline,
        isBlocked,
        verificationStatus,
        lastSeenAt,
        createdAt,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Keys are written in options order, but fromJson does not rely on that because it accepts keys
   * in any order.
   */
  public override fun toJson(writer: JsonWriter, `value`: UserDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, `value`.id)
    writer.name("name")
    stringAdapter.toJson(writer, `value`.name)
    writer.name("login")
    nullableStringAdapter.toJson(writer, `value`.login)
    writer.name("email")
    nullableStringAdapter.toJson(writer, `value`.email)
    writer.name("role")
    nullableStringAdapter.toJson(writer, `value`.role)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, `value`.phone)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, `value`.bio)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, `value`.avatarUrl)
    writer.name("isOnline")
    nullableBooleanAdapter.toJson(writer, `value`.isOnline)
    writer.name("isBlocked")
    nullableBooleanAdapter.toJson(writer, `value`.isBlocked)
    writer.name("verificationStatus")
    nullableStringAdapter.toJson(writer, `value`.verificationStatus)
    writer.name("lastSeenAt")
    nullableStringAdapter.toJson(writer, `value`.lastSeenAt)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, `value`.createdAt)
    writer.endObject()
  }
}
