// Stand-in for the PHP runtime that the app embeds on a phone. It runs Debian's php-cgi, one
// process a route, on the PHP app in the folder named by the system property "php.app"
// (stubs/php-app by default), and opens a loopback endpoint on 127.0.0.1 at a free port through
// which PHP calls the app's native functions (its URL is in PHP's environment as NATIVE_BRIDGE).
package com.meltetro.mobile.bridge

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

object PHPRuntime {
    private var server: HttpServer? = null
    private lateinit var storage: File

    fun boot(storageDir: File, callNative: (String, String) -> String) {
        storage = storageDir
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val call = JSONObject(exchange.requestBody.readBytes().decodeToString())
                val answer = callNative(call.getString("method"), call.optJSONObject("params")?.toString() ?: "{}")
                    .toByteArray()
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
    }

    fun shutdown() {
        server?.stop(0)
        server = null
    }

    /** PHP's raw output for [uri]: headers, a blank line and the body, or what PHP left of it. */
    fun request(uri: String): ByteArray {
        val app = File(System.getProperty("php.app", "stubs/php-app")).absoluteFile
        val port = checkNotNull(server) { "The PHP runtime is not booted" }.address.port
        val process = ProcessBuilder("php-cgi").redirectError(ProcessBuilder.Redirect.INHERIT).apply {
            environment() += mapOf(
                "REDIRECT_STATUS" to "200",
                "REQUEST_METHOD" to "GET",
                "SCRIPT_FILENAME" to File(app, "public/index.php").path,
                "REQUEST_URI" to uri,
                "QUERY_STRING" to uri.substringAfter('?', ""),
                "APP_STORAGE" to storage.path,
                "NATIVE_BRIDGE" to "http://127.0.0.1:$port/",
            )
        }.start()
        process.outputStream.close()
        val output = process.inputStream.readBytes()
        process.waitFor()
        return output
    }
}
