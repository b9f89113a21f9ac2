/*
 * Builds UserProfileViewModel from providers of the courier API, the Matrix repository and a
 * SavedStateHandle. The providers are stored at construction and resolved only when get() runs,
 * once each. newInstance then calls the view model constructor and returns a new instance.
 * create() builds the factory from providers, and newInstance() builds the view model from values
 * the caller already holds.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository;

import javax.inject.Provider;

public final class UserProfileViewModel_Factory implements Factory<UserProfileViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<MatrixRepository> matrixRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public UserProfileViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiProvider = apiProvider;
    this.matrixRepositoryProvider = matrixRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public UserProfileViewModel get() {
    // The order here is API, repository, handle, which differs from ChatInfoViewModel_Factory,
    // where the repository comes first.
    return newInstance(apiProvider.get(), matrixRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static UserProfileViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new UserProfileViewModel_Factory(apiProvider, matrixRepositoryProvider, savedStateHandleProvider);
  }

  public static UserProfileViewModel newInstance(CourierApiService api,
      MatrixRepository matrixRepository, SavedStateHandle savedStateHandle) {
    return new UserProfileViewModel(api, matrixRepository, savedStateHandle);
  }
}
