/*
 * Binds ChannelViewModel into Hilt's view model map and key set with two Dagger modules that share
 * one class key. BindsModule supplies the instance under that key, while KeyModule only marks the
 * key as present. Renaming the class means changing both annotations together.
 */
package exchange.honeymoney.berizakaz.ui.channels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChannelViewModel_HiltModules {
  private ChannelViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ChannelViewModel.class)
    public abstract ViewModel binds(ChannelViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ChannelViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
