package exchange.honeymoney.berizakaz.ui.navigation;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class UpdateCheckHelper_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpdateCheckHelper_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpdateCheckHelper_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays creating the single instance until create() first runs, and JVM class
   * initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final UpdateCheckHelper_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdateCheckHelper_HiltModules_KeyModule_ProvideFactory();
  }
}
