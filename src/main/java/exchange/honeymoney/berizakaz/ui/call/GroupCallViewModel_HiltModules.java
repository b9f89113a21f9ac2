/*
 * Adds GroupCallViewModel to Hilt's view model bindings with two Dagger modules: BindsModule maps
 * the injected view model under its class key, and KeyModule puts a true flag into the key set
 * under that same key. The private constructors keep the holder classes from being instantiated.
 */
package exchange.honeymoney.berizakaz.ui.call;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GroupCallViewModel_HiltModules {
  private GroupCallViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(GroupCallViewModel.class)
    public abstract ViewModel binds(GroupCallViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(GroupCallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
