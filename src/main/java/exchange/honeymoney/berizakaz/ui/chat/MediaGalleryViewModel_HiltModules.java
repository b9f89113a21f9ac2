/*
 * Registers MediaGalleryViewModel with Hilt using two Dagger modules under one shared class key.
 * BindsModule places the injected instance in the ViewModel map. KeyModule places a true marker in
 * the key set, and only the key's presence matters there.
 */
package exchange.honeymoney.berizakaz.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MediaGalleryViewModel_HiltModules {
  private MediaGalleryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(MediaGalleryViewModel.class)
    public abstract ViewModel binds(MediaGalleryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(MediaGalleryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
