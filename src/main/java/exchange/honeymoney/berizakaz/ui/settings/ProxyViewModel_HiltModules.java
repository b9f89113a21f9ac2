/*
 * Registers ProxyViewModel for Hilt under its class key in two places. BindsModule contributes the
 * ViewModel binding itself. KeyModule contributes a key-set entry whose presence tells Hilt the
 * class is one it should inject.
 */
package exchange.honeymoney.berizakaz.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProxyViewModel_HiltModules {
  private ProxyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ProxyViewModel.class)
    public abstract ViewModel binds(ProxyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    /**
     * KeyModule exposes only a static provider method, so no instance of it is ever needed.
     */
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ProxyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
