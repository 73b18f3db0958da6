/*
 * Shows a vertical list of media items and turns taps into playback or download. The list starts
 * as a copy of the media data store's extra items and reaches the adapter once the view exists;
 * the media type comes in through the arguments bundle built by newInstance. Tapping a row opens
 * the player activity with that item's URL and title. Tapping a title registers a permission
 * callback on the hosting activity; when it runs, it builds a download link from the store's
 * playback config and asks the activity to download the file under a name made from the item's
 * titles.
 */
package org.dravenex.szmj.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.LinkUtils
import app.common.Logger
import app.common.ProtocolUtils
import app.media.MediaDataStore
import app.model.MediaListItem
import app.registry.Callback
import app.util.showToast
import org.dravenex.szmj.activity.PlayerZxMediaActivity
import org.dravenex.szmj.activity.ZxyyActivity
import org.dravenex.szmj.adapter.MediaRecyclerAdapter
import org.dravenex.szmj.databinding.ItemRecyclerviewBinding

class TabFragmentForMedia : Fragment() {
    /**
     * Filled once when the fragment is constructed, so items the store adds later do not appear in
     * this instance.
     */
    private val mediaList = mutableListOf<MediaListItem>().apply {
        addAll(MediaDataStore.instance.extraItems)
    }
    private lateinit var binding: ItemRecyclerviewBinding
    private lateinit var adapter: MediaRecyclerAdapter
    private var listener: OnGetArticleListListener? = null
    /**
     * Stays 0 when no argument is given, and is passed unchanged to the player.
     */
    private var mediaType = 0

    private fun initRecyclerView() {
        // The adapter must exist before showMediaList runs at the end of this method, because
        // showMediaList reads the lateinit adapter.
        adapter = MediaRecyclerAdapter(requireContext(), object : MediaRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, bean: MediaListItem) {
                val intent = Intent().apply {
                    setClass(requireActivity(), PlayerZxMediaActivity::class.java)
                    putExtra("MediaPlayType", 0)
                    putExtra("MediaType", mediaType)
                    // The player gets title and subtitle joined by a space, e.g. "Show" and "Ep1"
                    // give "Show Ep1"; an empty subtitle leaves a trailing space.
                    putExtra("MediaTitle", bean.title + " " + bean.subTitle)
                    putExtra("MediaUrl", bean.url)
                }
                startActivity(intent)
            }

            override fun onTitleClick(bean: MediaListItem) {
                // The cast gives null only when the fragment is detached; a host of another
                // activity type throws ClassCastException here.
                val activity = activity as ZxyyActivity?
                if (activity != null) {
                    // onStart runs the download path and onStop reports that storage access is
                    // missing; the activity decides when each one is called.
                    activity.setPermissionListener(object : Callback {
                        override fun onStart() {
                            val pathResult = MediaDataStore.instance.getPlaybackConfig()
                            // A missing config, a null pathUrl and an empty pathUrl all end in the
                            // same error toast.
                            if (pathResult?.pathUrl != null) {
                                if (pathResult.pathUrl.isEmpty()) {
                                    activity.showToast("通道意外出现错误！")
                                } else {
                                    // The config's path URL is Base64-encoded twice before it goes
                                    // into the link, and the item's url becomes the file path.
                                    val downloadLink =
                                        ProtocolUtils.buildDownloadLink(
                                            encodedUrl = LinkUtils.encodeBase64Twice(pathResult.pathUrl),
                                            filePath = bean.url
                                        )
                                    Logger.print("* Zxys download link = $downloadLink")
                                    // The extension starts at the file name's first dot: "a.b/c.mp3"
                                    // gives ".mp3", "x.tar.gz" gives ".tar.gz", and a name with no
                                    // dot gives none.
                                    val ext = bean.url.indexOf(".", bean.url.lastIndexOf("/") + 1)
                                    val oldFileExt = if (ext == -1) "" else bean.url.substring(ext)
                                    // Example: title "Show", subtitle "Ep1" and url "x/a.mp3" give
                                    // "Show_Ep1.mp3"; with an empty subtitle the underscore is
                                    // dropped, giving "Show.mp3".
                                    val fileName =
                                        bean.title + (if (bean.subTitle.isEmpty()) "" else "_" + bean.subTitle) + oldFileExt
                                    // The download runs only if ensureSavePermission invokes this
                                    // lambda.
                                    activity.ensureSavePermission(
                                        { saveFile(activity, downloadLink, fileName) }
                                    )
                                }
                            } else {
                                activity.showToast("通道意外出现错误！")
                            }
                        }

                        private fun saveFile(activity: ZxyyActivity, dstLink: String, fileName: String) {
                            activity.tryToDownload(dstLink, fileName)
                        }

                        override fun onStop() {
                            activity.showToast("没有获取访问存储空间的权限，不能下载文件。")
                        }
                    })
                }
            }
        })
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        recyclerView.itemAnimator = null            //条目更改不显示动画
        recyclerView.adapter = adapter

        // Called here rather than in onCreate, because binding and adapter exist only after the
        // view has been created.
        showMediaList(mediaList)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Fails at attach time with a clearer message when the host context does not implement
            // the interface.
            listener = context as OnGetArticleListListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnGetArticleListListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, mediaType stays 0; getInt also returns 0 when the key is absent.
        arguments?.apply {
            val i = getInt("MediaType")
            mediaType = i
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ItemRecyclerviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
    }

    /**
     * Has no members, so a host only needs to declare it.
     */
    interface OnGetArticleListListener

    /**
     * Replaces the adapter's items and redraws the whole list. It may only be called after
     * onViewCreated, because adapter is lateinit.
     */
    fun showMediaList(lstMedia: MutableList<MediaListItem>) {
        adapter.setItems(lstMedia)
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * The type is kept in arguments so that it survives when the framework re-creates the
         * fragment.
         */
        fun newInstance(i: Int) =
            TabFragmentForMedia().apply {
                arguments = Bundle().apply {
                    putInt("MediaType", i)
                }
            }
    }
}
