package exchange.honeymoney.berizakaz.data.remote.interceptor

import exchange.honeymoney.berizakaz.data.local.SessionStore
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored Matrix access token as a Bearer header. The token is read for every request, so
 * a new session applies at once; without a token the request goes out unchanged.
 */
class MatrixAuthInterceptor @Inject constructor(
    private val sessionStore: SessionStore,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp calls interceptors on its own threads, so blocking on the DataStore read is safe here.
        val token = runBlocking { sessionStore.getMatrixToken() }
        val request = if (token != null) {
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }
}
