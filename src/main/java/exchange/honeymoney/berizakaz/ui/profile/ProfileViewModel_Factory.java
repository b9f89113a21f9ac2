/*
 * Builds ProfileViewModel instances for dependency injection from a CourierApiService provider and
 * a SessionStore provider. create wraps both providers in a factory, and get() resolves them and
 * passes the results to newInstance, which calls the constructor.
 */
package exchange.honeymoney.berizakaz.ui.profile;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public ProfileViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Both providers are queried on each call, API first and store second, so every get() returns
    // a new ProfileViewModel built from what the providers hand back at that moment.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new ProfileViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static ProfileViewModel newInstance(CourierApiService api, SessionStore sessionStore) {
    return new ProfileViewModel(api, sessionStore);
  }
}
