/*
 * Version information read by Moshi; required defaults to false and changelog to null when absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionResponse(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val required: Boolean = false,
    val changelog: String? = null
)
