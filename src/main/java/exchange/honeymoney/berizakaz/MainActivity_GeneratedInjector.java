/*
 * Declares one injection method for MainActivity; ActivityC inherits it, so MainActivity is
 * injected from the activity-level component.
 */
package exchange.honeymoney.berizakaz;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
