/*
 * Converts FinanceSummaryResponse to and from a JSON object with four numeric keys, using Moshi's
 * Double and Int adapters. fromJson matches each key against the options table and records which
 * keys appeared in a bitmask. When every key appeared it calls the constructor directly; otherwise
 * it calls a reflective defaults constructor, which it caches in constructorRef. toJson always
 * writes all four keys in a fixed order.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FinanceSummaryResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FinanceSummaryResponse>() {
    /**
     * selectName returns indices 0 to 3 in this order, so the when branches in fromJson depend on
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("totalIncome", "totalExpenses",
            "totalWithdrawals", "pendingRequests")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "totalIncome")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pendingRequests")

    /**
     * Holds the reflective defaults constructor once it is first looked up; concurrent first calls
     * may each look it up, and the volatile write lets later calls reuse it.
     */
    @Volatile
    private var constructorRef: Constructor<FinanceSummaryResponse>? = null

    /**
     * The capacity of 44 is the label's exact length: 21 + 22 + 1 characters.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("FinanceSummaryResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): FinanceSummaryResponse {
        // These are non-null placeholders because, for a missing key, the value is still passed to
        // the defaults constructor, whose primitive parameter cannot take null; the default then
        // replaces it.
        var totalIncome: Double? = 0.0
        var totalExpenses: Double? = 0.0
        var totalWithdrawals: Double? = 0.0
        var pendingRequests: Int? = 0
        // The mask has one bit per parameter, all set at the start; reading key i clears bit i,
        // and any bits left set mark parameters that take their defaults.
        var mask: Int = -1
        reader.beginObject()
        // A repeated key overwrites the earlier value, and its bit is already clear.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is rejected with an error rather than replaced by the default.
                    totalIncome = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalIncome",
                            "totalIncome", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    totalExpenses = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalExpenses",
                            "totalExpenses", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    totalWithdrawals = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalWithdrawals",
                            "totalWithdrawals", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    pendingRequests = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pendingRequests",
                            "pendingRequests", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: reading all four keys leaves 0xfffffff0; a missing pendingRequests leaves
        // 0xfffffff8, so the reflective path runs with bit 3 set.
        return if (mask == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            FinanceSummaryResponse(
                totalIncome = totalIncome!!,
                totalExpenses = totalExpenses!!,
                totalWithdrawals = totalWithdrawals!!,
                pendingRequests = pendingRequests!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, which will not throw for absent
            // parameters with default values
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<FinanceSummaryResponse> = this.constructorRef ?: FinanceSummaryResponse::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the looked-up signature: the four values, then the mask, then
            // null for the marker parameter.
            localConstructor.newInstance(
                totalIncome,
                totalExpenses,
                totalWithdrawals,
                pendingRequests,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FinanceSummaryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written, in the same order as the options table.
        writer.beginObject()
        writer.name("totalIncome")
        doubleAdapter.toJson(writer, value_.totalIncome)
        writer.name("totalExpenses")
        doubleAdapter.toJson(writer, value_.totalExpenses)
        writer.name("totalWithdrawals")
        doubleAdapter.toJson(writer, value_.totalWithdrawals)
        writer.name("pendingRequests")
        intAdapter.toJson(writer, value_.pendingRequests)
        writer.endObject()
    }
}
