/*
 * Builds FinanceViewModel objects for Dagger. Each get() reads the CourierApiService provider and
 * passes the result to the single-argument constructor through newInstance.
 */
package exchange.honeymoney.berizakaz.ui.finance;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class FinanceViewModel_Factory implements Factory<FinanceViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public FinanceViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FinanceViewModel get() {
    // The provider is queried again on each call, and every call returns a newly constructed view
    // model.
    return newInstance(apiProvider.get());
  }

  public static FinanceViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new FinanceViewModel_Factory(apiProvider);
  }

  /**
   * Direct construction path for callers that already have the API service.
   */
  public static FinanceViewModel newInstance(CourierApiService api) {
    return new FinanceViewModel(api);
  }
}
