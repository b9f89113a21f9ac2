package exchange.honeymoney.berizakaz.ui.admin;

import dagger.internal.Factory;

/**
 * This factory is stateless, so create() hands out one shared instance. The holder class delays
 * building it until create() is first called.
 */
public final class AdminAccountsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminAccountsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminAccountsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdminAccountsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminAccountsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
