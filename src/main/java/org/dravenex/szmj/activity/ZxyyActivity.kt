/*
 * Media screen that fills R.id.content with a TabFragmentForMedia and shows a loading overlay
 * taken from its view binding. It plugs into BaseActivity through createContentView,
 * checkArguments and initAfterCreate. Because binding is assigned in createContentView,
 * setLoadingState and anything else reading binding must run after it. The activity also answers
 * system memory callbacks by clearing or trimming the MediaMemoryManager cache.
 */
package org.dravenex.szmj.activity

import android.content.ComponentCallbacks2
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.download.event.DownloadEvent
import app.media.MediaDataStore
import media.MediaMemoryManager
import org.s112.szmj.R
import org.dravenex.szmj.databinding.ActivityZxyyBinding
import org.dravenex.szmj.fragment.TabFragmentForMedia
import org.dravenex.szmj.notification.ui.base.BaseActivity
import app.util.ToastUtil

class ZxyyActivity : BaseActivity(),TabFragmentForMedia.OnGetArticleListListener {


    private val TAG = "ZxyyActivity"

     private lateinit var tffmVideo :TabFragmentForMedia

    private lateinit var binding: ActivityZxyyBinding



    /**
     * 设置加载状态，对应界面中部正在加载的圆圈和提示信息
     */
    private fun setLoadingState(showState: Int, msg: String) {
        // Posts the change to the UI thread, so it can be called from any thread.
        runOnUiThread { updateLoadingState(this, showState, msg) }
    }

    companion object {
        private fun updateLoadingState(activity: ZxyyActivity, showState: Int, msg: String) {
            val b =  activity.binding
            val loadingStateLayout = b.loadingState
            // 0 shows the overlay with msg, 1 hides it and clears the text; any other value leaves
            // the overlay unchanged.
            when (showState) {
                0 -> {
                    // 加载中，显示加载动画
                    loadingStateLayout.container.visibility = View.VISIBLE
                    loadingStateLayout.message.text = msg // 显示提示信息
                }
                1 -> {
                    // 隐藏加载动画
                    loadingStateLayout.container.visibility = View.GONE
                    loadingStateLayout.message.text = ""
                }
            }
        }
    }


    /**
     * 系统回收内存的回调
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            // 界面不可见时清理缓存
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> MediaMemoryManager.getInstance(this).clearCache()
        }
        // Runs for every level, so on TRIM_MEMORY_UI_HIDDEN the cache is cleared first and
        // trimMemory still receives the level afterwards.
        MediaMemoryManager.getInstance(this).trimMemory(level)
    }

    override fun onDownloadUpdate(event: DownloadEvent) {

    }

    override fun onStorageReady() {

    }

    override fun initAfterCreate(savedInstanceState: Bundle?) {

        window.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
        // 是否显示应用程序左上角的图标(这里是返回按钮)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            // 状态恢复时不再重新添加Fragment
            return
        }

        // Starts with the overlay hidden before the fragment is attached.
        setLoadingState(1,"")

        tffmVideo = TabFragmentForMedia.newInstance(0)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, tffmVideo)
            .commit()


    }

    override fun initListeners() {

    }

    override fun checkArguments(): Boolean {
        // Without extra items in MediaDataStore, the screen sets result code 0x06 and returns
        // false to BaseActivity.
        if (!MediaDataStore.hasExtraItems()) {
            setResult(0x06)
            return false
        }
        return true
    }


    override fun createContentView(): View {
        // Must be assigned here, before any call to setLoadingState, because that method reads
        // this lateinit field.
        binding = ActivityZxyyBinding.inflate(layoutInflater)
        return  binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // 顶部工具栏的显示图标（位于工具栏的最左边，是一个向左的箭头）被点击将执行返回操作
            ToastUtil.showToast(this, "正在退出...", longDuration = false)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 系统内存不足回调，清理缓存
     */
    override fun onLowMemory() {
        super.onLowMemory()
        MediaMemoryManager.getInstance(this).clearCache()
    }


}
