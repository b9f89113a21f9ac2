/*
 * Supplies RecordingsViewModel instances for dependency injection from a single CourierApiService
 * provider. create wraps that provider, and each get() call resolves it and passes the service to
 * newInstance, which invokes the constructor. Callers that already hold a service can use
 * newInstance directly.
 */
package exchange.honeymoney.berizakaz.ui.recordings;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class RecordingsViewModel_Factory implements Factory<RecordingsViewModel> {
  private final Provider<CourierApiService> apiProvider;

  public RecordingsViewModel_Factory(Provider<CourierApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RecordingsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RecordingsViewModel_Factory create(Provider<CourierApiService> apiProvider) {
    return new RecordingsViewModel_Factory(apiProvider);
  }

  public static RecordingsViewModel newInstance(CourierApiService api) {
    return new RecordingsViewModel(api);
  }
}
