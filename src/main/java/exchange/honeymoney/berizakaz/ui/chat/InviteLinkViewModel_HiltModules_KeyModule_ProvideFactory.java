package exchange.honeymoney.berizakaz.ui.chat;

import dagger.internal.Factory;

/**
 * Holds no state, so a single shared instance serves every caller.
 */
public final class InviteLinkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InviteLinkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InviteLinkViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates INSTANCE only when create() first touches it. Class initialization makes
   * that creation happen once, even across threads.
   */
  private static final class InstanceHolder {
    private static final InviteLinkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InviteLinkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
