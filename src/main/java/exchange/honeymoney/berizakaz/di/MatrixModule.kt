/*
 * Provides the Hilt singletons for talking to the Matrix homeserver. The first is an OkHttp
 * client, bound under the name matrixOkHttp, that adds MatrixAuthInterceptor and a 60 s read
 * timeout. The second is a Retrofit MatrixApiService built on that client with the shared Moshi.
 * The name keeps this client apart from any other OkHttpClient binding.
 */
package exchange.honeymoney.berizakaz.di

import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.remote.MatrixApiService
import exchange.honeymoney.berizakaz.data.remote.interceptor.MatrixAuthInterceptor
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object MatrixModule {

    /**
     * The read timeout must outlast the 30 s /sync long-poll, or every poll fails before the
     * homeserver answers.
     */
    @Provides
    @Singleton
    @Named("matrixOkHttp")
    fun provideMatrixOkHttpClient(matrixAuthInterceptor: MatrixAuthInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(matrixAuthInterceptor)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

    /**
     * A slash is appended to the homeserver URL because Retrofit rejects a base URL without one.
     * Service paths then resolve relative to the homeserver root.
     */
    @Provides
    @Singleton
    fun provideMatrixApiService(
        @Named("matrixOkHttp") okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): MatrixApiService =
        Retrofit.Builder()
            .baseUrl(BuildConfig.MATRIX_HOMESERVER_URL + "/")
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(MatrixApiService::class.java)
}
