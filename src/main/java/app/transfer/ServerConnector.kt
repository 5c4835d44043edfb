/*
 * Sends outgoing HTTP requests to a peer server, bound to a Wi-Fi network without VPN when
 * appContext is set. openConnection finds and caches that network and applies default timeouts.
 * probeServer turns the /api/info reply into a status text, and uploadFile streams a file to
 * /upload; both go through openConnection.
 */
package app.transfer

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal object ServerConnector {
    @Volatile var network: Network? = null
    @Volatile var appContext: Context? = null

    /** 探测 /api/info，返回描述对方连接状态的文字 */
    @JvmStatic
    fun probeServer(rootUrl: String, token: String): String {
        return try {
            val conn = openConnection("$rootUrl/api/info?t=$token")
            // These shorter timeouts replace the 6 s and 20 s defaults set in openConnection, so a
            // probe fails fast.
            conn.connectTimeout = 3000
            conn.readTimeout = 4000
            val code = conn.responseCode
            val body = try {
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText().take(120) } ?: ""
            } catch (_: Throwable) { "" }
            when {
                code == HttpURLConnection.HTTP_OK -> "对方在线（HTTP 200）"
                // 401 and 403 mean the peer answered but rejected the token.
                code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN -> "对方在线但令牌不匹配（HTTP $code），请重新扫码"
                else -> "对方端口有响应但拒绝请求（HTTP $code）"
            }
        } catch (e: Throwable) {
            // Any exception, such as a timeout or a refused connection, is reported by its class
            // name plus at most 60 characters of its message.
            val name = e.javaClass.simpleName
            val msg = e.message.orEmpty()
            "无法建立连接（$name${if (msg.isNotBlank()) "：${msg.take(60)}" else ""}）"
        }
    }

    /** 统一的出站 HTTP 连接器：上下文可用时绑定到 Wi-Fi 网络（排除 VPN） */
    @JvmStatic
    fun openConnection(url: String): HttpURLConnection {
        // 首次需要绑定网络时查询一次，之后复用 network 变量
        if (network == null) {
            // While network is null the search repeats on each call; once a Wi-Fi network without
            // VPN is found, it is reused for every later connection.
            val ctx = appContext
            if (ctx != null) {
                try {
                    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    @Suppress("DEPRECATION")
                    for (n in cm.allNetworks) {
                        val caps = cm.getNetworkCapabilities(n) ?: continue
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            network = n
                            break
                        }
                    }
                } catch (_: Throwable) {}
            }
        }
        // With no context or no matching network, the process-default route is used.
        val boundConn = (network?.openConnection(URL(url))

            ?: URL(url).openConnection()) as HttpURLConnection
        boundConn.connectTimeout = 6000
        boundConn.readTimeout = 20000
        boundConn.instanceFollowRedirects = true
        return boundConn
    }

    @JvmStatic
    fun uploadFile(
        rootUrl: String, token: String,
        name: String, fileStream: InputStream,
        fileSize: Long, onProgress: (Long, Long) -> Unit
    ): Boolean {
        return try {
            // URLEncoder applies form encoding, which turns spaces into +, so they are rewritten
            // as %20: "a b.txt" becomes "a%20b.txt".
            val encodedName = URLEncoder.encode(name, "UTF-8").replace("+", "%20")
            val url = "$rootUrl/upload?t=$token&name=$encodedName"
            val conn = openConnection(url)
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            // A known size streams the body in fixed-length mode; otherwise HttpURLConnection's
            // default handling applies.
            if (fileSize > 0) conn.setFixedLengthStreamingMode(fileSize)
            conn.outputStream.use { out ->
                fileStream.use { inp ->
                    val buf = ByteArray(262144)
                    var sent = 0L; var len: Int
                    while (inp.read(buf).also { len = it } >= 0) {
                        out.write(buf, 0, len); sent += len
                        // Reports the running total after each chunk of up to 256 KiB, with
                        // fileSize passed through unchanged.
                        onProgress(sent, fileSize)
                    }
                }
            }
            conn.responseCode == HttpURLConnection.HTTP_OK
        } catch (_: Throwable) {
            // A failure before the copy started leaves fileStream open; it is closed here too.
            runCatching { fileStream.close() }
            false
        }
    }
}
