/*
 * Registers ChatListViewModel with Hilt's view model lookup. One module maps its class key to the
 * injected instance, and the other adds the same key to a key set.
 */
package exchange.honeymoney.berizakaz.ui.chatlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatListViewModel_HiltModules {
  private ChatListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected view model, typed as ViewModel, into the HiltViewModelMap multibinding
     * under the ChatListViewModel class key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ChatListViewModel.class)
    public abstract ViewModel binds(ChatListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The static true value marks ChatListViewModel's class key as present in the key set, and no
     * module instance is needed.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ChatListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
