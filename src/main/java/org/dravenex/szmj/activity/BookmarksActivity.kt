/*
 * Screen that hosts a bookmark list for the "path" extra and opens a bookmark in a WebViewFragment
 * pushed onto the back stack. The list fragment reports multi-select changes through
 * onItemChecked, which drives the title and the back behaviour. The web fragment reports bookmark
 * add/remove back through a listener, so the list stays in sync. Back first leaves selection mode,
 * then defers to the top fragment.
 */
package org.dravenex.szmj.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.model.Bookmark
import app.util.showToast
import org.s112.szmj.R
import org.dravenex.szmj.databinding.ActivityBookmarksBinding
import org.dravenex.szmj.fragment.BookmarksFragment
import org.dravenex.szmj.fragment.WebViewFragment

class BookmarksActivity : SimpleBaseActivity(),
    BookmarksFragment.OnBookmarkInteractionListener {

    /**
     * True while the list is in multi-select mode. It decides whether back clears the selection or
     * navigates.
     */
    private var selectionMode: Boolean = false
    private lateinit var bookmarksFragment: BookmarksFragment
    private lateinit var webViewFragment: WebViewFragment
    private lateinit var path: String
    /**
     * Tag used to find the list fragment again after recreation, since the lateinit field is not
     * reassigned when state is restored.
     */
    private val fragmentTag = "BookMarkList"

    private lateinit var binding: ActivityBookmarksBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBookmarksBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With a missing or empty "path", the activity finishes and the rest of setup is skipped.
        if (!readPathArgument()) {
            return
        }

        setupActionBar()
        addBookmarksFragment(savedInstanceState)
    }

    private fun readPathArgument(): Boolean {
        val bundle = intent.extras
        path = bundle?.getString("path") ?: ""

        if (path.isEmpty()) {
            showToast("参数错误！")

            finish()
            return false
        }
        return true
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "书签"
        }

        window.statusBarColor =
            ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
    }

    private fun addBookmarksFragment(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the list fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState != null) {
            return
        }

        bookmarksFragment = BookmarksFragment.newInstance(path)
        // This replaces any arguments set by newInstance with the full intent extras, which also
        // contain "path".
        bookmarksFragment.arguments = intent.extras

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.fragment_container_bookmark,
            bookmarksFragment,
            fragmentTag
        )
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    // BookmarksFragment 多选状态回调
    override fun onItemChecked(selectionMode: Boolean, checkedItemCount: Int) {
        this.selectionMode = selectionMode
        updateTitle(selectionMode, checkedItemCount)
    }

    // 更新标题
    private fun updateTitle(selectionMode: Boolean, checkedItemCount: Int) {
        supportActionBar
        // Sets the Activity title, which the action bar shows. For example, 3 checked items give
        // "已选择3个书签".
        title = if (selectionMode) {
            String.format("已选择%d个书签", checkedItemCount)
        } else {
            "书签"
        }
    }

    /**
     * In selection mode, back only clears the selection. Otherwise, the last fragment in the
     * manager's list is treated as the visible one.
     */
    override fun onBackPressed() {

        if (!selectionMode) {

            val fragments: MutableList<Fragment> = supportFragmentManager.fragments
            // This assumes at least one fragment is attached; an empty list makes this index -1
            // and throws.
            val currentFragment = fragments[fragments.size - 1]

            when (currentFragment) {
                is WebViewFragment -> {

                    // Back first leaves fullscreen video. Otherwise the fragment may consume it
                    // before the default pops the back stack.
                    if (!currentFragment.isBackPressable()) {

                        // This runs only when isBackPressable() is false. If it is true, back does
                        // nothing here. If handleBack returns false, the default pops the back
                        // stack or finishes.
                        if (!currentFragment.handleBack()) {
                            super.onBackPressed()
                        }
                    }
                }
                else -> super.onBackPressed()
            }

        } else {

            // Cleared first so that setEditMode below receives false and the title resets to "书签".
            selectionMode = false
            (supportFragmentManager.findFragmentByTag(fragmentTag) as BookmarksFragment?)?.clearSelection()

            // 退出多选模式
            (supportFragmentManager.findFragmentByTag(fragmentTag) as BookmarksFragment?)?.setEditMode(selectionMode)
            // 更新标题
            updateTitle(selectionMode, 0)
        }
    }

    override fun onBookmarkClicked(item: Bookmark) {
        val transaction = supportFragmentManager.beginTransaction()

        // A new fragment is created for each click, and the field keeps only the latest one.
        webViewFragment = WebViewFragment.newInstance(item.pageId, item.bookmarkId.toLong(), item.category)

        webViewFragment.setBookmarkListener(object : WebViewFragment.BookmarkListener {
            override fun onBookmarkChanged(bookmark: Bookmark, operator: String) {
                (supportFragmentManager.findFragmentByTag(fragmentTag) as BookmarksFragment?)?.also {
                    // Any operator other than "add" or "remove" is ignored, as is a call made when
                    // the list fragment cannot be found by its tag.
                    when (operator) {
                        "add" -> it.addBookmark(bookmark)
                        "remove" -> it.removeBookmark(bookmark)
                    }
                }

            }
        })

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.fragment_container_bookmark, webViewFragment)
        // Because the transaction is on the back stack, back pops the web view and the list
        // underneath reappears.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
