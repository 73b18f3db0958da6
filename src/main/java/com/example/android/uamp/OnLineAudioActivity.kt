/*
 * Shows the audio lists as stacked MediaItemFragments, swapped through the view model's fragment
 * events, and hides the loading overlay once the view model has a path. refreshChannel asks
 * BridgePathManager for the next media path on a background thread and passes it, Base64-encoded
 * twice, to the view model. Calling it again moves on to the following path.
 */
package com.example.android.uamp

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.common.LinkUtils
import app.download.event.DownloadEvent
import app.media.MediaDataStore
import app.net.BridgePathManager
import app.net.ScanPurpose
import app.util.showToast
import com.example.android.uamp.fragments.MediaItemFragment
import com.example.android.uamp.viewmodels.OnLineAudioViewModel
import media.factories.MediaViewModelFactories
import org.dravenex.szmj.databinding.ActivityAudioBinding
import org.dravenex.szmj.notification.ui.base.BaseActivity
import org.s112.szmj.R

/**
 * Online audio: the audio lists by category, played through MusicService on a channel path.
 */
class OnLineAudioActivity : BaseActivity() {

    private lateinit var binding: ActivityAudioBinding
    private val viewModel by lazy {
        ViewModelProvider(this, MediaViewModelFactories.createOnLineAudioFactory(this)).get(OnLineAudioViewModel::class.java)
    }

    override fun createContentView(): View {
        binding = ActivityAudioBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Without audio lists the screen answers 6 (no data) and closes.
     */
    override fun checkArguments(): Boolean {
        if (!MediaDataStore.hasAnyItems()) {
            setResult(6)
            return false
        }
        return true
    }

    override fun initAfterCreate(savedInstanceState: Bundle?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // When getContentIfNotHandled returns null, the event is skipped and no transaction is
        // made.
        viewModel.getFragmentEvent().observe(this) { event ->
            event.getContentIfNotHandled()?.let { request ->
                val transaction = supportFragmentManager.beginTransaction()
                // Added lists go on the back stack under their tag, so Back returns to the list
                // below; a replace, used for the root, is not stacked.
                if (request.bAdding) {
                    transaction.add(R.id.fragmentContainer, request.fragment, request.tag).addToBackStack(request.tag)
                } else {
                    transaction.replace(R.id.fragmentContainer, request.fragment, request.tag)
                }
                transaction.commit()
            }
        }
        // The event's id opens that list as an added fragment, tagged with the id.
        viewModel.getPlayEvent().observe(this) { event ->
            event.getContentIfNotHandled()?.let { id -> viewModel.showFragment(MediaItemFragment.newInstance(id), true, id) }
        }
        // A null path leaves the loading overlay showing.
        viewModel.getAudioLiveData().observe(this) { path ->
            if (path != null) binding.incLoading.container.visibility = View.GONE
        }
        // Only on a fresh start; after recreation the fragment manager restores the stack itself.
        if (savedInstanceState == null) {
            viewModel.showFragment(MediaItemFragment.newInstance("/"), false)
        }
        // Runs on every creation, recreation included, and moves the manager's media position each
        // time.
        refreshChannel()
    }

    override fun initListeners() {}

    override fun onDownloadUpdate(event: DownloadEvent) {}

    override fun onStorageReady() {}

    override fun onResume() {
        super.onResume()
        viewModel.resumeIfPlaying()
    }

    /**
     * True for the list shown on top.
     */
    fun isCurrentMedia(mediaId: String): Boolean =
        (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MediaItemFragment)?.mediaId == mediaId

    /**
     * Finds a channel off the main thread and plays the lists on it.
     */
    fun refreshChannel() {
        Thread {
            // Blocks while paths are probed. After a previous stop result, this call starts again
            // from the first path.
            val path = BridgePathManager.getInstance().fetchOneFinalPath(ScanPurpose.FOR_MEDIA)
            runOnUiThread {
                if (path == null || path.pathSource == "SRC_STOP") {
                    showToast("未找到适合播放的通道，请过一些时间再尝试。")
                } else {
                    viewModel.setPath(LinkUtils.encodeBase64Twice(path.pathUrl))
                }
            }
        }.start()
    }
}
