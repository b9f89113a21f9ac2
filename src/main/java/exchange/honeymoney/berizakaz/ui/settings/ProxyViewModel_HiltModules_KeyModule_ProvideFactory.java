package exchange.honeymoney.berizakaz.ui.settings;

import dagger.internal.Factory;

/**
 * Stateless, so a single shared instance is handed out.
 */
public final class ProxyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant for the Factory<Boolean> interface.
    return provide();
  }

  public static ProxyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProxyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on the first create() call; JVM class initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    private static final ProxyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProxyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
