/*
 * Registers AdminAccountsViewModel with Hilt's view model machinery through two Dagger modules.
 * BindsModule puts the view model into the HiltViewModelMap, keyed by its class. KeyModule adds
 * the same class key to the HiltViewModelMap key set. The private constructors keep the outer
 * class and both modules from being instantiated.
 */
package exchange.honeymoney.berizakaz.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminAccountsViewModel_HiltModules {
  private AdminAccountsViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds exposes the concrete view model as a plain ViewModel map value, so no provider method
     * body is needed.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AdminAccountsViewModel.class)
    public abstract ViewModel binds(AdminAccountsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * The value is always true; only the presence of the class key in the set matters.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AdminAccountsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
