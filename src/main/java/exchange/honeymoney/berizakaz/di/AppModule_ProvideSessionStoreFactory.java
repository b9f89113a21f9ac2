/*
 * Turns AppModule's provideSessionStore into a Dagger factory. get resolves a Context and passes
 * it to the static provideSessionStore, which delegates to the module singleton. The SessionStore
 * provider used in the other factories may resolve through this path.
 */
package exchange.honeymoney.berizakaz.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import exchange.honeymoney.berizakaz.data.local.SessionStore;

import javax.inject.Provider;

public final class AppModule_ProvideSessionStoreFactory implements Factory<SessionStore> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSessionStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionStore get() {
    return provideSessionStore(contextProvider.get());
  }

  public static AppModule_ProvideSessionStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSessionStoreFactory(contextProvider);
  }

  public static SessionStore provideSessionStore(Context context) {
    // A null return from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionStore(context));
  }
}
