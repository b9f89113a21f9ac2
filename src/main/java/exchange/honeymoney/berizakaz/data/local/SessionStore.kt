/*
 * Persists a courier session and a Matrix session as string entries in a preferences DataStore
 * reached through the application context, and reads them back one key at a time. Each save writes
 * its three keys inside a single edit transaction, so they land together. Each getter reads one
 * snapshot rather than observing changes. Login state depends only on the courier token.
 */
package exchange.honeymoney.berizakaz.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class SessionStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * These key names are the stored identifiers; renaming one leaves values saved under the old
     * name unreadable.
     */
    companion object {
        val COURIER_TOKEN   = stringPreferencesKey("courier_token")
        val MATRIX_TOKEN    = stringPreferencesKey("matrix_token")
        val MATRIX_USER_ID  = stringPreferencesKey("matrix_user_id")
        val MATRIX_DEVICE_ID = stringPreferencesKey("matrix_device_id")
        val USER_NAME       = stringPreferencesKey("user_name")
        val USER_ID         = stringPreferencesKey("user_id")
    }

    suspend fun saveCourierSession(token: String, userId: String, userName: String) {
        context.dataStore.edit { prefs ->
            prefs[COURIER_TOKEN] = token
            prefs[USER_ID]       = userId
            prefs[USER_NAME]     = userName
        }
    }

    suspend fun saveMatrixSession(accessToken: String, userId: String, deviceId: String) {
        context.dataStore.edit { prefs ->
            prefs[MATRIX_TOKEN]     = accessToken
            prefs[MATRIX_USER_ID]   = userId
            prefs[MATRIX_DEVICE_ID] = deviceId
        }
    }

    /**
     * first() takes the current stored value and stops collecting; null means the key was never
     * saved or was cleared.
     */
    suspend fun getCourierToken(): String?    = context.dataStore.data.map { it[COURIER_TOKEN] }.first()
    suspend fun getMatrixToken(): String?     = context.dataStore.data.map { it[MATRIX_TOKEN] }.first()
    suspend fun getMatrixUserId(): String?    = context.dataStore.data.map { it[MATRIX_USER_ID] }.first()
    suspend fun getMatrixDeviceId(): String?  = context.dataStore.data.map { it[MATRIX_DEVICE_ID] }.first()
    suspend fun getUserId(): String?          = context.dataStore.data.map { it[USER_ID] }.first()
    suspend fun getUserName(): String?        = context.dataStore.data.map { it[USER_NAME] }.first()
    /**
     * A stored Matrix session alone does not make this true.
     */
    suspend fun isLoggedIn(): Boolean         = getCourierToken() != null

    /**
     * Removes every entry, so both sessions are dropped in one step.
     */
    suspend fun clear() {
        context.dataStore.edit { it.clear() }
    }
}
