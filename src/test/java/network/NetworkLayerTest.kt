/*
 * Sends GetRequest and PostRequest calls through OkHttpCallback to BackendServer and checks the
 * decoded values and the exceptions they produce. Before each test, ApiConfig.redirect is set to
 * the server's URL so that every request reaches it; it is cleared again after the test. send
 * suspends on enqueue until the callback resumes it, either with a parsed value or with an
 * exception that runBlocking rethrows.
 */
package network

import backend.BackendServer
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pay.OkHttpCallback
import request.GetRequest
import request.HttpRequest
import request.PostRequest
import request.RequestOptions

/** Requests through the layers and OkHttpCallback (as PayPlugin sends them) to the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server, and stop()
     * shuts it down.
     */
    private val server = BackendServer().start()

    @Before
    fun redirect() {
        ApiConfig.redirect = server.url
    }

    @After
    fun stop() {
        ApiConfig.redirect = null
        server.stop()
    }

    private fun send(request: HttpRequest): Any = runBlocking {
        // The coroutine resumes when OkHttpCallback finishes; a failed call resumes with an
        // exception, which send rethrows to the caller.
        suspendCancellableCoroutine { cont -> request.newCall().enqueue(OkHttpCallback(cont, request)) }
    }

    @Test
    fun plainAndEncryptedRequestsReturnWhatTheServerSentBack() {
        // The host named in the URL is replaced by the redirect setting.
        val plain = send(PostRequest(RequestOptions("https://base.mainapp.example/echo", mapOf("a" to "1"), false, false)))
        assertEquals(mapOf("a" to "1"), plain)
        // A bare path with no host still reaches the server, and the encrypted round trip decodes
        // to the same map a plain one would.
        val encrypted = send(PostRequest(RequestOptions("/echo", mapOf("b" to "2"), false, true)))
        assertEquals(mapOf("b" to "2"), encrypted)
        // qz-encrypt is "0" on the plain request and "1" on the encrypted one, in the order they
        // arrived.
        assertEquals(listOf("0", "1"), server.received.map { it.headers["qz-encrypt"] })
        val query = send(GetRequest(RequestOptions("/echo", mapOf("c" to 3), false, false)))
        // Query parameters travel as text, so the Int 3 comes back as "3".
        assertEquals(mapOf("c" to "3"), query)
    }

    @Test
    fun errorRepliesEndInTheErrorsThatCallersCatch() {
        server.route("/business") { throw BackendServer.Failure(4001, "余额不足") }
        server.route("/crash") { throw BackendServer.Failure(5001, "维护中", status = 500) }
        server.route("/down") { BackendServer.Raw(500, "<html>down</html>") }
        server.route("/empty") { BackendServer.Raw(200, "") }
        // The reply carries valid encrypted data but a signature that does not match it.
        server.route("/badsign") {
            val data = server.encrypt(JSONObject().put("qzRequestId", it.headers["qz-request-id"]).put("data", "x").toString())
            BackendServer.Raw(200, JSONObject().put("code", 0).put("data", data).put("sign", "00").toString())
        }
        // The reply is correctly signed, but its request id differs from the one the client sent.
        server.route("/otherid") {
            val data = server.encrypt(JSONObject().put("qzRequestId", "another").put("data", JSONObject()).toString())
            BackendServer.Raw(200, JSONObject().put("code", 0).put("data", data).put("sign", SecurityUtil.sign(data)).toString())
        }
        fun fails(path: String, encrypted: Boolean = false) =
            assertThrows(Exception::class.java) { send(GetRequest(RequestOptions(path, emptyMap(), false, encrypted))) }

        // A business failure keeps the server's code and message.
        val business = fails("/business") as ServerErrorException
        assertEquals(4001 to "余额不足", business.code to business.errorMessage)
        assertEquals(5001, (fails("/crash") as ServerErrorException).code)
        // A non-JSON 500 body becomes a ServerErrorException whose code is the HTTP status.
        assertEquals(500, (fails("/down") as ServerErrorException).code)
        // An empty 200 body raises ResponseException rather than a server error.
        assertTrue(fails("/empty") is ResponseException)
        // A bad signature and a mismatched request id are both reported as code 500.
        assertEquals(500, (fails("/badsign", encrypted = true) as ServerErrorException).code)
        assertEquals(500, (fails("/otherid", encrypted = true) as ServerErrorException).code)
    }
}
