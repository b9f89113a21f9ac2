package exchange.honeymoney.berizakaz.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process for the session keys; the delegate keeps a single instance for the
 * file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
