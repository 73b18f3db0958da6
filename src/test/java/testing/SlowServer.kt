/*
 * A daemon thread accepts connections and serves each one on a daemon thread of its own. All
 * connections share the latch gate, which release opens once, so after release every request is
 * answered without waiting.
 */
package testing

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Serves one file on loopback and holds a whole-file download after its first half until
 * release(), so a test can act while the download runs. A ranged request gets the rest at once.
 */
class SlowServer(private val bytes: ByteArray) {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val gate = CountDownLatch(1)
    val url = "http://127.0.0.1:${socket.localPort}/slow.bin"

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                // A failing accept, as on a closed socket, ends the loop.
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    private fun serve(client: java.net.Socket) {
        val reader = client.getInputStream().bufferedReader()
        val headers = generateSequence { reader.readLine() }.takeWhile { it.isNotEmpty() }.toList()
        // For a 64 000-byte file, "Range: bytes=32000-" gives from 32000, which means status 206,
        // Content-Length 32000 and bytes 32000 to 63999.
        val from = headers.firstOrNull { it.startsWith("Range:", true) }
            ?.substringAfter("bytes=")?.substringBefore("-")?.toInt() ?: 0
        val out = client.getOutputStream()
        val status = if (from > 0) "206 Partial Content" else "200 OK"
        out.write("HTTP/1.1 $status\r\nContent-Length: ${bytes.size - from}\r\nConnection: close\r\n\r\n".toByteArray())
        if (from > 0) {
            out.write(bytes, from, bytes.size - from)
        } else {
            out.write(bytes, 0, bytes.size / 2)
            out.flush()
            // Waits at most 20 s, then sends the rest even if release was never called.
            gate.await(20, TimeUnit.SECONDS)
            out.write(bytes, bytes.size / 2, bytes.size - bytes.size / 2)
        }
        out.flush()
    }

    fun release() = gate.countDown()
}
