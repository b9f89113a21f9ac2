/*
 * Tests finance requests across roles. Requests are created over HTTP as ivan, or through the form
 * in the receipt test, then confirmed, rejected or approved in the app by dispatcher, elena or
 * admin. Each step's result is polled from the server through requests and status. Before each
 * test, every pending or confirmed request is rejected as admin, so the buttons the tests count
 * belong only to that test's requests. ivan's token comes lazily from courierSession.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.imageLoader
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Finance requests on the stand-in: a courier's with a receipt, then the dispatcher's and the accountant's steps. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class FinanceTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * courierSession's first element is the token the finance API accepts.
     */
    private val ivan by lazy { courierSession("ivan", "courier123").first }

    @Suppress("UNCHECKED_CAST")
    private fun requests(token: String, path: String) = StandIn.call("GET", path, token)["list"] as List<Map<String, Any?>>

    /**
     * single throws if the id is missing from ivan's list or appears twice.
     */
    private fun status(id: Any?) = requests(ivan, "finance/requests").single { it["id"] == id }["status"]

    /**
     * Returns the new request's id as parsed from the response, untyped.
     */
    private fun newRequest(amount: Int) =
        StandIn.call("POST", "finance/requests", ivan, mapOf("type" to "expense", "amount" to amount))["id"]

    /** The stand-in keeps requests for the whole JVM: each test starts with none open. */
    @Before
    fun rejectOpenRequests() {
        // Takes admin's token, since only the all-requests list shows every user's requests.
        val admin = courierSession("admin", "admin123").first
        requests(admin, "finance/requests/all").filter { it["status"] in listOf("pending", "confirmed") }
            .forEach { StandIn.call("PUT", "finance/requests/${it["id"]}/reject", admin, emptyMap()) }
    }

    /**
     * Signs in as the given role and switches the finance tab to all requests, where the role's
     * action buttons appear.
     */
    private fun openAllRequests(login: String, password: String) {
        compose.signInThroughForm(login, password)
        compose.openTab("Финансы")
        compose.waitForText("Все заявки")
        compose.onNodeWithText("Все заявки").performClick()
    }

    @Test
    fun courierRequestWithAReceiptShowsItLoadedFromTheStandIn() {
        compose.signInThroughForm("ivan", "courier123")
        compose.openTab("Финансы")
        compose.waitForText("Мои заявки")
        // The new-request button is an unlabelled icon: the lowest clickable on the screen
        compose.onAllNodes(hasClickAction()).run {
            // The index of the node with the largest bottom bound is the one tapped.
            val nodes = fetchSemanticsNodes()
            get(nodes.indices.maxBy { nodes[it].boundsInRoot.bottom }).performClick()
        }
        // The create button stays disabled until an amount is entered.
        compose.onNodeWithText("Создать").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("Сумма")).performTextInput("1500")
        compose.onNodeWithText("Выбрать файл").performClick()
        compose.pick("receipt.png")
        compose.onNodeWithText("Создать").performClick()

        // Waits for a pending request that carries a receipt URL.
        compose.waitUntil(15_000) { requests(ivan, "finance/requests").any { it["receiptUrl"] != null && it["status"] == "pending" } }
        // The last entry of ivan's list is taken as the request just created.
        val receipt = StandIn.server.baseUrl + requests(ivan, "finance/requests").last()["receiptUrl"]
        // The receipt counts as loaded once Coil's memory cache holds its URL. waitForIdle lets
        // the app's main looper run between checks.
        compose.waitUntil(15_000) {
            compose.waitForIdle()
            compose.activity.imageLoader.memoryCache!!.keys.any { it.key == receipt }
        }
    }

    @Test
    fun dispatcherRejectsOneRequestAndConfirmsTheOther() {
        val first = newRequest(100)
        val second = newRequest(200)
        openAllRequests("dispatcher", "dispatch123")
        // Two reject buttons, one per request made above, possible because @Before cleared the
        // rest.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Отклонить").fetchSemanticsNodes().size == 2 }
        // Index 1 is the second button in tree order; the status check below ties it to the second
        // request.
        compose.onAllNodesWithText("Отклонить")[1].performClick()
        compose.waitUntil(15_000) { status(second) == "rejected" }
        // After the rejection only the other request still offers a confirm button.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Подтвердить").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Подтвердить").performClick()
        compose.waitUntil(15_000) { status(first) == "confirmed" }
    }

    @Test
    fun accountantApprovesAConfirmedRequest() {
        val id = newRequest(300)
        // Confirmed over HTTP as dispatcher, so the accountant sees it ready for approval.
        StandIn.call("PUT", "finance/requests/$id/confirm", courierSession("dispatcher", "dispatch123").first, emptyMap())
        openAllRequests("elena", "account123")
        compose.waitForText("Одобрить")
        compose.onNodeWithText("Одобрить").performClick()
        compose.waitUntil(15_000) { status(id) == "approved" }
    }

    /** An admin holds both rights: he confirms a pending request, then approves it. */
    @Test
    fun adminConfirmsAPendingRequestThenApprovesIt() {
        val id = newRequest(400)
        openAllRequests("admin", "admin123")
        compose.waitForText("Подтвердить")
        compose.onNodeWithText("Подтвердить").performClick()
        // The approve button appears only after confirmation, hence the wait for it.
        compose.waitUntil(15_000) { status(id) == "confirmed" }
        compose.waitForText("Одобрить")
        compose.onNodeWithText("Одобрить").performClick()
        compose.waitUntil(15_000) { status(id) == "approved" }
    }
}
