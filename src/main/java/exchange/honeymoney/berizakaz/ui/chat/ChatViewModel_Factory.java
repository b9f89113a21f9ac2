/*
 * Builds ChatViewModel by holding a provider for each of its five constructor dependencies and
 * resolving them only when get() runs. Each get() call resolves every provider once, in
 * constructor order, and returns a newly built view model through newInstance. The static create()
 * builds the factory from providers, while newInstance() builds the view model from values already
 * in hand.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker;
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository;

import javax.inject.Provider;

/**
 * Builds ChatViewModel from five providers. The handle provider supplies a handle belonging to this view model.
 */
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<MatrixRepository> matrixRepositoryProvider;

  private final Provider<CourierApiService> courierApiProvider;

  /**
   * The presence tracker comes before the session store here, the reverse of
   * ChatInfoViewModel_Factory. The constructor, create(), get() and newInstance() all keep this
   * order.
   */
  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatViewModel_Factory(Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> courierApiProvider,
      Provider<PresenceTracker> presenceTrackerProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.matrixRepositoryProvider = matrixRepositoryProvider;
    this.courierApiProvider = courierApiProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // Java evaluates these arguments left to right, so the repository is resolved first and the
    // saved state handle last. A provider that throws stops the call before any view model is
    // built.
    return newInstance(matrixRepositoryProvider.get(), courierApiProvider.get(), presenceTrackerProvider.get(), sessionStoreProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<MatrixRepository> matrixRepositoryProvider,
      Provider<CourierApiService> courierApiProvider,
      Provider<PresenceTracker> presenceTrackerProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatViewModel_Factory(matrixRepositoryProvider, courierApiProvider, presenceTrackerProvider, sessionStoreProvider, savedStateHandleProvider);
  }

  public static ChatViewModel newInstance(MatrixRepository matrixRepository,
      CourierApiService courierApi, PresenceTracker presenceTracker, SessionStore sessionStore,
      SavedStateHandle savedStateHandle) {
    return new ChatViewModel(matrixRepository, courierApi, presenceTracker, sessionStore, savedStateHandle);
  }
}
