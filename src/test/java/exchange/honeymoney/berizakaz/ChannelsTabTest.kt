/*
 * Drives the channels tab of MainActivity through its UI and checks each result on the server,
 * read back with StandIn.call using a token from courierSession. The AppState rule has order 0 and
 * so wraps the compose rule: the app's state is in place before the activity launches. One test
 * creates a channel and posts in it as its creator. It then ends the app's session on the server
 * to see how a refused post is handled. The other test makes a channel directly as curator and
 * checks that ivan can subscribe to it but gets no composer.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class ChannelsTabTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Lists the channels the server returns for token; the unchecked cast fails at once if the
     * response has no list under "list".
     */
    @Suppress("UNCHECKED_CAST")
    private fun channels(token: String) = StandIn.call("GET", "channels", token)["list"] as List<Map<String, Any?>>

    @Test
    fun createdChannelAndItsCreatorsPostReachTheStandIn() {
        // nanoTime makes the name unique across runs against the same server, so single below
        // matches only this test's channel and does not throw on a leftover duplicate.
        val name = "Новости смены ${System.nanoTime()}"
        compose.signInThroughForm("curator", "curator123")
        compose.openTab("Каналы")
        compose.onNodeWithContentDescription("Новый канал").performClick()
        compose.onNode(hasSetTextAction() and hasText("Название")).performTextInput(name)
        compose.onNode(hasSetTextAction() and hasText("Описание")).performTextInput("Для курьеров")
        compose.onNodeWithText("Создать").performClick()
        compose.waitForText(name)
        // A second session for the same curator, used only to read back what the UI created; its
        // user id must equal the channel's creatorId.
        val (token, curatorId) = courierSession("curator", "curator123")
        val channel = channels(token).single { it["name"] == name }
        assertEquals("Для курьеров", channel["description"])
        assertEquals(curatorId, channel["creatorId"])

        compose.onNodeWithText(name).performClick()
        // The empty-state text shows the new channel opened with no posts yet, before anything is
        // published.
        compose.waitForText("Публикаций пока нет")
        compose.onNode(hasSetTextAction() and hasText("Публикация")).performTextInput("Склад закрыт до 12:00")
        compose.onNodeWithContentDescription("Опубликовать").performClick()
        compose.waitForText("Склад закрыт до 12:00")
        @Suppress("UNCHECKED_CAST")
        val posts = StandIn.call("GET", "channels/${channel["id"]}/posts", token)["list"] as List<Map<String, Any?>>
        assertEquals(listOf("Склад закрыт до 12:00"), posts.map { it["text"] })

        // The session ended on the server: the refused post is given back with the error
        StandIn.call("POST", "auth/signout", runBlocking { state.store.getCourierToken() }, emptyMap())
        // The app still holds the token that was just signed out, so this post goes out with it
        // and is refused.
        compose.onNode(hasSetTextAction() and hasText("Публикация")).performTextInput("Склад открыт")
        compose.onNodeWithContentDescription("Опубликовать").performClick()
        compose.waitForText("Не удалось опубликовать")
        compose.onNode(hasSetTextAction() and hasText("Склад открыт")).assertExists()
    }

    @Test
    fun anotherUserSubscribesButGetsNoComposer() {
        val name = "Объявления ${System.nanoTime()}"
        // The channel is created through the API, not the UI, so ivan can only find it in the list
        // the app loads.
        val (curator, _) = courierSession("curator", "curator123")
        val id = StandIn.call("POST", "channels", curator, mapOf("name" to name, "description" to ""))["id"]
        compose.signInThroughForm("ivan", "courier123")
        compose.openTab("Каналы")
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        compose.waitForText("Подписаться")
        // The composer is already absent before subscribing, so the test rules out that it is
        // hidden only until ivan subscribes.
        compose.onNode(hasSetTextAction() and hasText("Публикация")).assertDoesNotExist()
        compose.onNodeWithText("Подписаться").performClick()
        compose.waitForText("Отписаться")
        val (ivan, _) = courierSession("ivan", "courier123")
        // isSubscribed is read with ivan's own token, so it reflects his subscription and not the
        // curator's.
        assertTrue(channels(ivan).single { it["id"] == id }["isSubscribed"] == true)
    }
}
