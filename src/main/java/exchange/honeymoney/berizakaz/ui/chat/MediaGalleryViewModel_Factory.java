/*
 * Builds MediaGalleryViewModel from two providers, the courier API and a SavedStateHandle, which
 * are stored at construction and resolved only inside get(). Each get() resolves both once and
 * returns a new view model through newInstance. create() and newInstance() offer the same two
 * steps as static calls.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

public final class MediaGalleryViewModel_Factory implements Factory<MediaGalleryViewModel> {
  private final Provider<CourierApiService> apiProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MediaGalleryViewModel_Factory(Provider<CourierApiService> apiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiProvider = apiProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MediaGalleryViewModel get() {
    // API first, then the handle, matching the constructor's parameter order.
    return newInstance(apiProvider.get(), savedStateHandleProvider.get());
  }

  public static MediaGalleryViewModel_Factory create(Provider<CourierApiService> apiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MediaGalleryViewModel_Factory(apiProvider, savedStateHandleProvider);
  }

  public static MediaGalleryViewModel newInstance(CourierApiService api,
      SavedStateHandle savedStateHandle) {
    return new MediaGalleryViewModel(api, savedStateHandle);
  }
}
