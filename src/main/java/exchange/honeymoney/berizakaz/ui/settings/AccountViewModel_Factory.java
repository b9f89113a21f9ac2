/*
 * Creates AccountViewModel instances for injection from two providers, one for CourierApiService
 * and one for SessionStore. create stores the providers in a new factory. get() resolves both of
 * them and forwards the results to newInstance, the single place that calls the AccountViewModel
 * constructor.
 */
package exchange.honeymoney.berizakaz.ui.settings;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public AccountViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public AccountViewModel get() {
    // The providers are read here on every call rather than once in the constructor, so each get()
    // builds a new AccountViewModel from freshly resolved dependencies.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static AccountViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new AccountViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static AccountViewModel newInstance(CourierApiService api, SessionStore sessionStore) {
    return new AccountViewModel(api, sessionStore);
  }
}
