/*
 * Supplies the application-level dependency graph. The component manager holds a supplier that
 * builds the Dagger singleton component, with this application as its context, when the manager
 * asks for it. onCreate injects the subclass's fields before the framework's own onCreate runs.
 */
package exchange.honeymoney.berizakaz;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of BeriZakazApp in the shape Hilt generates: it builds the singleton component and
 * injects the application's fields once, before Application.onCreate runs.
 */
public abstract class Hilt_BeriZakazApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerBeriZakazApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_BeriZakazApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * The injected flag makes a repeated call a no-op. The cast relies on the generated component
   * implementing the application's injector interface.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((BeriZakazApp_GeneratedInjector) generatedComponent()).injectBeriZakazApp(UnsafeCasts.<BeriZakazApp>unsafeCast(this));
    }
  }
}
