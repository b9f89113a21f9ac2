/*
 * Builds ChatListViewModel objects for Dagger. On each get() call it takes a MatrixRepository and
 * a CourierApiService from their providers and hands them to the constructor through newInstance.
 */
package exchange.honeymoney.berizakaz.ui.chatlist;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository;

import javax.inject.Provider;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  private final Provider<MatrixRepository> matrixRepositoryProvider;

  private final Provider<CourierApiService> apiProvider;

  public ChatListViewModel_Factory(Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> apiProvider) {
    this.matrixRepositoryProvider = matrixRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ChatListViewModel get() {
    // Both providers are read on every call, the repository first, so each get() builds a new view
    // model. Whether the repository and API object are shared depends on how their providers are
    // bound.
    return newInstance(matrixRepositoryProvider.get(), apiProvider.get());
  }

  public static ChatListViewModel_Factory create(
      Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> apiProvider) {
    return new ChatListViewModel_Factory(matrixRepositoryProvider, apiProvider);
  }

  /**
   * Arguments go straight to the constructor in its own order, so code that already holds the
   * dependencies can build the view model without providers.
   */
  public static ChatListViewModel newInstance(MatrixRepository matrixRepository,
      CourierApiService api) {
    return new ChatListViewModel(matrixRepository, api);
  }
}
