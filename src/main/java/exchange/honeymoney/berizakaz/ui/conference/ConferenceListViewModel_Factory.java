/*
 * Builds ConferenceListViewModel objects for Dagger. On each get() call it takes a
 * CourierApiService and a SessionStore from their providers and passes them in constructor order
 * through newInstance.
 */
package exchange.honeymoney.berizakaz.ui.conference;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class ConferenceListViewModel_Factory implements Factory<ConferenceListViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public ConferenceListViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public ConferenceListViewModel get() {
    // The API provider is read before the session store provider. Each call builds a separate view
    // model instead of caching one.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  /**
   * Wraps the two providers in a new factory. This is the static entry point for obtaining the
   * factory.
   */
  public static ConferenceListViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new ConferenceListViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  /**
   * Lets code that already holds both dependencies construct the view model directly.
   */
  public static ConferenceListViewModel newInstance(CourierApiService api,
      SessionStore sessionStore) {
    return new ConferenceListViewModel(api, sessionStore);
  }
}
