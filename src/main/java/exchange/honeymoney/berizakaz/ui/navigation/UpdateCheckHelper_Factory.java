/*
 * Builds UpdateCheckHelper objects for Dagger. Each get() takes an AppUpdateChecker from its
 * provider and passes it to the constructor through newInstance.
 */
package exchange.honeymoney.berizakaz.ui.navigation;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.service.AppUpdateChecker;

import javax.inject.Provider;

public final class UpdateCheckHelper_Factory implements Factory<UpdateCheckHelper> {
  private final Provider<AppUpdateChecker> checkerProvider;

  public UpdateCheckHelper_Factory(Provider<AppUpdateChecker> checkerProvider) {
    this.checkerProvider = checkerProvider;
  }

  @Override
  public UpdateCheckHelper get() {
    // The checker provider is queried on every call, and each call constructs a new helper.
    return newInstance(checkerProvider.get());
  }

  /**
   * Wraps the checker provider in a new factory instance.
   */
  public static UpdateCheckHelper_Factory create(Provider<AppUpdateChecker> checkerProvider) {
    return new UpdateCheckHelper_Factory(checkerProvider);
  }

  /**
   * Constructs the helper directly from a checker the caller already holds.
   */
  public static UpdateCheckHelper newInstance(AppUpdateChecker checker) {
    return new UpdateCheckHelper(checker);
  }
}
