/*
 * Produces the MatrixApiService binding from MatrixModule. get resolves an OkHttpClient and a
 * Moshi instance from their providers. It passes both to the static provideMatrixApiService, which
 * calls the module singleton and rejects null. Providers are stored at creation but are not asked
 * for values until get runs.
 */
package exchange.honeymoney.berizakaz.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import exchange.honeymoney.berizakaz.data.remote.MatrixApiService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MatrixModule_ProvideMatrixApiServiceFactory implements Factory<MatrixApiService> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public MatrixModule_ProvideMatrixApiServiceFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MatrixApiService get() {
    // The HTTP client is resolved before Moshi because arguments are evaluated left to right.
    return provideMatrixApiService(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static MatrixModule_ProvideMatrixApiServiceFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new MatrixModule_ProvideMatrixApiServiceFactory(okHttpClientProvider, moshiProvider);
  }

  public static MatrixApiService provideMatrixApiService(OkHttpClient okHttpClient, Moshi moshi) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null; otherwise
    // the service is returned unchanged.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.provideMatrixApiService(okHttpClient, moshi));
  }
}
