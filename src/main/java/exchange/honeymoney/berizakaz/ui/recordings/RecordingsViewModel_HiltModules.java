/*
 * Makes RecordingsViewModel reachable through Hilt's ViewModel factory. BindsModule maps the
 * RecordingsViewModel class key to the injected instance, typed as ViewModel. KeyModule enters the
 * same key into Hilt's key set with the value true, which marks it as a ViewModel Hilt can supply.
 */
package exchange.honeymoney.berizakaz.ui.recordings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecordingsViewModel_HiltModules {
  private RecordingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RecordingsViewModel.class)
    public abstract ViewModel binds(RecordingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RecordingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
