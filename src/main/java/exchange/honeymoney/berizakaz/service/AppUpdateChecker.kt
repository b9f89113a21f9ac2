package exchange.honeymoney.berizakaz.service

import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.remote.AppVersionResponse
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

class AppUpdateChecker @Inject constructor(
    private val api: CourierApiService,
) {
    /**
     * The published version when it is newer than this build, else null; a failed request also
     * gives null.
     */
    suspend fun checkForUpdate(): AppVersionResponse? {
        return try {
            api.getAppVersion().takeIf { it.versionCode > BuildConfig.VERSION_CODE }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
