/*
 * StandIn is created once per run. Its temp folder, its server and every file written there
 * outlast each test, so tests rewrite the files they rely on in setUp. use points the app's
 * preferences at paths.json and szzd.json, while channelOpen and write change what the server
 * answers.
 */
package testing

import android.content.Context
import androidx.preference.PreferenceManager
import app.net.Protocol
import java.io.File
import java.nio.file.Files
import org.s112.szmj.R
import standin.StandInServer

/**
 * One stand-in server for the whole test run, on a free port, with two channels p1 and p2 in its
 * path list. A channel is open while its folder answers the check with the right hash.
 */
object StandIn {
    val root: File = Files.createTempDirectory("standin").toFile()
    private val server = StandInServer(root, 0)

    init {
        val now = System.currentTimeMillis() / 1000
        // paths.json lists the two channel URLs, channel(1) being server.url("p1"), and leaves the
        // other lists empty. Its version time is the run's start in seconds.
        write(
            "paths.json",
            """{"version":{"time":"$now"},"domain":{"value":["${channel(1)}","${channel(2)}"]},""" +
                """"longacting":{"value":[]},"fo04url":{"value":[]},"ogColl":{"value":[]},""" +
                """"shorturl":{"value":[]},"ogateurl":{"value":[]}}"""
        )
    }

    fun url(path: String): String = server.url(path)

    fun channel(n: Int): String = server.url("p$n")

    /**
     * Points the app's settings at this server.
     */
    fun use(context: Context) {
        // commit writes at once, so the settings hold before the next activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.pref_key_path_source_url), url("paths.json"))
            .putString(context.getString(R.string.pref_key_szzd_data_url), url("szzd.json"))
            .commit()
    }

    /**
     * Opens or closes channel n; a closed channel answers with the hash of another check method.
     */
    fun channelOpen(n: Int, open: Boolean) {
        val hash = if (open) Protocol.HTTP.getHash() else Protocol.HTTPS.getHash()
        write("p$n/index.html", """{"hash": "$hash"}""")
    }

    fun write(path: String, text: String): File = write(path, text.toByteArray())

    fun write(path: String, bytes: ByteArray): File =
        File(root, path).apply {
            parentFile!!.mkdirs()
            writeBytes(bytes)
        }
}
