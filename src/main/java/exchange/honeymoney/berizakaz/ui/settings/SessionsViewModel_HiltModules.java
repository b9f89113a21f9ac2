/*
 * Lists SessionsViewModel in Hilt's ViewModel registry. BindsModule supplies the instance as a
 * ViewModel under the SessionsViewModel class key. KeyModule's true entry under the same key adds
 * the class to the set Hilt consults before creating a ViewModel.
 */
package exchange.honeymoney.berizakaz.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionsViewModel_HiltModules {
  /**
   * Private constructor because the outer class only groups the two nested modules.
   */
  private SessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(SessionsViewModel.class)
    public abstract ViewModel binds(SessionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(SessionsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
