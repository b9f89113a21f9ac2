/*
 * Registers ConferenceListViewModel with Hilt's view model lookup. It binds the instance into a
 * class-keyed map and adds the same class key to a companion key set.
 */
package exchange.honeymoney.berizakaz.ui.conference;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConferenceListViewModel_HiltModules {
  private ConferenceListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This binding only upcasts the injected ConferenceListViewModel to ViewModel, so no factory
     * method is written here.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ConferenceListViewModel.class)
    public abstract ViewModel binds(ConferenceListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true only to add ConferenceListViewModel's class key to the HiltViewModelMap key
     * set.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ConferenceListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
