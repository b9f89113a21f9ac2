package exchange.honeymoney.berizakaz.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import exchange.honeymoney.berizakaz.data.local.SessionStore;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds the courier Retrofit through AppModule.INSTANCE from a Moshi and a SessionStore, both
 * fetched from their providers on every get().
 */
public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Moshi> moshiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public AppModule_ProvideRetrofitFactory(Provider<Moshi> moshiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.moshiProvider = moshiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(moshiProvider.get(), sessionStoreProvider.get());
  }

  public static AppModule_ProvideRetrofitFactory create(Provider<Moshi> moshiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new AppModule_ProvideRetrofitFactory(moshiProvider, sessionStoreProvider);
  }

  public static Retrofit provideRetrofit(Moshi moshi, SessionStore sessionStore) {
    // A null from the module method throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit(moshi, sessionStore));
  }
}
