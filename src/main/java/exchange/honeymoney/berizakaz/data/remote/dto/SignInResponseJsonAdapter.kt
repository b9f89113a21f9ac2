/*
 * Reads and writes the JSON object for a sign-in result, which holds a "token" string and a "user"
 * object, both required. The Moshi instance supplies the string and UserDto adapters once, at
 * construction. fromJson and toJson then pass each field through those adapters in turn, and the
 * adapter keeps no state between calls.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignInResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SignInResponse>() {

    /**
     * Lookup table for selectName: index 0 matches "token", 1 matches "user", and any other key
     * yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "token",
        "user",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "token",
    )

    private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(
        UserDto::class.java,
        emptySet(),
        "user",
    )

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SignInResponse").append(')')
    }

    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. A key that is
     * present but null throws at once. A key that never appears throws only after the object
     * closes, so {"token":"t"} fails on the missing user.
     */
    override fun fromJson(reader: JsonReader): SignInResponse {
        var token: String? = null
        var user: UserDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "token",
                        "token",
                        reader,
                    )
                }

                1 -> {
                    user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "user",
                        "user",
                        reader,
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SignInResponse(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            user = user ?: throw Util.missingProperty("user", "user", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignInResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("user")
        userDtoAdapter.toJson(writer, value_.user)
        writer.endObject()
    }
}
