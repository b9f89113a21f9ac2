/*
 * Builds SessionsViewModel instances for injection. Unlike its neighbours in this package, it
 * depends on a MatrixApiService provider alongside the SessionStore provider. create wraps both
 * providers, get() resolves them, and newInstance passes the Matrix service first and the session
 * store second to the constructor.
 */
package exchange.honeymoney.berizakaz.ui.settings;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.MatrixApiService;

import javax.inject.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<MatrixApiService> matrixApiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public SessionsViewModel_Factory(Provider<MatrixApiService> matrixApiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.matrixApiProvider = matrixApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public SessionsViewModel get() {
    // Both providers are resolved on each call, so every get() yields a new SessionsViewModel.
    // Argument order must match newInstance: Matrix service, then store.
    return newInstance(matrixApiProvider.get(), sessionStoreProvider.get());
  }

  public static SessionsViewModel_Factory create(Provider<MatrixApiService> matrixApiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new SessionsViewModel_Factory(matrixApiProvider, sessionStoreProvider);
  }

  public static SessionsViewModel newInstance(MatrixApiService matrixApi,
      SessionStore sessionStore) {
    return new SessionsViewModel(matrixApi, sessionStore);
  }
}
