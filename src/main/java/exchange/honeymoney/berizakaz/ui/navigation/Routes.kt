/*
 * Route names for the auth and main navigation destinations.
 */
package exchange.honeymoney.berizakaz.ui.navigation

object Routes {
    const val AUTH = "auth"
    const val MAIN = "main"
}
