package exchange.honeymoney.berizakaz.ui.chat;

import dagger.internal.Factory;

/**
 * Holds no state, so a single shared instance serves every caller.
 */
public final class ChatInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatInfoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates INSTANCE only when create() first touches it. Class initialization makes
   * that creation happen once.
   */
  private static final class InstanceHolder {
    private static final ChatInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
