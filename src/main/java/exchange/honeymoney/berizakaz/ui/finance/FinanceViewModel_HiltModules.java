/*
 * Registers FinanceViewModel with Hilt's view model lookup. One module binds the instance into a
 * class-keyed map, and the other puts the same class key into a key set.
 */
package exchange.honeymoney.berizakaz.ui.finance;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FinanceViewModel_HiltModules {
  private FinanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The injected FinanceViewModel is upcast and stored in the HiltViewModelMap multibinding
     * under its class key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(FinanceViewModel.class)
    public abstract ViewModel binds(FinanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true as the key set entry for FinanceViewModel. The method is static, so Dagger
     * calls it without instantiating KeyModule.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(FinanceViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
