/*
 * Declares one injection method for BeriZakazApp, implemented by the root SingletonC component.
 */
package exchange.honeymoney.berizakaz;

public interface BeriZakazApp_GeneratedInjector {
  void injectBeriZakazApp(BeriZakazApp beriZakazApp);
}
