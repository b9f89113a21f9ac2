/*
 * Builds InviteLinkViewModel from a single courier API provider: get() resolves it once per call
 * and passes it to newInstance, which returns a new view model, while the static create() and
 * newInstance() let callers skip the instance path.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class InviteLinkViewModel_Factory implements Factory<InviteLinkViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public InviteLinkViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public InviteLinkViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static InviteLinkViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new InviteLinkViewModel_Factory(apiProvider);
  }

  public static InviteLinkViewModel newInstance(CourierApiService api) {
    return new InviteLinkViewModel(api);
  }
}
