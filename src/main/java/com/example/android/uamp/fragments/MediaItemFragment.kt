/*
 * Shows the media list for one id taken from the fragment arguments, with a now-playing bar
 * beneath it. Clicking a list item passes it to the activity-scoped view model and loads or
 * creates a Playback record for the item's stored file, so the bar shows the saved progress.
 * LiveData from the now-playing view model updates the bar, and duration and position changes are
 * written back to that record unless the id or url contains the fixed marker string. A local
 * broadcast receiver, registered in onViewCreated and unregistered in onDestroyView, sets the
 * shared duration that converts seek-bar percent to milliseconds and back.
 */
package com.example.android.uamp.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.common.Logger
import app.media.MediaDataStore
import app.model.Playback
import app.store.PlaybackAudioData
import app.file.FileCleaner
import com.example.android.uamp.MediaItemAdapter
import com.example.android.uamp.MediaItemData
import com.example.android.uamp.OnLineAudioActivity
import com.example.android.uamp.viewmodels.MediaItemFragmentViewModel
import com.example.android.uamp.viewmodels.NowPlayingFragmentViewModel
import com.example.android.uamp.viewmodels.OnLineAudioViewModel
import java.io.File
import media.factories.MediaViewModelFactories
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.databinding.FragmentMediaitemListBinding
import org.dravenex.szmj.notification.ui.base.BaseActivity

/**
 * A Fragment that displays a list of items as specified by [mediaId].
 */
class MediaItemFragment : Fragment() {

    /**
     * 获取新MediaItemFragment实例
     */
    companion object {
        private const val ARG_MEDIA_ID = "com.example.android.uamp.fragments.MediaItemFragment.MEDIA_ID"
        /**
         * The id goes into arguments because onViewCreated reads it from there; a fragment built
         * without this factory has no id and skips all list and player setup.
         */
        fun newInstance(mediaId: String): MediaItemFragment {
            return MediaItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MEDIA_ID, mediaId)
                }
            }
        }
    }

    private lateinit var binding: FragmentMediaitemListBinding
    /**
     * Assigned only in onViewCreated, so code that may run earlier, such as the menu callbacks,
     * must check isInitialized before reading it.
     */
    lateinit var mediaId: String

    /** 章节条目点击响应 */
    private val adapter = MediaItemAdapter(object : MediaItemAdapter.ClickListener {
        // Header rows hide the now-playing bar and other rows show it; the click then reaches the
        // shared view model whether or not a record can be loaded.
        override fun onItemClicked(data: MediaItemData) {
            binding.nowPlaying.container.isVisible = !data.isHeader

            onLineAudioViewModel.onItemClicked(data)
            // The record of an item played before is not this item's.
            playback = null
            // Items whose url contains the marker string keep playback null, so the metadata and
            // position observers save nothing for them.
            if(data.url.contains("希望之声")) return
            // A null path means no stored file is known, so no record is looked up or created and
            // playback stays null.
            val filePath = MediaDataStore.getPathForMedia(data.url)
            if(filePath != null) {
                Logger.print("当前播放的链接为：${data.url}, $filePath")
                playback = MyApp.dbHandler.findPlaybackByUrl(filePath)
                if(playback == null) {
                    playback = Playback(title = data.title, subtitle = data.artist, url = filePath)
                    // insert returns -1 on error and -2 when the record already exists. Any other
                    // value is taken as the new row id and stored on playback, so later position
                    // and duration updates target that row.
                    val id: Long = MyApp.dbHandler.insert(PlaybackAudioData(playback!!))
                    if(id == -1L) {
                        Logger.print("保存Playback出错")
                        Toast.makeText(MyApp.appContext, "保存播放信息出错", Toast.LENGTH_SHORT).show()
                    } else if(id == -2L){
                        Logger.print("已经保存过Playback了")
                    } else {
                        playback?.id = id.toInt()
                    }
                } else {
                    // Restoring duration from the saved record lets toProgress work before new
                    // metadata arrives; a record with duration 200000 and position 50000 sets the
                    // seek bar to 25.
                    duration = playback?.duration ?: 0L
                    val position = playback?.position ?: 0L
                    activity?.let {
                        binding.nowPlaying.positionText.text = NowPlayingFragmentViewModel.Metadata.formatTime(it,  position)
                    }
                    binding.nowPlaying.seekBar.progress = position.toProgress()
                }
            }
        }

        // The saved file name is the title plus the extension of the file named by the url, for
        // example "Intro" and a url ending in ".mp3" give "Intro.mp3".
        private fun download(activity: OnLineAudioActivity, pathToDownload: String, title: String) {
            activity.tryToDownload(pathToDownload, title + "." + FileCleaner.extensionOf(File(pathToDownload)))
        }
        // The download starts only if checkPermissionThen runs the callback; nothing happens when
        // the host activity is gone.
        override fun onMediaUriClicked(url: String, fileNameSaved: String) {
            (activity as OnLineAudioActivity?)?.run {
                checkPermissionThen { download(this, url, fileNameSaved) }
            }
        }
    })

    /**
     * The record for the last clicked item; it stays null after a marker item, a missing path, or
     * before any click, and every save checks it first.
     */
    private var playback: Playback? = null

    /**
     * Set from the broadcast's media id extra, or empty when the extra is missing.
     */
    private var currentMediaId: String = ""
    /**
     * -1 marks an unknown length; any value of zero or less makes both conversions below return 0.
     */
    private var duration: Long = -1
    /**
     * Multiplying before dividing keeps precision: duration 240000 and percent 25 give
     * 240000*25/100 = 60000 ms.
     */
    private fun percentToPosition(percent: Int): Long {
        if(duration <= 0) return 0
        return duration * percent/100
    }
    /**
     * The inverse of percentToPosition: position 60000 of duration 240000 gives 100*60000/240000 =
     * 25.
     */
    private fun Long.toProgress() = if(duration <= 0) 0 else (100 * this/duration).toInt()
    /**
     * Scoped to the activity, so it is shared with the host activity and other fragments, unlike
     * the two fragment-scoped models below.
     */
    private val onLineAudioViewModel by activityViewModels<OnLineAudioViewModel> {
        MediaViewModelFactories.createOnLineAudioFactory(requireContext()) }
    /**
     * The factory reads mediaId, so this model must not be touched before onViewCreated assigns
     * it.
     */
    private val mediaItemViewModel by viewModels<MediaItemFragmentViewModel> {
        MediaViewModelFactories.createMediaItemFactory(requireContext(), mediaId)
    }
    private val nowPlayingViewModel by viewModels<NowPlayingFragmentViewModel> {
        MediaViewModelFactories.createNowPlayingFactory(requireContext())
    }

    // Broadcast receiver of Playback information obtained by audio service class
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A broadcast without a duration extra sets duration to 0, which disables percent
        // conversion until the metadata observer sets it again.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.action
            if (intent != null && action == "Service_Broadcast_Action") {
                currentMediaId = intent.getStringExtra("Media_Id") ?: ""
                duration = intent.getLongExtra("Media_Duration", 0L)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_media_fragment, menu)
        // The switch-path item appears only once mediaId is set and the host activity reports it
        // as current; the cast assumes the host is an OnLineAudioActivity.
        menu.findItem(R.id.action_switch_path).isVisible = activity?.let {
            ::mediaId.isInitialized && (it as OnLineAudioActivity).isCurrentMedia(mediaId)
        } ?: false
        super.onCreateOptionsMenu(menu, inflater)
    }

    /** 菜单：[切换频道] */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_switch_path -> {
                (activity as? OnLineAudioActivity)?.refreshChannel()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Repeating the check each time the menu is prepared keeps the item's visibility current
        // if the activity's current media changes after the menu was first built.
        menu.findItem(R.id.action_switch_path).isVisible = activity?.let {
            ::mediaId.isInitialized && (it as OnLineAudioActivity).isCurrentMedia(mediaId)
        } ?: false
        super.onPrepareOptionsMenu(menu)
    }


    /** 创建节目列表的 UI *///Create the user interface for the chapter list
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.print("MIF: onCreateView")
        // Everything that touches binding, including the adapter's click listener and all
        // observers, depends on this assignment having happened.
        binding = FragmentMediaitemListBinding.inflate(inflater, container, false)

        // 加载画面的提示文字
        binding.loadingState.messageText.text = "正在加載語音列表..."

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.print("MIF: onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity the view is left with its loading text and no observers.
        val context = activity ?: return

        arguments?.getString(ARG_MEDIA_ID)?.let { id ->
            mediaId = id
            // Registration here is paired with unregistration in onDestroyView, so the receiver
            // lives as long as the view.
            setReceiverRegistered(true)

            observeMediaItems(context)

            // Control the playback of the bar observation list at the bottom of the screen
            bindPlayerControls(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setReceiverRegistered(false)
    }

    /** Observe the items of the audio list
     * */

    private fun observeMediaItems(context: Context) {
        // A null list leaves the loading view as it is, an empty list shows the empty view with a
        // message, and a non-empty list hides it and goes to the adapter.
        mediaItemViewModel.mediaItems.observe(
            viewLifecycleOwner,
            { listData ->
                Logger.print("MIF: initMediaItem 獲得了節目 = ${!listData.isNullOrEmpty()}")

                if (listData == null) return@observe

                //页面显示的逻辑：有数据，隐藏加载画面，显示数据；无数据，显示空白画面
                if (listData.isEmpty()) {
                    binding.loadingState.emptyView.visibility = View.VISIBLE
                    binding.loadingState.progressBar.visibility = View.GONE
                    binding.loadingState.messageText.text = "未获得节目清单"
                } else {
                    binding.loadingState.emptyView.visibility = View.GONE
                    //显示数据
                    adapter.submitList(listData)
                }
            }
        )
        // The adapter is attached only once; later lists reach it through submitList.
        binding.list.adapter = adapter
    }

    private fun bindPlayerControls(context: Context) {

        // ViewModel 观察需要作 UI 变化的 LiveData 数据, 诠释于其下
        nowPlayingViewModel.metadata.observe(
            viewLifecycleOwner,
            { mediaMetadata ->
                updateMetadataViews(mediaMetadata)
                Logger.print("mediaMetadata.observe: title = ${mediaMetadata.title}, duration = ${mediaMetadata.duration}")
                // Don't save broadcast playback information
                if(mediaId.contains("希望之声")) return@observe

                // The metadata's duration updates both the fragment's conversion value and the
                // record before it is saved, so the record stores the length reported by the
                // player.
                playback?.apply {
                    Logger.print("mediaMetadata.observe: 保存playback的 duration = ${mediaMetadata.duration}")
                    this@MediaItemFragment.duration = mediaMetadata.duration
                    this.duration = this@MediaItemFragment.duration
                    MyApp.dbHandler.updatePlayback(this)
                }
                Logger.print("mediaMetadata.observe: playback =${playback} ")
            })
        nowPlayingViewModel.playPauseIcon.observe(
            viewLifecycleOwner,
            { setPlayPauseIcon(it) })
        nowPlayingViewModel.position.observe(
            viewLifecycleOwner,
            { updatePosition(context, it) }
        )

        // Play/pause sends the mediaId of the current metadata to the shared view model and does
        // nothing before any metadata has arrived.
        binding.nowPlaying.playPauseButton.setOnClickListener { onPlayClicked(it) }
        binding.nowPlaying.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Seeking happens only when the user releases the thumb, turning the percent into
            // milliseconds, for example 50 of duration 180000 gives 90000.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // No seeking for broadcast items
                if(mediaId.contains("希望之声")) return

                seekBar?.apply {
                    val newPosition = percentToPosition(progress)
                    nowPlayingViewModel.seekTo(newPosition)
                }
            }

        })
        // Both time texts start at a formatted zero until metadata and position updates replace
        // them.
        binding.nowPlaying.durationText.text = NowPlayingFragmentViewModel.Metadata.formatTime(context, 0)
        binding.nowPlaying.positionText.text = NowPlayingFragmentViewModel.Metadata.formatTime(context, 0)
    }

    private fun setReceiverRegistered(add: Boolean) {
        if(add) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("Service_Broadcast_Action")
            LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(broadcastReceiver, intentFilter)
        } else {
            // Unregistering stops broadcasts from reaching a fragment whose view is destroyed.
            LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(broadcastReceiver)
        }
    }
    /**
     * Internal function that updates the UI elements that show the current metadata.
     */
    private fun updateMetadataViews(metadata: NowPlayingFragmentViewModel.Metadata) {
        binding.nowPlaying.titleText.text = metadata.title
        binding.nowPlaying.artistText.text = metadata.artist
        // When the fragment is detached, title and artist still update but the duration text keeps
        // its old value.
        activity?.let {
            binding.nowPlaying.durationText.text = NowPlayingFragmentViewModel.Metadata.formatTime(
                it,metadata.duration)
        }

    }

    /**
     * Sets the image of the play/pause button.
     */
    private fun setPlayPauseIcon(resId: Int) {
        binding.nowPlaying.playPauseButton.setImageResource(resId)
    }

    /**
     * Internal function that updates the UI item that shows the current position.
     */
    private fun updatePosition(context: Context, position: Long) {
        binding.nowPlaying.positionText.text =
            NowPlayingFragmentViewModel.Metadata.formatTime(context, position)
        // Setting progress from code also calls onProgressChanged, whose body is empty, so this
        // does not trigger a seek.
        binding.nowPlaying.seekBar.progress = position.toProgress()
        // Don't save broadcast playback information
        if(mediaId.contains("希望之声")) return
        // Each position update is saved under the record id, which comes from the found record or
        // from the insert result set in the click handler.
        playback?.apply { MyApp.dbHandler.updatePosition(id, position) }
    }

    /**
     * Internal function that intercepts clicks on the play/pause buttons in the UI.
     */
    private fun onPlayClicked(view: View) {
        // This reads the latest value only and does not wait for metadata to arrive.
        nowPlayingViewModel.metadata.value?.let {
            onLineAudioViewModel.onMediaIdClicked(it.mediaId)
        }
    }

}
