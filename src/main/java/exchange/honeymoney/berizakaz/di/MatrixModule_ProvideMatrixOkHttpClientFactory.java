/*
 * Produces the OkHttpClient that MatrixModule builds around a MatrixAuthInterceptor. get resolves
 * the interceptor from its provider, and through MatrixAuthInterceptor_Factory that resolution
 * needs a SessionStore. It then hands the interceptor to the static provideMatrixOkHttpClient,
 * which delegates to the module singleton and rejects a null result.
 */
package exchange.honeymoney.berizakaz.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import exchange.honeymoney.berizakaz.data.remote.interceptor.MatrixAuthInterceptor;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MatrixModule_ProvideMatrixOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<MatrixAuthInterceptor> matrixAuthInterceptorProvider;

  public MatrixModule_ProvideMatrixOkHttpClientFactory(
      Provider<MatrixAuthInterceptor> matrixAuthInterceptorProvider) {
    this.matrixAuthInterceptorProvider = matrixAuthInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is resolved fresh on each call; whether the same instance comes back depends
    // on the provider passed in.
    return provideMatrixOkHttpClient(matrixAuthInterceptorProvider.get());
  }

  public static MatrixModule_ProvideMatrixOkHttpClientFactory create(
      Provider<MatrixAuthInterceptor> matrixAuthInterceptorProvider) {
    return new MatrixModule_ProvideMatrixOkHttpClientFactory(matrixAuthInterceptorProvider);
  }

  public static OkHttpClient provideMatrixOkHttpClient(
      MatrixAuthInterceptor matrixAuthInterceptor) {
    // A null client from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(MatrixModule.INSTANCE.provideMatrixOkHttpClient(matrixAuthInterceptor));
  }
}
