/*
 * Creates AppUpdateChecker objects for Dagger. get resolves a CourierApiService from the stored
 * provider and passes it to newInstance, which calls the constructor. No checker or service is
 * built when the factory itself is created.
 */
package exchange.honeymoney.berizakaz.service;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class AppUpdateChecker_Factory implements Factory<AppUpdateChecker> {
  private final Provider<CourierApiService> apiProvider;

  public AppUpdateChecker_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AppUpdateChecker get() {
    // Each call yields a new checker.
    return newInstance(apiProvider.get());
  }

  public static AppUpdateChecker_Factory create(Provider<CourierApiService> apiProvider) {
    return new AppUpdateChecker_Factory(apiProvider);
  }

  public static AppUpdateChecker newInstance(CourierApiService api) {
    return new AppUpdateChecker(api);
  }
}
