/*
 * Builds ChannelViewModel from one courier API provider: each get() resolves the provider once and
 * hands the value to newInstance for a new view model, and the static create() and newInstance()
 * build the factory or the view model without going through get().
 */
package exchange.honeymoney.berizakaz.ui.channels;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class ChannelViewModel_Factory implements Factory<ChannelViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public ChannelViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ChannelViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static ChannelViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new ChannelViewModel_Factory(apiProvider);
  }

  public static ChannelViewModel newInstance(CourierApiService api) {
    return new ChannelViewModel(api);
  }
}
