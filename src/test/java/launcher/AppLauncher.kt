/*
 * A single Robolectric test builds MainActivity on a fixed 411 by 891 dp screen with native
 * graphics, so views really draw. It waits until the web view has a url and the view model has its
 * data result. It then calls the renderer callbacks by hand and opens the drawer. Last, it draws
 * the window to a bitmap and walks the view tree for its visible texts.
 */
package launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.net.URL
import org.dravenex.szmj.activity.MainActivity
import org.dravenex.szmj.activity.MainActivityViewModel
import org.jsoup.Jsoup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.waitUntil

/**
 * Starts the app as Android would, with Robolectric as its host, against the stand-in server of
 * tools/start.sh, and writes what the home screen shows once the data has loaded:
 * target/home-screen.png and target/home-screen.txt. As the host it also plays the page renderer,
 * which Robolectric lacks: it reads the loaded page and reports its title and full progress.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.binding.appBarMain.webView
        val model = ViewModelProvider(activity).get(MainActivityViewModel::class.java)
        // Both conditions are needed: the web view must have been told a url and the home data
        // must have loaded; the limit is raised to 30000 for the first start.
        waitUntil(30000) { shadowOf(webView).lastLoadedUrl != null && model.resultLiveData.value == true }

        val url = shadowOf(webView).lastLoadedUrl
        webView.webChromeClient!!.onProgressChanged(webView, 100)
        // The page is fetched again with a plain URL read, and Jsoup takes its title from the
        // HTML, since the shadow web view renders nothing.
        webView.webChromeClient!!.onReceivedTitle(webView, Jsoup.parse(URL(url).readText()).title())
        // false opens the drawer without animation, so it is already fully open when drawn.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        waitUntil { true }

        val root = activity.window.decorView
        // The bitmap is sized from the decor view's laid-out width and height, so the image covers
        // the whole window, drawer included.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect on the output.
        File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf("[title] ${activity.title}", "[page] $url")
        collectTexts(root, texts)
        // One line per text, with the title and page lines first and a final newline after the
        // last.
        File("target/home-screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
    }

    /**
     * Walks depth-first in child order. An invisible or gone view skips its whole subtree, and any
     * TextView, buttons included, adds its non-blank text.
     */
    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }
}
