/*
 * Registers UpdateCheckHelper with Hilt's view model lookup, in the same way as a view model. It
 * binds the instance into a class-keyed map and adds the class key to a key set.
 */
package exchange.honeymoney.berizakaz.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateCheckHelper_HiltModules {
  private UpdateCheckHelper_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This binding requires UpdateCheckHelper to be a ViewModel subtype, since the injected
     * instance is returned as ViewModel under its class key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UpdateCheckHelper.class)
    public abstract ViewModel binds(UpdateCheckHelper vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true to add UpdateCheckHelper's class key to the HiltViewModelMap key set.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UpdateCheckHelper.class)
    public static boolean provide() {
      return true;
    }
  }
}
