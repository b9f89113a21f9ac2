/*
 * Builds ChatInfoViewModel from five dependencies: a Matrix repository, the courier API, the
 * session store, the presence tracker and a SavedStateHandle. The constructor only stores the
 * providers, and nothing is resolved until get(). get() pulls one value from each provider and
 * hands them to newInstance, so every call yields a separate view model. create() serves callers
 * that hold providers, and newInstance() serves callers that already hold the values.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;
import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker;
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository;

import javax.inject.Provider;

public final class ChatInfoViewModel_Factory implements Factory<ChatInfoViewModel> {
  private final Provider<MatrixRepository> matrixRepositoryProvider;

  private final Provider<CourierApiService> courierApiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  /**
   * Resolved on each get() like the other providers, and passed last to the view model
   * constructor.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatInfoViewModel_Factory(Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> courierApiProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.matrixRepositoryProvider = matrixRepositoryProvider;
    this.courierApiProvider = courierApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatInfoViewModel get() {
    // Arguments follow newInstance's order, with the session store before the presence tracker.
    // ChatViewModel_Factory uses the opposite order, so keep each call matched to its own
    // constructor.
    return newInstance(matrixRepositoryProvider.get(), courierApiProvider.get(), sessionStoreProvider.get(), presenceTrackerProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatInfoViewModel_Factory create(
      Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> courierApiProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatInfoViewModel_Factory(matrixRepositoryProvider, courierApiProvider, sessionStoreProvider, presenceTrackerProvider, savedStateHandleProvider);
  }

  public static ChatInfoViewModel newInstance(MatrixRepository matrixRepository,
      CourierApiService courierApi, SessionStore sessionStore, PresenceTracker presenceTracker,
      SavedStateHandle savedStateHandle) {
    return new ChatInfoViewModel(matrixRepository, courierApi, sessionStore, presenceTracker, savedStateHandle);
  }
}
