/*
 * Builds GroupCallViewModel from a single courier API provider: get() resolves that provider once
 * per call and passes the result to newInstance, so each call returns a new view model, while
 * create() and newInstance() let callers build the factory or the view model directly.
 */
package exchange.honeymoney.berizakaz.ui.call;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class GroupCallViewModel_Factory implements Factory<GroupCallViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public GroupCallViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public GroupCallViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static GroupCallViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new GroupCallViewModel_Factory(apiProvider);
  }

  public static GroupCallViewModel newInstance(CourierApiService api) {
    return new GroupCallViewModel(api);
  }
}
