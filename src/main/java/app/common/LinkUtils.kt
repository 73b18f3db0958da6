/*
 * Groups stateless helpers for building request URLs, encoding and decoding keyed Base64 text,
 * checking cached path data, picking random samples and names, copying streams and sharing
 * content. All keyed decoding and encoding runs through decodeBase64Twice and encodeBase64Twice,
 * which read a key from the first pixel of a bundled bitmap, so those calls need the application
 * context. resolveUrl, resolveEncodedUrl and extractPageId build on that decoding. parsePathData
 * combines fromJson with hasValidDomains and an age check. sampleItems rests on
 * randomSplitIndices, which pauses through sleepQuietly between picks.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.core.content.FileProvider
import app.media.MediaDataStore
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import kotlin.random.Random
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.bean.main.PathData

object LinkUtils {
  private val TAG = "XUtils"
  private val archives = listOf(".zip", ".rar", ".gzip")
  private val documents = listOf(
    ".txt", ".doc", ".docx", ".xls",
    ".xlsx", ".ppt", ".pptx", ".pdf"
  )
  private val audios = listOf(".mp3", ".wma", ".ra", ".wav")
  private val videos = listOf(
    ".mp4", ".wmv", ".rm", ".swf",
    ".flv", ".mp4", ".m3u8"
  )
  private val audioStreams = listOf(".mp3", ".mpeg", ".mpg", ".m3u8")
  private val videoStreams = listOf(".mp4", ".mpeg", ".mpg", ".m3u8")
  private val others = listOf(".exe", ".bat", ".apk")
  private val images = listOf(".png", ".jpg", ".bmp", ".gif")
  /**
   * These getters return the same private lists as the get*Extensions methods below; the stream
   * lists differ from these by adding .mpeg and .mpg.
   */
  val supportedImageFormats get() = images
  val supportedVideoFormats get() = videos
  val supportedMusicFormats get() = audios
  fun resolveUrl(
    dePath: String,
    enHead: String = MediaDataStore.instance.dataHash
  ): String {
    var enPath = dePath
    if (!enPath.startsWith("http")) {
      if (enPath.startsWith(
          decodeBase64Twice("0d0a999c9cda6449a08868e09357f9c1809fa4e6ef50c4a73e8a49785f03088baf"),
          true
        )
      ) {
        enPath = "https://$enPath"
      } else {
        val head = enHead.ifEmpty { MediaDataStore.instance.dataHash }
        enPath = "${decodeBase64Twice(head)}$enPath"
      }
    }

    return enPath
  }

  /**
   * The path is decoded before resolving, so enPath must come from encodeBase64Twice or a matching
   * encoder.
   */
  fun resolveEncodedUrl(enPath: String, enHead: String): String {
    return resolveUrl(decodeBase64Twice(enPath), enHead)
  }

  /**
   * Returns null for unparsable JSON, for data failing hasValidDomains, or for data older than six
   * hours. version.time is taken as seconds and compared in milliseconds: data 7 hours old gives
   * 25,200,000 ms, above the 21,600,000 limit. A missing time counts as 0, so such data always
   * expires.
   */
  fun parsePathData(result: String): PathData? {
    var pathData: PathData? = null
    try {
      pathData = fromJson(result, PathData::class.java) ?: return null
      if (hasValidDomains(pathData)) {
        val time = pathData.version?.time?.toLong() ?: 0L
        val t = Date().time
        //数据超过6小时即视为过期
        if (t - time * 1000 > 60 * 60 * 6 * 1000) {
          pathData = null
        }
      } else {
        pathData = null
      }
    } catch (e: Exception) {
      pathData = null
    }
    return pathData
  }

  /**
   * Copies 1024-byte chunks until read returns -1; neither stream is flushed or closed here, so
   * the caller owns both.
   */
  @Throws(IOException::class)
  fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
    val bytes = ByteArray(1024)
    var len: Int
    while (inputStream.read(bytes, 0, bytes.size).also { len = it } != -1) {
      outputStream.write(bytes, 0, len)
    }
  }

  /**
   * Decodes Base64 twice without the bitmap key, then strips whitespace; bad Base64 throws
   * IllegalArgumentException.
   */
  fun decodeBase64Text(data: String): String {
    val regEx = "\\s*|\t|\r|\n".toRegex()
    val s1 = String(Base64.decode(data, Base64.DEFAULT))
    val afterDecode = String(Base64.decode(s1, Base64.DEFAULT))
    return regEx.replace(afterDecode, "")
  }

  //先用图片像素密钥解密，再做两次Base64解码
  @JvmStatic
  fun decodeBase64Twice(data: String): String {
    // Empty input returns before the bitmap key is read.
    if (data.isEmpty()) {
      return ""
    }
    // Reverses encodeBase64Twice: PasswordCipher.decrypt with the pixel key, then two Base64
    // decodes. Invalid Base64 throws IllegalArgumentException, which decode turns into empty text.
    val decrypted = String(
      Base64.decode(PasswordCipher.decrypt(bitmapPixelKey(), data), Base64.DEFAULT)
    )
    return String(Base64.decode(decrypted, Base64.DEFAULT))
  }

  /**
   * decodeBase64Twice, or "" for text that does not decode under the key.
   */
  fun decode(data: String): String =
    try {
      decodeBase64Twice(data)
    } catch (e: IllegalArgumentException) {
      ""
    }

  /**
   * The text before the first "?", e.g. "http://a/b" for "http://a/b?c".
   */
  fun stripQuery(url: String): String = url.substringBefore('?')

  /**
   * The part of url below the channel's base, e.g. "a/b.html" for "<base>/a/b.html".
   */
  fun extractPageId(channelPath: String, url: String): String =
    url.removePrefix(resolveUrl(channelPath)).removePrefix("/")

  /**
   * Mirrors decodeBase64Twice in reverse order: two Base64 encodes, then PasswordCipher.encrypt
   * with the pixel key. Base64.DEFAULT wraps long output with line breaks, which the decoder
   * accepts.
   */
  fun encodeBase64Twice(data: String): String {
    if (data.isEmpty()) {
      return ""
    }
    val encodedString = String(
      Base64.encode(
        Base64.encode(data.toByteArray(), Base64.DEFAULT),
        Base64.DEFAULT
      )
    )
    return PasswordCipher.encrypt(bitmapPixelKey(), encodedString)
  }

  /**
   * Parse errors are printed and give null instead of propagating; Gson also returns null for null
   * or empty data.
   */
  fun <T> fromJson(data: String?, c: Class<T>?): T? {
    try {
      return Gson().fromJson(data, c)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  /**
   * Null or empty text gives ""; otherwise the prefix is 3 to 5 characters long.
   */
  fun prependRandomPrefix(text: String?): String {
    if (text.isNullOrEmpty()) {
      return ""
    }
    return "${randomNameAtLeast()}$text"
  }

  /**
   * A size or count of zero gives no indices, and a count above the size gives every index in
   * order. Otherwise the result holds count indices, one per equal slice, ascending unless shuffle
   * is set.
   */
  fun randomSplitIndices(
    list: Int,
    count: Int,
    shuffle: Boolean = false
  ): List<Int> {
    if (list == 0 || count == 0) {
      return emptyList()
    }
    if (list < count) {
      return (0 until list).toList()
    }
    // With list=10 and count=3, split=3 and parts=3. This picks one index from [0,3), one from
    // [3,6) and the last from [6,10).
    val split = list / count
    if (split == 0) {
      return emptyList()
    }

    val parts = count

    val indices = arrayListOf<Int>()
    for (i in 0 until parts) {
      // Each pick waits up to 99 ms on the calling thread, so count 10 can block for nearly a
      // second.
      sleepQuietly(Random.nextInt(100).toLong())
      indices.add(
        if (i == parts - 1)
          (i * split + Random.nextInt(list - i * split))
        else (i * split + Random.nextInt(split))
      )
    }

    if (shuffle) {
      indices.shuffle()
    }
    return indices
  }

  /**
   * Adds 0, 1 or 2 to length, so the default gives 3, 4 or 5 characters.
   */
  fun randomNameAtLeast(length: Int = 3): String {
    return randomNameOfLength(length + Random.nextInt(3))
  }

  /**
   * The first character is always a lowercase letter; each of the other length-1 characters is a
   * digit or a letter with even odds. A length below 2 gives one letter.
   */
  fun randomNameOfLength(length: Int = 3): String {
    return StringBuilder().apply {
      append((Random.nextInt(26) + 'a'.code).toChar())
      repeat((1..< length).count()) {
        if (Random.nextInt(2) == 0) {
          append((Random.nextInt(10) + '0'.code).toChar())
        } else {
          append((Random.nextInt(26) + 'a'.code).toChar())
        }
      }
    }.toString()
  }

  /**
   * Decodes the icon on every call and uses its top-left ARGB pixel as a decimal Int string. If
   * decoding fails, UnsupportedOperationException is thrown, which decode does not catch.
   */
  fun bitmapPixelKey(): String {
    return BitmapFactory.decodeResource(
      MyApp.appContext.resources,
      ImageUtil.getMoreIconRes()
    )?.getPixel(0, 0)?.toString()
      ?: throw UnsupportedOperationException("Report: GDP ERROR!")
  }

  /**
   * Keeps list order. A list shorter than count comes back whole, and an empty list or a count of
   * zero gives an empty list.
   */
  fun <T> sampleItems(list: List<T>, count: Int): List<T> {
    val indices = randomSplitIndices(list.size, count)
    return list.filterIndexed { index, _ -> indices.contains(index) }
  }

  fun getAudioExtensions(): List<String> {
    return audios
  }

  /**
   * Logs the interruption and sets the interrupt flag again, so later sleeps on this thread throw
   * at once and are swallowed too.
   */
  fun sleepQuietly(millis: Long) {
    try {
      Thread.sleep(millis)
    } catch (e: InterruptedException) {
      Logger.errorThrowable(TAG, e)
      Thread.currentThread().interrupt()
    }
  }

  fun getImageExtensions(): List<String> {
    return images
  }

  fun getVideoExtensions(): List<String> {
    return videos
  }

  fun getAudioStreamExtensions(): List<String> {
    return audioStreams
  }

  fun getVideoStreamExtensions(): List<String> {
    return videoStreams
  }

  /**
   * True only when all six lists exist and at least one has an entry; one missing list fails the
   * check even if the others are full.
   */
  fun hasValidDomains(path: PathData?): Boolean {
    return (null != path
        && null != path.domain?.value
        && null != path.longacting
        && null != path.longacting.value
        && null != path.fo04url
        && null != path.fo04url.value
        && null != path.ogColl
        && null != path.ogColl.value
        && null != path.shorturl
        && null != path.shorturl.value
        && null != path.ogateurl
        && null != path.ogateurl.value
        && (path.domain.value.size
      + path.longacting.value.size
      + path.fo04url.value.size
      + path.ogColl.value.size
      + path.shorturl.value.size
      + path.ogateurl.value.size) > 0)
  }

  fun isPortrait(context: Context): Boolean {
    return context.resources.configuration.orientation ==
        Configuration.ORIENTATION_PORTRAIT
  }

  /**
   * Sends text with a subject. When imgPath names an existing regular file, the type becomes
   * image/png and a content URI from the "<package>.fileProvider" authority is attached with read
   * permission. A path that does not exist falls back to text only.
   */
  fun shareContent(
    context: Context,
    activityTitle: String,
    msgTitle: String,
    msgText: String,
    imgPath: String?
  ) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    if (!imgPath.isNullOrEmpty()) {
      //分享图片
      val file = File(imgPath)
      if (file.exists() && file.isFile) {
        intent.type = "image/png"
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
    }
    intent.apply {
      putExtra(Intent.EXTRA_SUBJECT, msgTitle)
      putExtra(Intent.EXTRA_TEXT, msgText)
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(Intent.createChooser(intent, activityTitle))
  }
}
