// Stand-in for the two servers the app talks to, the courier REST backend (CourierBackend.kt) and the
// Matrix homeserver (Homeserver.kt), run as ONE small HTTP server on one port with both APIs under the
// same base URL: courier paths are relative to the base (auth/signin, users, ...), Matrix paths start
// with _matrix/, and uploaded courier files are served publicly under uploads/. Everything is kept in
// memory; users, passwords, roles, the app version and the call recordings come from a data file
// (stubs/users.json), the recordings' files from beside it.
// Built on the JDK HttpServer and Moshi only; it uses none of the app's classes.
package exchange.honeymoney.berizakaz.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The stand-in server. [start] binds it to 127.0.0.1 ([port] 0 picks a free one); the app is then
 * given [baseUrl] (no trailing slash) as both the courier base and the homeserver base.
 */
class StandInServer(usersFile: File = File("stubs/users.json")) {

    /** One lock guards all state; a /sync long-poll waits on [changed] and so releases it. */
    internal val lock = ReentrantLock()
    internal val changed: Condition = lock.newCondition()
    internal val moshi: Moshi = Moshi.Builder().build()
    private val anyAdapter = moshi.adapter(Any::class.java)
    private val random = SecureRandom()
    internal val scheduler: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(daemonThreads("stand-in-timer"))

    private val data: Map<String, Any?> = parseObject(usersFile.readBytes())
        ?: throw IllegalArgumentException("$usersFile does not hold a JSON object")
    internal val serverName: String = data["serverName"] as? String ?: "localhost"
    internal val courier = CourierBackend(this, data, usersFile.absoluteFile.parentFile)
    internal val homeserver = Homeserver(this)

    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    @Volatile
    internal var stopped = false
        private set

    val port: Int
        get() = http?.address?.port ?: throw IllegalStateException("not started")

    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        // A thread per open request (idle ones die), so a waiting /sync never blocks the others
        val pool = Executors.newCachedThreadPool(daemonThreads("stand-in-http"))
        server.executor = pool
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
        http = server
        executor = pool
        return this
    }

    fun stop() {
        stopped = true
        lock.withLock { changed.signalAll() }
        http?.stop(0)
        executor?.shutdownNow()
        scheduler.shutdownNow()
        http = null
    }

    /** Changes what GET app/version answers (the API has no endpoint for it). */
    fun setAppVersion(
        versionCode: Int,
        versionName: String,
        url: String,
        required: Boolean = false,
        changelog: String? = null,
    ) = lock.withLock { courier.setAppVersion(versionCode, versionName, url, required, changelog) }

    private fun serve(exchange: HttpExchange) {
        try {
            val call = Call(exchange, this)
            val result = try {
                lock.withLock {
                    when (call.segments.firstOrNull()) {
                        "_matrix" -> homeserver.handle(call)
                        "uploads" -> courier.serveUpload(call)
                        else -> courier.handle(call)
                    }
                }
            } catch (e: HttpError) {
                e
            } catch (e: Exception) {
                HttpError(500, mapOf("errcode" to "M_UNKNOWN", "error" to e.toString()))
            }
            when (result) {
                is RawReply -> send(exchange, result.status, result.contentType, result.bytes, result.headers)
                is HttpError -> send(exchange, result.status, JSON_TYPE, toJson(result.body))
                else -> send(exchange, 200, JSON_TYPE, toJson(result ?: emptyMap<String, Any?>()))
            }
        } catch (_: Exception) {
            // The client went away
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray, headers: Map<String, String> = emptyMap()) {
        exchange.responseHeaders.set("Content-Type", type)
        headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    internal fun parseJson(bytes: ByteArray): Any? =
        if (bytes.isEmpty()) null else anyAdapter.fromJson(String(bytes, Charsets.UTF_8))

    @Suppress("UNCHECKED_CAST")
    internal fun parseObject(bytes: ByteArray): Map<String, Any?>? = parseJson(bytes) as? Map<String, Any?>

    internal fun toJson(value: Any?): ByteArray = anyAdapter.toJson(wholeNumbers(value)).toByteArray(Charsets.UTF_8)

    /** Moshi reads every JSON number as a Double; whole ones are written back without ".0". */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (key, item) -> key to wholeNumbers(item) }
        is Iterable<*> -> value.map { wholeNumbers(it) }
        is Double -> if (value % 1.0 == 0.0 && kotlin.math.abs(value) < 9.0e15) value.toLong() else value
        else -> value
    }

    internal fun randomString(length: Int, alphabet: String = ALPHANUMERIC): String =
        String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })

    internal fun now(): Long = System.currentTimeMillis()

    internal fun iso(millis: Long): String = Instant.ofEpochMilli(millis).toString()

    private fun daemonThreads(name: String) = ThreadFactory { runnable -> Thread(runnable, name).apply { isDaemon = true } }

    companion object {
        internal const val JSON_TYPE = "application/json; charset=utf-8"
        internal const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

/** An error answer: the status and the JSON body. */
internal class HttpError(val status: Int, val body: Map<String, Any?>) : RuntimeException(body.toString())

/** A non-JSON answer (served files). */
internal class RawReply(
    val contentType: String,
    val bytes: ByteArray,
    val headers: Map<String, String> = emptyMap(),
    val status: Int = 200,
)

/** One file or field of a multipart/form-data body. */
internal class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** A method plus a path pattern whose "*" segments are handed to the action. */
internal class Route<A>(val method: String, pattern: String, val action: (Call, A, List<String>) -> Any?) {
    private val parts = pattern.split('/')

    fun match(call: Call, segments: List<String>): List<String>? {
        if (call.method != method || segments.size != parts.size) return null
        val captures = mutableListOf<String>()
        for (i in parts.indices) {
            if (parts[i] == "*") captures += segments[i] else if (parts[i] != segments[i]) return null
        }
        return captures
    }
}

/** One request: method, decoded path segments (empty ones dropped), query, headers and body. */
internal class Call(private val exchange: HttpExchange, private val server: StandInServer) {
    val method: String = exchange.requestMethod.uppercase()
    val segments: List<String> = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { pair -> decodeQuery(pair.substringBefore('=')) to decodeQuery(pair.substringAfter('=', "")) }
    val body: ByteArray = exchange.requestBody.readBytes()
    val remoteIp: String? = exchange.remoteAddress?.address?.hostAddress

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The Bearer token of the Authorization header (or the access_token query parameter). */
    val bearer: String?
        get() = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() } ?: query["access_token"]

    /** The base URL this request came in on, e.g. http://127.0.0.1:8008 */
    val baseUrl: String get() = "http://" + (header("Host") ?: "127.0.0.1")

    val isMultipart: Boolean get() = header("Content-Type")?.startsWith("multipart/", ignoreCase = true) == true

    /** The body as a JSON object; an empty body is an empty object. */
    fun json(): Map<String, Any?> = try {
        if (body.isEmpty()) emptyMap() else server.parseObject(body) ?: throw badJson()
    } catch (e: HttpError) {
        throw e
    } catch (_: Exception) {
        throw badJson()
    }

    private fun badJson() =
        HttpError(400, mapOf("errcode" to "M_NOT_JSON", "error" to "Content not JSON."))

    fun parts(): List<Part> {
        val type = header("Content-Type") ?: ""
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw HttpError(400, mapOf("error" to "multipart body without boundary"))
        val delimiter = "--$boundary".toByteArray()
        val separator = "\r\n--$boundary".toByteArray()
        val headerEnd = "\r\n\r\n".toByteArray()
        val parts = mutableListOf<Part>()
        var at = indexOf(body, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val headersStart = start + 2
            val headersEnd = indexOf(body, headerEnd, headersStart)
            if (headersEnd < 0) break
            val contentStart = headersEnd + headerEnd.size
            val contentEnd = indexOf(body, separator, contentStart)
            if (contentEnd < 0) break
            val headers = String(body, headersStart, headersEnd - headersStart, Charsets.UTF_8).split("\r\n")
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':', "").trim() }
            val disposition = headers["content-disposition"] ?: ""
            val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            parts += Part(name, fileName, headers["content-type"], body.copyOfRange(contentStart, contentEnd))
            at = contentEnd + 2
        }
        return parts
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun decode(segment: String) = URLDecoder.decode(segment.replace("+", "%2B"), Charsets.UTF_8)

    private fun decodeQuery(text: String) = URLDecoder.decode(text, Charsets.UTF_8)
}

internal fun Map<String, Any?>.string(key: String): String? = this[key] as? String

internal fun Map<String, Any?>.number(key: String): Double? =
    (this[key] as? Number)?.toDouble() ?: (this[key] as? String)?.trim()?.toDoubleOrNull()

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = this[key] as? Map<String, Any?>

/** Usage: [port] (default 8008) and [users file] (default stubs/users.json, relative to the working dir). */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8008
    val usersFile = File(args.getOrNull(1) ?: "stubs/users.json")
    val server = StandInServer(usersFile).start(port)
    println(server.baseUrl)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
