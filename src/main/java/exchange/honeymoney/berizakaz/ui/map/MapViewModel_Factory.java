/*
 * Builds MapViewModel objects for Dagger. On each get() call it reads a CourierApiService and a
 * PresenceTracker from their providers and hands both to the constructor through newInstance.
 */
package exchange.honeymoney.berizakaz.ui.map;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker;

import javax.inject.Provider;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public MapViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.apiProvider = apiProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  @Override
  public MapViewModel get() {
    // The API service is obtained before the presence tracker, and each call yields a new view
    // model.
    return newInstance(apiProvider.get(), presenceTrackerProvider.get());
  }

  /**
   * Stores the two providers in a fresh factory that later get() calls read from.
   */
  public static MapViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new MapViewModel_Factory(apiProvider, presenceTrackerProvider);
  }

  /**
   * Takes dependencies in constructor order, the API service first and the tracker second.
   */
  public static MapViewModel newInstance(CourierApiService api, PresenceTracker presenceTracker) {
    return new MapViewModel(api, presenceTracker);
  }
}
