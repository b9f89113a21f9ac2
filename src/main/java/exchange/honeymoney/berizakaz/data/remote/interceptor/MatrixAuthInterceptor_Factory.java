/*
 * Supplies MatrixAuthInterceptor objects to Dagger. get pulls a SessionStore from the stored
 * provider and hands it to newInstance, which runs the constructor. Building the factory resolves
 * nothing; the SessionStore is fetched only when an interceptor is requested.
 */
package exchange.honeymoney.berizakaz.data.remote.interceptor;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;

import javax.inject.Provider;

public final class MatrixAuthInterceptor_Factory implements Factory<MatrixAuthInterceptor> {
  private final Provider<SessionStore> sessionStoreProvider;

  public MatrixAuthInterceptor_Factory(Provider<SessionStore> sessionStoreProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public MatrixAuthInterceptor get() {
    // Every call builds a new interceptor; this factory keeps no instance between calls.
    return newInstance(sessionStoreProvider.get());
  }

  public static MatrixAuthInterceptor_Factory create(Provider<SessionStore> sessionStoreProvider) {
    return new MatrixAuthInterceptor_Factory(sessionStoreProvider);
  }

  public static MatrixAuthInterceptor newInstance(SessionStore sessionStore) {
    return new MatrixAuthInterceptor(sessionStore);
  }
}
