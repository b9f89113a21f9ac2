/*
 * Creates AuthViewModel instances from three providers: the courier API, the session store and the
 * presence tracker. The constructor only stores the providers, and each get() pulls one value from
 * every provider and passes them to newInstance. The static create() builds the factory from
 * providers, and newInstance() builds the view model from values already in hand.
 */
package exchange.honeymoney.berizakaz.ui.auth;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public AuthViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are resolved left to right, API first, and every call builds a new AuthViewModel.
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), presenceTrackerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new AuthViewModel_Factory(apiProvider, sessionStoreProvider, presenceTrackerProvider);
  }

  public static AuthViewModel newInstance(CourierApiService api, SessionStore sessionStore,
      PresenceTracker presenceTracker) {
    return new AuthViewModel(api, sessionStore, presenceTracker);
  }
}
