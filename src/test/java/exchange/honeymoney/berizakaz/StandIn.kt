package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.SignInRequest
import exchange.honeymoney.berizakaz.di.AppModule
import exchange.honeymoney.berizakaz.stubs.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource

/**
 * The stand-in servers of stubs/, started once per test JVM on the port that the build points the
 * app at (pom.xml: standin.port and the berizakaz.* URL properties).
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer(File(System.getProperty("standin.users", "stubs/users.json")))
            .start(System.getProperty("standin.port", "18765").toInt())
    }
    private val http = OkHttpClient()
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** A raw call as another client would make it; returns the parsed JSON body. */
    @Suppress("UNCHECKED_CAST")
    fun call(method: String, path: String, token: String? = null, body: Map<String, Any?>? = null): Map<String, Any?> {
        val request = Request.Builder().url("${server.baseUrl}/$path")
            .method(method, body?.let { json.toJson(it).toRequestBody("application/json".toMediaType()) })
        token?.let { request.header("Authorization", "Bearer $it") }
        http.newCall(request.build()).execute().use { response ->
            val text = response.body!!.string()
            check(response.isSuccessful) { "$method $path: ${response.code} $text" }
            return (json.fromJson(text.ifBlank { "{}" }) as? Map<String, Any?>) ?: mapOf("list" to json.fromJson(text))
        }
    }

    /** Signs [login] in on the courier backend and gets his Matrix token, as another device would. */
    fun signIn(login: String, password: String): Pair<String, String> {
        val courier = call("POST", "auth/signin", body = mapOf("identifier" to login, "password" to password))["token"] as String
        val matrix = call("GET", "auth/matrix-token?device_id=TEST_$login", courier)["access_token"] as String
        return courier to matrix
    }
}

/** The app's own courier client on the app's session store. */
fun appApi(store: SessionStore): CourierApiService =
    AppModule.provideCourierApiService(AppModule.provideRetrofit(AppModule.provideMoshi(), store))

/**
 * Runs before the activity starts: the stand-in is up, and the app begins signed out, or with the
 * session of [signedIn] (login, password) stored as the app's sign-in stores it. The session store
 * outlives a test (its data store is one per process), so it is set here every time.
 */
class AppState(private val signedIn: Pair<String, String>? = null) : ExternalResource() {
    lateinit var store: SessionStore

    override fun before() {
        StandIn.server
        store = SessionStore(ApplicationProvider.getApplicationContext())
        runBlocking {
            store.clear()
            signedIn?.let { (login, password) ->
                val api = appApi(store)
                val result = api.signIn(SignInRequest(login, password))
                store.saveCourierSession(result.token, result.user.id, result.user.name)
                val matrix = api.getMatrixToken("BERIZAKAZ_ANDROID_${result.user.id.take(8)}")
                store.saveMatrixSession(matrix.access_token, matrix.user_id, matrix.device_id)
            }
        }
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** The chat list's top bar, the first screen after sign-in. */
fun ComposeTestRule.waitForMainScreen(timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodes(hasContentDescription("Поиск")).fetchSemanticsNodes().isNotEmpty() }

/** Fills in the sign-in form and presses its button. */
fun ComposeTestRule.signInThroughForm(login: String, password: String) {
    waitForText("Войти")
    onNode(hasSetTextAction() and hasText("Логин")).performTextInput(login)
    onNode(hasSetTextAction() and hasText("Пароль")).performTextInput(password)
    onNodeWithText("Войти").performClick()
}
