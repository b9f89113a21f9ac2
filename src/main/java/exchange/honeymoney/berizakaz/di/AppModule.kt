package exchange.honeymoney.berizakaz.di

import android.content.Context
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideSessionStore(@ApplicationContext context: Context): SessionStore = SessionStore(context)

    /**
     * Every DTO carries a generated adapter, so the plain builder finds them without reflection.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().build()

    /**
     * Courier backend client. The courier token is read for every request and sent as a Bearer
     * header once one is stored; before sign-in requests go out without it.
     */
    @Provides
    @Singleton
    fun provideRetrofit(moshi: Moshi, sessionStore: SessionStore): Retrofit {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = runBlocking { sessionStore.getCourierToken() }
                val request = if (token != null) {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                } else {
                    chain.request()
                }
                chain.proceed(request)
            }
            .build()
        // Retrofit needs the base URL to end with a slash; the API paths have none in front.
        return Retrofit.Builder()
            .baseUrl(BuildConfig.COURIER_API_URL + "/")
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    @Provides
    @Singleton
    fun provideCourierApiService(retrofit: Retrofit): CourierApiService =
        retrofit.create(CourierApiService::class.java)
}
