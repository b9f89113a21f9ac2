/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package exchange.honeymoney.berizakaz;

public final class BeriZakazApp_ComponentTreeDeps {
}
