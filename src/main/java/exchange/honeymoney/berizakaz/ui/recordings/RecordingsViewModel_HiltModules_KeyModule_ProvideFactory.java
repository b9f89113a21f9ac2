package exchange.honeymoney.berizakaz.ui.recordings;

import dagger.internal.Factory;

/**
 * Has no state, so one shared instance serves every caller.
 */
public final class RecordingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true for the Factory<Boolean> contract.
    return provide();
  }

  public static RecordingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecordingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create() call, which gives lazy, thread-safe
   * creation without locking.
   */
  private static final class InstanceHolder {
    private static final RecordingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecordingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
