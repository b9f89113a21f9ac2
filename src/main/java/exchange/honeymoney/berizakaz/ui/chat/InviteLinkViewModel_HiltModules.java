/*
 * Adds InviteLinkViewModel to Hilt's view model bindings through two Dagger modules keyed by the
 * same class. BindsModule contributes the injected instance to the ViewModel map, and KeyModule
 * contributes a constant true entry to the key set. Private constructors stop the holders from
 * being instantiated.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InviteLinkViewModel_HiltModules {
  private InviteLinkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(InviteLinkViewModel.class)
    public abstract ViewModel binds(InviteLinkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(InviteLinkViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
