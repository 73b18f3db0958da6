/*
 * Builds the ViewModel factories for the media list, now-playing and online audio screens, each
 * given the MusicServiceConnection from getBrowser. Every public method first switches to the
 * application context, so the factories and connection are built from it rather than from the
 * caller's context.
 */
package media.factories

import android.app.Application
import android.content.ComponentName
import android.content.Context
import com.example.android.uamp.media.MusicService
import com.example.android.uamp.viewmodels.MediaItemFragmentViewModel
import com.example.android.uamp.viewmodels.NowPlayingFragmentViewModel
import com.example.android.uamp.viewmodels.OnLineAudioViewModel
import media.connection.MusicServiceConnection

object MediaViewModelFactories {


    /**
     * Gets the shared connection through getInstance, aimed at MusicService by component name
     * within this app.
     */
    private fun  getBrowser( context :  Context  ) : MusicServiceConnection {

        return MusicServiceConnection.getInstance( context ,  ComponentName( context ,  MusicService::class.java ) )
    }

    /**
     * 媒体条目列表
     */
    fun createMediaItemFactory(context: Context, mediaId: String): MediaItemFragmentViewModel.Factory {
        val application = context.applicationContext
        return MediaItemFragmentViewModel.Factory(mediaId, getBrowser(application))
    }

    /**
     * 正在播放
     */
    fun createNowPlayingFactory(context: Context): NowPlayingFragmentViewModel.Factory {
        val application = context.applicationContext
        // Needs the application context to be an Application instance, since the cast throws
        // otherwise.
        return NowPlayingFragmentViewModel.Factory( application as Application , getBrowser(application))
    }

    /**
     * 网络音频
     */
    fun createOnLineAudioFactory(context: Context): OnLineAudioViewModel.Factory {
        val application = context.applicationContext
        return OnLineAudioViewModel.Factory( getBrowser(application))
    }
}
