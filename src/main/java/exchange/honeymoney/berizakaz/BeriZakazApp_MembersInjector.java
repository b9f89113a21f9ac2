/*
 * Fills three fields of a BeriZakazApp instance: an OkHttpClient qualified as matrixOkHttp, a
 * PresenceTracker and a LocationTracker. The constructor, or create(), stores one Provider per
 * dependency. injectMembers then calls get() on each Provider in turn and passes the result to a
 * public static setter that assigns the field directly. Because the setters are static, a
 * component can write a field without building this injector.
 */
package exchange.honeymoney.berizakaz;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import exchange.honeymoney.berizakaz.data.remote.PresenceTracker;
import exchange.honeymoney.berizakaz.service.LocationTracker;

import javax.inject.Named;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BeriZakazApp_MembersInjector implements MembersInjector<BeriZakazApp> {
  private final Provider<OkHttpClient> matrixOkHttpClientProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<LocationTracker> locationTrackerProvider;

  public BeriZakazApp_MembersInjector(Provider<OkHttpClient> matrixOkHttpClientProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<LocationTracker> locationTrackerProvider) {
    this.matrixOkHttpClientProvider = matrixOkHttpClientProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.locationTrackerProvider = locationTrackerProvider;
  }

  public static MembersInjector<BeriZakazApp> create(
      Provider<OkHttpClient> matrixOkHttpClientProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<LocationTracker> locationTrackerProvider) {
    return new BeriZakazApp_MembersInjector(matrixOkHttpClientProvider, presenceTrackerProvider, locationTrackerProvider);
  }

  @Override
  public void injectMembers(BeriZakazApp instance) {
    // Each get() runs at injection time, so an unscoped binding yields a new object while a
    // @Singleton binding returns the cached one.
    injectMatrixOkHttpClient(instance, matrixOkHttpClientProvider.get());
    injectPresenceTracker(instance, presenceTrackerProvider.get());
    injectLocationTracker(instance, locationTrackerProvider.get());
  }

  @InjectedFieldSignature("exchange.honeymoney.berizakaz.BeriZakazApp.matrixOkHttpClient")
  @Named("matrixOkHttp")
  public static void injectMatrixOkHttpClient(BeriZakazApp instance,
      OkHttpClient matrixOkHttpClient) {
    instance.matrixOkHttpClient = matrixOkHttpClient;
  }

  @InjectedFieldSignature("exchange.honeymoney.berizakaz.BeriZakazApp.presenceTracker")
  public static void injectPresenceTracker(BeriZakazApp instance, PresenceTracker presenceTracker) {
    instance.presenceTracker = presenceTracker;
  }

  @InjectedFieldSignature("exchange.honeymoney.berizakaz.BeriZakazApp.locationTracker")
  public static void injectLocationTracker(BeriZakazApp instance, LocationTracker locationTracker) {
    instance.locationTracker = locationTracker;
  }
}
