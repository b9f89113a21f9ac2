/*
 * Declares three call phases, in ordinal order: ringing, connecting and active.
 */
package exchange.honeymoney.berizakaz.ui.call

enum class CallState { RINGING, CONNECTING, ACTIVE }
