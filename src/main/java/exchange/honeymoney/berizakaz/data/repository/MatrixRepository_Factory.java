/*
 * Builds MatrixRepository objects from two dependencies. get resolves a MatrixApiService and a
 * SessionStore from their providers and passes both to newInstance, which calls the constructor in
 * that argument order. create and the constructor only store the providers, so neither dependency
 * is built until get runs.
 */
package exchange.honeymoney.berizakaz.data.repository;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.MatrixApiService;

import javax.inject.Provider;

public final class MatrixRepository_Factory implements Factory<MatrixRepository> {
  private final Provider<MatrixApiService> matrixApiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public MatrixRepository_Factory(Provider<MatrixApiService> matrixApiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.matrixApiProvider = matrixApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public MatrixRepository get() {
    // Java evaluates arguments left to right, so the API service provider is resolved before the
    // session store provider on each call.
    return newInstance(matrixApiProvider.get(), sessionStoreProvider.get());
  }

  public static MatrixRepository_Factory create(Provider<MatrixApiService> matrixApiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new MatrixRepository_Factory(matrixApiProvider, sessionStoreProvider);
  }

  /**
   * Callers that already hold both dependencies can use this directly and skip the providers.
   */
  public static MatrixRepository newInstance(MatrixApiService matrixApi,
      SessionStore sessionStore) {
    return new MatrixRepository(matrixApi, sessionStore);
  }
}
