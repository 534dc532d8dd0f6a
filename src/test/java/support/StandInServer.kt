package support

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.Socket
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Starts the backend stand-in (stubs/server, Node.js) once per test JVM and talks to its operator
 * API. The library reaches it through its HOST setting `test:<port>` and the JVM's hosts file
 * (port: the system property standin.port, 8443 by default).
 */
object StandInServer {
    private val port = System.getProperty("standin.port", "8443").toInt()
    val HOST = "test:$port"
    const val ORGANIZATION = "demo"
    const val APP_ID = 1
    const val SECRET = "demo-secret"
    private val dir = File(System.getProperty("standin.dir", "../stubs/server"))
    private var process: Process? = null

    /** Starts the server unless this JVM runs it already (waiting out one a previous JVM left), then resets it. */
    @Synchronized
    fun start() {
        if (!File(dir, "node_modules").isDirectory) {
            ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).inheritIO().start().waitFor()
        }
        repeat(150) {
            if (process?.isAlive != true) {
                process = ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
                    .apply { environment()["PORT"] = "$port" }
                    .redirectOutput(File("target/stand-in.log")).start()
            }
            Thread.sleep(100)
            if (process?.isAlive == true && runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return operator("reset")
        }
        error("the stand-in server did not start; see target/stand-in.log")
    }

    init {
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroyForcibly() })
    }

    fun operator(action: String, body: String = "{}") {
        request("POST", "/__operator/$action", body)
    }

    fun state(): JsonObject = JsonParser.parseString(request("GET", "/__operator/state", null)).asJsonObject

    private fun request(method: String, path: String, body: String?): String {
        val connection = URL("https://$ORGANIZATION.synevik.test:$port$path").openConnection() as HttpsURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
