package exchange.honeymoney.berizakaz.service

import android.util.Log

/**
 * Action log tagged with the signed-in user's name. No log endpoint exists on the backend, so
 * actions go to the platform log only. action() before init() logs without a name.
 */
object DebugLogger {
    private const val TAG = "DebugLogger"

    @Volatile
    private var userName: String? = null

    /**
     * The courier token is accepted for the session but not used, as nothing is uploaded.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(token: String?, userName: String?) {
        this.userName = userName
    }

    fun action(event: String, detail: String?) {
        val user = userName ?: "-"
        Log.i(TAG, if (detail != null) "[$user] $event: $detail" else "[$user] $event")
    }
}
