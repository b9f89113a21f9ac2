/*
 * Converts FinanceRequestDto to and from JSON with Moshi. fromJson matches each key against a
 * fixed name table, reads the value with a shared delegate adapter, and clears that property's bit
 * in an Int mask; unknown keys are skipped. If every key was seen, it calls the primary
 * constructor. Otherwise it reflectively calls the Kotlin defaults constructor, cached after the
 * first lookup, and passes the mask so absent properties get their declared defaults. toJson
 * writes all fourteen keys in one fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import java.lang.reflect.Constructor

/**
 * The delegate adapters are resolved from the given Moshi once, when this adapter is built, and
 * then reused for every read and write.
 */
class FinanceRequestDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FinanceRequestDto>() {

    /**
     * Each position in this table is the index that selectName returns. It must stay aligned with
     * the when branches and mask bits in fromJson, where position n clears bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "userId",
        "type",
        "amount",
        "description",
        "receiptUrl",
        "status",
        "confirmedBy",
        "confirmedAt",
        "reviewedBy",
        "reviewComment",
        "reviewedAt",
        "createdAt",
        "user"
    )

    /**
     * Shared by id, userId, type and status. It can yield null on a JSON null, which fromJson
     * turns into an error for these properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    /**
     * Used only for amount. As with the non-null strings, a null read here becomes an error.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(),
        "amount"
    )

    /**
     * Shared by the eight optional string properties, which store a JSON null as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "description"
    )

    private val nullableUserDtoAdapter: JsonAdapter<UserDto?> = moshi.adapter(
        UserDto::class.java,
        emptySet(),
        "user"
    )

    /**
     * Caches the reflective defaults constructor. Volatile makes a lookup done on one thread
     * visible to the others, and a race only repeats an equivalent lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FinanceRequestDto>? = null

    override fun toString(): String {
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("FinanceRequestDto")
            append(')')
        }
    }

    /**
     * The locals start at null, and amount at 0.0, so only the mask tells a missing key apart from
     * one that was read.
     */
    override fun fromJson(reader: JsonReader): FinanceRequestDto {
        var id: String? = null
        var userId: String? = null
        var type: String? = null
        var amount: Double = 0.0
        var description: String? = null
        var receiptUrl: String? = null
        var status: String? = null
        var confirmedBy: String? = null
        var confirmedAt: String? = null
        var reviewedBy: String? = null
        var reviewComment: String? = null
        var reviewedAt: String? = null
        var createdAt: String? = null
        var user: UserDto? = null
        // A set bit marks a field absent from the JSON, so its default value is used
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value and clears a bit that is already clear.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is rejected with a JsonDataException naming id, because the
                    // property is non-nullable. Only a missing key falls back to the default.
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    // Clears bit 0. Each later branch clears the bit for its index; for example,
                    // amount at index 3 clears 0x8 by masking with 0xFFFFFFF7.
                    mask = mask and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "userId", reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    amount = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("amount", "amount", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    // Optional properties accept null and still clear their bit, so an explicit
                    // null is kept, and it matches their null default anyway.
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    receiptUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }

                6 -> {
                    status = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                    // A present status replaces the "pending" default, while a null status throws
                    // instead of falling back to it.
                    mask = mask and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    confirmedBy = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    confirmedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    reviewedBy = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }

                10 -> {
                    reviewComment = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFBFF.toInt()
                }

                11 -> {
                    reviewedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFF7FF.toInt()
                }

                12 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFEFFF.toInt()
                }

                13 -> {
                    user = nullableUserDtoAdapter.fromJson(reader)
                    mask = mask and 0xFFFFDFFF.toInt()
                }

                -1 -> {
                    // A key missing from options is consumed together with its value, nested or
                    // not, so the loop resumes at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All fields present: call the primary constructor directly
        if (mask == 0xFFFFC000.toInt()) {
            // Reached only when bits 0 to 13 are all cleared, since -1 with those bits removed is
            // 0xFFFFC000. The !! casts hold because each non-null property throws on null and was
            // seen.
            return FinanceRequestDto(
                id = id!!,
                userId = userId!!,
                type = type!!,
                amount = amount,
                description = description,
                receiptUrl = receiptUrl,
                status = status!!,
                confirmedBy = confirmedBy,
                confirmedAt = confirmedAt,
                reviewedBy = reviewedBy,
                reviewComment = reviewComment,
                reviewedAt = reviewedAt,
                createdAt = createdAt,
                user = user
            )
        }

        // Otherwise use the synthetic constructor that fills in defaults for masked fields
        val localConstructor = constructorRef ?: FinanceRequestDto::class.java
            .getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Double::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                UserDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        // The order must match the parameter types given to getDeclaredConstructor: the fourteen
        // properties, then the mask, then null for the marker. For example, an object lacking only
        // status leaves bit 6 set, giving mask 0xFFFFC040, so the constructor ignores the null
        // status and uses "pending".
        val arguments = arrayOf<Any?>(
            id,
            userId,
            type,
            amount,
            description,
            receiptUrl,
            status,
            confirmedBy,
            confirmedAt,
            reviewedBy,
            reviewComment,
            reviewedAt,
            createdAt,
            user,
            mask,
            null
        )

        // Any exception thrown inside the constructor reaches the caller wrapped in
        // InvocationTargetException.
        return localConstructor.newInstance(*arguments)
    }

    /**
     * Writes every property under its JSON name in declaration order. Whether keys with null
     * values appear is left to the writer's serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value: FinanceRequestDto?
    ) {
        // This adapter cannot write a null DTO directly; nullSafe() gives a wrapper that writes
        // JSON null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("amount")
        doubleAdapter.toJson(writer, value.amount)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("receiptUrl")
        nullableStringAdapter.toJson(writer, value.receiptUrl)

        writer.name("status")
        stringAdapter.toJson(writer, value.status)

        writer.name("confirmedBy")
        nullableStringAdapter.toJson(writer, value.confirmedBy)

        writer.name("confirmedAt")
        nullableStringAdapter.toJson(writer, value.confirmedAt)

        writer.name("reviewedBy")
        nullableStringAdapter.toJson(writer, value.reviewedBy)

        writer.name("reviewComment")
        nullableStringAdapter.toJson(writer, value.reviewComment)

        writer.name("reviewedAt")
        nullableStringAdapter.toJson(writer, value.reviewedAt)

        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value.createdAt)

        writer.name("user")
        nullableUserDtoAdapter.toJson(writer, value.user)

        writer.endObject()
    }
}
