/*
 * Exposes AppModule's CourierApiService binding to Dagger. get resolves a Retrofit instance and
 * passes it to the static provideCourierApiService. That method delegates to the AppModule
 * singleton and rejects a null result. Because create only stores the provider, Retrofit is not
 * resolved until a service is requested.
 */
package exchange.honeymoney.berizakaz.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import exchange.honeymoney.berizakaz.data.remote.CourierApiService;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideCourierApiServiceFactory implements Factory<CourierApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideCourierApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CourierApiService get() {
    return provideCourierApiService(retrofitProvider.get());
  }

  public static AppModule_ProvideCourierApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideCourierApiServiceFactory(retrofitProvider);
  }

  public static CourierApiService provideCourierApiService(Retrofit retrofit) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // here instead of letting null reach the consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCourierApiService(retrofit));
  }
}
