/*
 * Turns list clicks and media ids into commands on a MusicServiceConnection's transport controls.
 * Each click either pauses or resumes the item the service already has loaded, or starts a new
 * one, seeking to a resume position looked up through MediaDataStore and the app database. A path
 * set by the view flows into pathLiveData, and switchMap rebuilds an audio stream that starts
 * playing that path whenever the service reports a playable connection. Fragment changes and
 * clicks on browsable items leave as Event-wrapped LiveData values that the Activity observes.
 */
package com.example.android.uamp.viewmodels

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.example.android.uamp.MediaItemData
import media.connection.MusicServiceConnection
import media.factories.Event
import extensions.parse
import fragments.FragmentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.Logger
import app.media.MediaDataStore
import org.dravenex.szmj.MyApp

/**
 * Created through Factory so it can receive the service connection; every LiveData write here uses
 * .value, so the public methods must be called on the main thread.
 */
class OnLineAudioViewModel(
    private val serviceConnection: MusicServiceConnection
) : ViewModel() {

    private fun playItem(data: MediaItemData){
        // Browsable items are not played here; only their mediaId is posted, and the observer
        // decides what to do with it.
        playEvent.value = Event(data.mediaId)
    }

    // items of "希望之声" always start from the beginning; others resume at the
    // stored position unless they were played to the end
    private fun getSeekToPosition(mPath:String):Long{
        // Any id containing this marker returns 0, so such items never resume.
        if(mPath.contains("希望之声"))
            return 0L

                var seekTo = 0L
                // The mediaId is first mapped to a stored path; a null mapping or a missing
                // database record leaves seekTo at 0.
                val path = MediaDataStore.getPathForMedia(mPath)
                path?.let {
                    MyApp.dbHandler.findPlaybackByUrl(path)?.let {dbPath ->
                        Logger.print("playMedia[$mPath -> $path]: seekTo(${dbPath.position})......")
                        // A position equal to the duration means the item was finished, so it
                        // restarts: position 30000 of duration 180000 gives 30000, but 180000 of
                        // 180000 gives 0.
                        if(dbPath.position != dbPath.duration)
                            seekTo = dbPath.position
                    }
                }
                return seekTo
    }



    // this Path will be set by the changed values in observed liveData
    private val pathLiveData = MutableLiveData<String>()


    // this liveData will trigger a new audio play, if the connection
    // to the MED-Service is just established or the Path is changed
    // while Playing, ...
    private var audioLiveData = pathLiveData.switchMap { path ->
        buildAudioLiveData(this, path)
    }

    // this event carries the mediaId of a clicked browsable item to the Activity.
    private val playEvent: MutableLiveData<Event<String>> = MutableLiveData()

    // indicates the Fragment seen by the Activity should be changed...
    private val fragmentEvent: MutableLiveData<Event<FragmentRequest>> = MutableLiveData()

    fun getFragmentEvent(): LiveData<Event<FragmentRequest>> = fragmentEvent
    fun getPlayEvent(): LiveData<Event<String>> = playEvent
    /**
     * Typed String? because the built stream emits null when the connection is lost or not
     * playable.
     */
    fun getAudioLiveData(): LiveData<String?> = audioLiveData

    /**
     * Called when one of the media item in the list is selected
     */
    fun onItemClicked(clickedItem: MediaItemData) {
        if (clickedItem.isBrowsable)
            playItem(clickedItem)
        else playMediaItem(clickedItem)
    }

    /**
     * isPlaying is the caller's view of whether this item is playing; a buffering or playing
     * loaded item is paused only when it is true, and otherwise the click does nothing.
     */
    fun playMediaItem(mediaItem: MediaItemData, isPlaying: Boolean = false) {

        // Read once before the branches and compared with the clicked mediaId to decide whether
        // the service already holds this item.
        val nowPlaying = serviceConnection.nowPlaying.value

        serviceConnection.transportControls.also { transportControls ->
                        // a) eine Metadate wurde selectiert
                        // b) hierfür wurde bereits eine Startposition ermittelt verwenden
            if( !mediaItem.isBrowsable) {

                Logger.print("点击播放的Item链接="+
                        MediaDataStore.mediaItems.firstOrNull {
                            it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaItem.mediaId
                        }?.let { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).parse() }
                )

            }

                        // Computed up front so both branches use the same resume position.
                        val seekTo = getSeekToPosition(mediaItem.mediaId)

                        val playbackState = serviceConnection.playbackState.value

                        // Only buffering, playing or paused count as a loaded item; a null state
                        // or any other state falls through to playFromMediaId.
                        val isPrepared = playbackState != null &&
                                     ( playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                                        || playbackState.state == PlaybackStateCompat.STATE_PLAYING
                                        || playbackState.state == PlaybackStateCompat.STATE_PAUSED
                                     )

                        if (isPrepared
                            && mediaItem.mediaId ==
                            nowPlaying?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                        ) {
                            serviceConnection.playbackState.value?.also { playbackState ->
                                when {

                                    playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                                            || playbackState.state == PlaybackStateCompat.STATE_PLAYING -> {
                                        if (isPlaying) transportControls.pause()
                                    }

                                    // Parses as (ACTION_PLAY set) or (ACTION_PLAY_PAUSE set and
                                    // paused), because && binds tighter than ||; the seek follows
                                    // play() and runs only for a positive position.
                                    playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L
                                            || playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L
                                            && playbackState.state == PlaybackStateCompat.STATE_PAUSED -> {
                                        transportControls.play()
                                        if (seekTo > 0L) transportControls.seekTo(seekTo)
                                    }

                                    else -> {
                                        Log.w(
                                            "MainActivitytVM",
                                            "Playable item clicked but neither play nor pause are enabled!" +
                                                    " (mediaId=${mediaItem.mediaId})"
                                        )
                                    }
                                }
                            }
                        } else {
                            // A different or unloaded item is started by id and then moved to the
                            // resume point; a seekTo of 0 skips the seek.
                            transportControls.playFromMediaId(mediaItem.mediaId, null)
                            if (seekTo > 0L) transportControls.seekTo(seekTo)
                        }

        }
    }


    /**
     * Same decision tree as playMediaItem but driven by a bare id: a loaded item that is buffering
     * or playing is always paused, and seekTo is issued even when the resume position is 0.
     */
    fun onMediaIdClicked(mediaId: String) {

        val nowPlaying = serviceConnection.nowPlaying.value

        serviceConnection.transportControls.also { transportControls ->
            // a) eine Metadate wurde selectiert
            // b) hierfür wurde bereits eine Startposition ermittelt verwenden
            Logger.print("点击播放的Item链接2[mediaId=$mediaId]="+
                    MediaDataStore.mediaItems.firstOrNull {
                        it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaId
                    }?.let { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).parse() }
            )

            val seekTo = getSeekToPosition(mediaId)

            val playbackState = serviceConnection.playbackState.value

            val isPrepared = playbackState != null &&
                         ( playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                            || playbackState.state == PlaybackStateCompat.STATE_PLAYING
                            || playbackState.state == PlaybackStateCompat.STATE_PAUSED
                         )

            if (isPrepared
                && mediaId ==
                nowPlaying?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            ) {
                serviceConnection.playbackState.value?.also { playbackState ->
                    when {

                        playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                                || playbackState.state == PlaybackStateCompat.STATE_PLAYING->{
                            transportControls.pause()
                        }
                        playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L
                                || playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L
                                && playbackState.state == PlaybackStateCompat.STATE_PAUSED-> {
                            transportControls.play()
                            transportControls.seekTo(seekTo)
                        }
                        else -> {
                            Log.w(
                                "MainActivitytVM",
                                "Playable item clicked but neither play nor pause are enabled!" +
                                        " (mediaId=${mediaId})"
                            )
                        }
                    }
                }
            } else {
                transportControls.playFromMediaId(mediaId, null)
                transportControls.seekTo(seekTo)
            }
        }
    }


    fun setPath(path:String){
        // Skipping an equal value keeps switchMap from building a new source, which would call
        // playPath again for the same path.
        if(pathLiveData.value != path)
            pathLiveData.value = path
    }


    fun showFragment(fragment:Fragment, bAdding:Boolean, tag:String? = null){
        Logger.print("OLA-VM: showFragment")
        // The Activity observes getFragmentEvent() and gets the fragment, the adding flag and the
        // tag together in one request.
        fragmentEvent.value = Event(FragmentRequest(fragment, bAdding, tag))
    }

    fun resumeIfPlaying(){
        // A null or false connection state does nothing.
        if(serviceConnection.isConnected.value == true)
            serviceConnection.resume()
    }

    private fun buildAudioLiveData(vModel:OnLineAudioViewModel, initialPath:String?): LiveData<String?> {

        // Each isConnected emission is re-evaluated. A playable connection launches playPath on
        // the IO dispatcher in viewModelScope, so the job is cancelled with the ViewModel, and
        // emits currentPath as read right after launching, without waiting for playPath. Anything
        // else stops the service and emits null.
        return vModel.serviceConnection.isConnected.map { connected ->
            // check the connection to the service and build the audio live data...
            if(connected && vModel.serviceConnection.isPlayable) {
                // ...when finishing buildAudioLive Data -> start playing
                vModel.viewModelScope.launch(Dispatchers.IO) {
                    vModel.serviceConnection.playPath(initialPath!!)
                }
                vModel.serviceConnection.currentPath
            }
            else{
                // otherwise stop
                vModel.serviceConnection.stop()
                null
            }
        }
    }

    /**
     * Because the ViewModel needs the [MusicServiceConnection],
     * we need to use a factory when we create the ViewModel from the View
     * (in this case, an Activity).
     */
    class Factory(private val serviceConnection: MusicServiceConnection) : ViewModelProvider.NewInstanceFactory() {
        /**
         * create ignores modelClass and always builds OnLineAudioViewModel, so the unchecked cast
         * holds only when that class is requested.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>) = OnLineAudioViewModel(serviceConnection) as T
    }
}
