/*
 * Builds PresenceTracker objects for Dagger. get asks the held SessionStore provider for its value
 * and passes it to newInstance, which calls the constructor directly. create only wraps a
 * provider, so no SessionStore is resolved until the first get.
 */
package exchange.honeymoney.berizakaz.data.remote;

import dagger.internal.Factory;

import exchange.honeymoney.berizakaz.data.local.SessionStore;

import javax.inject.Provider;

public final class PresenceTracker_Factory implements Factory<PresenceTracker> {
  private final Provider<SessionStore> sessionStoreProvider;

  public PresenceTracker_Factory(Provider<SessionStore> sessionStoreProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public PresenceTracker get() {
    // Nothing is cached here, so each get call produces a separate PresenceTracker.
    return newInstance(sessionStoreProvider.get());
  }

  public static PresenceTracker_Factory create(Provider<SessionStore> sessionStoreProvider) {
    return new PresenceTracker_Factory(sessionStoreProvider);
  }

  public static PresenceTracker newInstance(SessionStore sessionStore) {
    return new PresenceTracker(sessionStore);
  }
}
