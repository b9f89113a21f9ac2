/*
 * Creates AdminAccountsViewModel objects. get resolves a CourierApiService from its provider and
 * passes it to newInstance, which calls the constructor. Hilt reaches this binding through the map
 * entries registered in AdminAccountsViewModel_HiltModules.
 */
package exchange.honeymoney.berizakaz.ui.admin;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class AdminAccountsViewModel_Factory implements Factory<AdminAccountsViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public AdminAccountsViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AdminAccountsViewModel get() {
    // A new view model is built on every call.
    return newInstance(apiProvider.get());
  }

  public static AdminAccountsViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new AdminAccountsViewModel_Factory(apiProvider);
  }

  public static AdminAccountsViewModel newInstance(CourierApiService api) {
    return new AdminAccountsViewModel(api);
  }
}
