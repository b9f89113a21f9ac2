/*
 * Holds one courier position report: courierId and coordinates are required, speed and heading
 * default to 0.0, and the text fields to null.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationDto(
    val courierId: String,
    val latitude: Double,
    val longitude: Double,
    val speed: Double = 0.0,
    val heading: Double = 0.0,
    val role: String? = null,
    val employeeName: String? = null,
    val timestamp: String? = null,
)
