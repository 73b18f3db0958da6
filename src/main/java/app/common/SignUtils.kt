/*
 * Builds request-signing values from data about the device. buildSignedParams makes a one-entry
 * map: its key is a decoded constant plus a token derived from the URL's host, and its value is
 * from buildSignature. buildSignature first calls saveDeviceKey, which stores a device key in
 * MediaDataStore.playlistTitle once. It then encrypts a pipe-joined string with the password; the
 * string holds that key, the current Unix seconds and the version name. The device key comes from
 * MD5 hashes of Build field lengths, or from a stored preference that passes a format check. Two
 * small display helpers sit alongside.
 */
package app.common

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import androidx.preference.PreferenceManager
import app.media.MediaDataStore
import app.media.TitleErrorKeywords
import app.common.LinkUtils.decodeBase64Twice
import app.util.safeLength
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import kotlin.text.Charsets.UTF_8
import org.s112.szmj.R
import org.dravenex.szmj.MyApp

object SignUtils {
    @JvmStatic
    fun buildSignedParams(pwd: String, url: String): HashMap<String, String> {
        // The value holds the current time in seconds, so it changes from one call to the next
        // even for the same password and URL.
        return hashMapOf(
                decodeBase64Twice("850ff842157908338901679d4a").plus(getHostToken(url)) to
                        buildSignature(pwd)
        )
    }

    private fun md5DeviceInfo(): String {
        val deviceInfo = getDeviceInfo()
        var result = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            // The length in chars equals the length in bytes here, because getDeviceInfo emits
            // only ASCII digits.
            md.update(deviceInfo.toByteArray(UTF_8), 0, deviceInfo.length)
            val bytes = md.digest()
            val sb = StringBuilder()
            for (rb in bytes) {
                // Masking maps each signed byte to 0..255. Values up to 0xF get a leading "0", so
                // 0x0a becomes "0a" and the result is always 32 hex chars.
                val b = rb.toInt() and 0xff
                if (b <= 0xF) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(b))
            }
            result = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return result
    }

    fun getHostToken(url: String): String {
        val uri = Uri.parse(url)
        val host = when {
            // A URL with no port reports -1, so whether it takes the host-only branch depends on
            // hiddenPorts. The authority branch gives "host:port" when a port is present and the
            // bare host otherwise.
            TitleErrorKeywords.hiddenPorts().contains(uri.port) -> uri.host
            else -> uri.authority  // 包含端口
        }

        val urlToken = "(${decodeBase64Twice("f7dc9611a16696cccbe7ed04700108e563")}|${host}"
        return ProtocolUtils.md5Suffix(urlToken, 8)
    }

    fun buildSignature(pwd: String): String {
        saveDeviceKey()
        // Whole seconds since the epoch.
        val time = (Date().time / 1000).toString()
        val oldVersion = MyApp.instance.getString(R.string.version_name)
        val playName = MediaDataStore.playlistTitle
        return PasswordCipher.encryptRandomized( pwd,
        "${decodeBase64Twice("ce93f1e7955e0c6c9c00ab8de7")}|$playName|$time|szmjapp|$oldVersion"
        )
    }

    fun generateDeviceId(size: Int): String {
        // The result is the 32-char hex MD5 of the device info, followed by the hex MD5 of that
        // string. BigInteger.toString(16) drops leading zeros, so the second part can be shorter
        // than 32 chars and the total can be under 64. The size parameter does not change the
        // output.
        var rtnStr = md5DeviceInfo()
        if (rtnStr.isEmpty()) {
            rtnStr = "1234567890abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz"
        } else  {
            val md5Handler = MessageDigest.getInstance("MD5")
            md5Handler.update(rtnStr.toByteArray(UTF_8))
            val md5B: BigInteger = BigInteger(1, md5Handler.digest())
            rtnStr += md5B.toString(16)
        }
        return rtnStr
    }




    fun getDisplayMetrics(ctx: Context): DisplayMetrics {
        return ctx.resources.displayMetrics
    }


    private fun safeLength(s: String?) = s.safeLength()

    fun getDeviceInfo(): String {
       val sb = StringBuilder()
            // The result is "35" followed by 13 digits, each being a Build field's length mod 10.
            // A 12-char MODEL, for example, adds "2".
            sb.append("35").append(safeLength(Build.BOARD) % 10)
                .append(safeLength(Build.BRAND) % 10)
                .append(
                    if (Build.SUPPORTED_ABIS[0].isNullOrEmpty()) Build.CPU_ABI.length % 10
                    else safeLength(Build.SUPPORTED_ABIS[0]) % 10
                )

                .append(safeLength(Build.DEVICE) % 10)
                .append(safeLength(Build.DISPLAY) % 10)
                .append(safeLength(Build.HOST) % 10)
                .append(safeLength(Build.ID) % 10)
                .append(safeLength(Build.MANUFACTURER) % 10)
                .append(safeLength(Build.MODEL) % 10)
                .append(safeLength(Build.PRODUCT) % 10)
                .append(safeLength(Build.TAGS) % 10)
                .append(safeLength(Build.TYPE) % 10)
                .append(safeLength(Build.USER) % 10)
        return sb.toString()
    }

    @Suppress("CanBeVal")
    fun saveDeviceKey(serial: Int = 0) {
        //找保持唯一的机器码
        val store = MediaDataStore
        // Runs at most until a key is stored. Once playlistTitle is non-blank, every later call
        // returns at once.
        if (!store.playlistTitle.isBlank()) return

        val previous =
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getString("PREF_UUID_FOR_DEVICE_ID", "") as String

        // A stored preference is used only if it is non-empty lowercase alphanumeric text. It is
        // then decoded and must be exactly 64 chars when serial is 0, or 32 otherwise, or a fresh
        // ID is generated instead.
        var devicePart = if (previous.isEmpty() || !previous.matches("[a-z0-9]+".toRegex()))
            generateDeviceId(serial)
        else {
            var decoded = decodeBase64Twice(previous)
            val minLength = if(serial == 0) 64 else 32
            if(decoded.isEmpty() || !decoded.matches("[a-z0-9]{$minLength}".toRegex()))
                decoded = generateDeviceId(serial)
            decoded
        }

        if (devicePart.isBlank()) {
            devicePart = "1234567890abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz"
        }
        // Padding guarantees at least 60 chars, so every index read below, up to 58, is valid. A
        // 32-char decoded value, for example, becomes 104 chars.
        if (devicePart.length < 60) {
            devicePart += "1234567890abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz"
        }

        // Eighteen fixed positions are read in a fixed order. Changing any index or the order
        // changes every key derived from here on.
        val a25 = devicePart[25].toString()
        val a28 = devicePart[28].toString()
        val a55 = devicePart[55].toString()
        val a5 = devicePart[5].toString()
        val a3 = devicePart[3].toString()
        val a52 = devicePart[52].toString()
        val a8 = devicePart[8].toString()
        val a33 = devicePart[33].toString()
        val a47 = devicePart[47].toString()
        val a45 = devicePart[45].toString()
        val a35 = devicePart[35].toString()
        val a39 = devicePart[39].toString()
        val a13 = devicePart[13].toString()
        val a46 = devicePart[46].toString()
        val a15 = devicePart[15].toString()
        val a43 = devicePart[43].toString()
        val a19 = devicePart[19].toString()
        val a58 = devicePart[58].toString()

        var devicePartMid = a25.plus(a28).plus(a55).plus(a5).plus(a3).plus(a52).plus(a8).plus(a33).plus(a47).plus(a45).plus(a35).plus(a39)
                .plus(a13)
                .plus(a46).plus(a15).plus(a43).plus(a19).plus(a58)

        // The constant suffix is part of the hashed input, so changing it changes the stored key.
        devicePartMid = "${devicePartMid}ue54trettre5465637884tfeds"

        // The stored value is a 32-char hex MD5, which buildSignature later embeds in the text it
        // encrypts.
        store.playlistTitle =
                EncryptUtils.md5String(devicePartMid)
    }


    fun isLargeScreen(ctx: Context): Boolean {
        val screenLayout: Int = ctx.resources.configuration.screenLayout
        // Infix "and" binds tighter than ">=", so the size bits are masked before the comparison.
        // Both large and xlarge screens return true.
        if (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true
        }
        return false
    }


}
