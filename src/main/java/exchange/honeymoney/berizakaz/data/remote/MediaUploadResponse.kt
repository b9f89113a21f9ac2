/*
 * A single required string property, content_uri, that its generated adapter maps from JSON.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaUploadResponse(val content_uri: String)
