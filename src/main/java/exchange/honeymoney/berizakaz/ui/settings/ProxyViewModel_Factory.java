/*
 * Produces ProxyViewModel instances for injection from a CourierApiService provider and a
 * SessionStore provider. The factory holds the two providers. get() resolves them in argument
 * order, API before store, and newInstance turns the pair into a ViewModel through its
 * constructor.
 */
package exchange.honeymoney.berizakaz.ui.settings;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class ProxyViewModel_Factory implements Factory<ProxyViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public ProxyViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public ProxyViewModel get() {
    // Each call creates a separate ProxyViewModel, and nothing is cached in this factory.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static ProxyViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new ProxyViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static ProxyViewModel newInstance(CourierApiService api, SessionStore sessionStore) {
    return new ProxyViewModel(api, sessionStore);
  }
}
