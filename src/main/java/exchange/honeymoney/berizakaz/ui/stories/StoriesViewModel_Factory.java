/*
 * Builds StoriesViewModel instances for Dagger by fetching a CourierApiService from the held
 * provider and handing it to the constructor.
 */
package exchange.honeymoney.berizakaz.ui.stories;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class StoriesViewModel_Factory implements Factory<StoriesViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public StoriesViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public StoriesViewModel get() {
    // The provider is asked on every call, so each new view model gets whatever service instance
    // the provider returns at that moment.
    return newInstance(apiProvider.get());
  }

  public static StoriesViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new StoriesViewModel_Factory(apiProvider);
  }

  public static StoriesViewModel newInstance(CourierApiService api) {
    return new StoriesViewModel(api);
  }
}
