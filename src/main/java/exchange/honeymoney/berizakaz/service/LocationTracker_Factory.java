/*
 * Builds LocationTracker objects from three dependencies: a Context, a CourierApiService and a
 * SessionStore. get resolves all three from their providers and passes them to newInstance in that
 * order, which calls the constructor. The constructor and create only store providers, so nothing
 * is resolved until get is called.
 */
package exchange.honeymoney.berizakaz.service;

import android.content.Context;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class LocationTracker_Factory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<CourierApiService> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public LocationTracker_Factory(Provider<Context> contextProvider,
      Provider<CourierApiService> apiProvider, Provider<SessionStore> sessionStoreProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public LocationTracker get() {
    // Arguments are evaluated left to right, so the Context is resolved first and the SessionStore
    // last.
    return newInstance(contextProvider.get(), apiProvider.get(), sessionStoreProvider.get());
  }

  public static LocationTracker_Factory create(Provider<Context> contextProvider,
      Provider<CourierApiService> apiProvider, Provider<SessionStore> sessionStoreProvider) {
    return new LocationTracker_Factory(contextProvider, apiProvider, sessionStoreProvider);
  }

  /**
   * The parameter order here must match the LocationTracker constructor, because the values are
   * passed positionally.
   */
  public static LocationTracker newInstance(Context context, CourierApiService api,
      SessionStore sessionStore) {
    return new LocationTracker(context, api, sessionStore);
  }
}
