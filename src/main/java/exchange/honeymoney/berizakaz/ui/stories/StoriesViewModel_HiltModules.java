/*
 * Registers StoriesViewModel in Hilt's view-model maps: BindsModule binds the class into the map
 * of ViewModel instances, and KeyModule adds its class key to the matching key set, with both
 * keyed lazily by class.
 */
package exchange.honeymoney.berizakaz.ui.stories;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StoriesViewModel_HiltModules {
  private StoriesViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StoriesViewModel.class)
    public abstract ViewModel binds(StoriesViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StoriesViewModel.class)
    public static boolean provide() {
      // The value itself carries no data; returning true only marks the key as present in the set.
      return true;
    }
  }
}
