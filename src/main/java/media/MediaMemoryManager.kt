/*
 * Passes the system's memory signals to Glide's image cache through one shared instance.
 * getInstance creates it once under a lock and keeps only the application context, so no activity
 * is held by the singleton.
 */
package media

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Frees the memory the media lists' images take when the system runs short.
 */
class MediaMemoryManager private constructor(private val context: Context) {

    fun clearCache() = Glide.get(context).clearMemory()

    fun trimMemory(level: Int) = Glide.get(context).trimMemory(level)

    companion object {
        @Volatile
        private var manager: MediaMemoryManager? = null

        fun getInstance(context: Context): MediaMemoryManager =
            manager ?: synchronized(this) {
                manager ?: MediaMemoryManager(context.applicationContext).also { manager = it }
            }
    }
}
