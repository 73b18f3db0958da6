/*
 * Shows the stored bookmarks in a RecyclerView and lets the user select and delete them through an
 * options menu. The host activity is taken as the interaction listener on attach, the bookmarks
 * are read from MyApp.dbHandler in onCreate, and both go to BookmarkRecyclerViewAdapter in
 * onViewCreated. The adapter reports selection-mode changes back, and these show or hide the edit
 * menu group. The delete action hands the selected IDs to a DeleteBookmarksDialog, whose
 * confirmation makes the adapter drop its selected rows. The public helpers edit the adapter's
 * list directly, so they need the view to have been created first.
 */
package org.dravenex.szmj.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.Bookmark
import app.util.showToast
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.adapter.BookmarkRecyclerViewAdapter
import org.dravenex.szmj.databinding.FragmentBookmarkListBinding
import org.dravenex.szmj.ui.dialogs.DeleteBookmarksDialog

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the
 * [BookmarksFragment.OnBookmarkInteractionListener] interface.
 */
class BookmarksFragment : Fragment(), BookmarkRecyclerViewAdapter.SelectionListener,
    DeleteBookmarksDialog.OnDeleteListener {

    private var activity: Activity? = null
    private var path: String = ""
    private var bookmarks: MutableList<Bookmark> = mutableListOf()
    /**
     * Set in onCreateOptionsMenu; setEditMode and onBookmarksDeleted throw if they run before the
     * menu has been created.
     */
    private lateinit var menu: Menu
    private lateinit var binding: FragmentBookmarkListBinding
    /**
     * Created in onViewCreated; addBookmark, removeBookmark, clearSelection and the delete action
     * throw if they are called before then.
     */
    lateinit var bookmarkAdapter: BookmarkRecyclerViewAdapter
    private val TAG = "BookmarksFragment"

    private var listener: OnBookmarkInteractionListener? = null

    companion object {
        fun newInstance(path: String): BookmarksFragment {
            val bookmarksFragment = BookmarksFragment()
            val args = Bundle()
            args.putString("path", path)
            bookmarksFragment.arguments = args

            return bookmarksFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity)
            activity = context
        // The adapter receives this listener for item clicks and checks, so a host that does not
        // implement it fails here at attach time.
        if (context is OnBookmarkInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnListFragmentInteractionListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        path = arguments?.getString("path") ?: ""
        // Callers must pass a non-empty path to newInstance; bookmarks is only loaded past this
        // check, and onViewCreated shows an empty list without it.
        if (path.isEmpty()) {
            getActivity()?.also { it.showToast("参数错误") }
            return
        }
        val dbHandler = MyApp.dbHandler
        // Loads every bookmark whatever the path holds; the path only decides whether loading
        // happens at all.
        bookmarks = dbHandler.getAllBookmarks().toMutableList()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_bookmark_edit, menu)
        this.menu = menu
        // The edit group starts hidden and is shown only while the adapter is in selection mode.
        menu.setGroupVisible(R.id.group_edit, false)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBookmarkListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // Copies the selected bookmarks' IDs in iteration order; for example, two selected
            // items with IDs 4 and 9 give [4, 9].
            val delete = IntArray(bookmarkAdapter.selectedItems.size)
            var i = 0
            for (bm in bookmarkAdapter.selectedItems) {
                delete[i++] = bm.bookmarkId
            }
            showDeleteDialog(delete)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for an options menu, so onCreateOptionsMenu runs and sets menu before any selection
        // can toggle it.
        setHasOptionsMenu(true)

        bookmarkAdapter = BookmarkRecyclerViewAdapter(requireContext(), bookmarks, listener)
        bookmarkAdapter.selectionListener = this
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = bookmarkAdapter

    }

    override fun onSelectionModeChanged(selectionMode: Boolean) {
        setEditMode(selectionMode)
    }

    override fun onBookmarksDeleted(bookmarkIDs: IntArray) {
        // The IDs passed in are not read; the adapter removes whichever rows are still selected,
        // and the edit group is hidden again.
        bookmarkAdapter.deleteSelected()
        menu.setGroupVisible(R.id.group_edit, false)
    }

    fun addBookmark(bookmark: Bookmark) {
        // Appends to the end of the adapter's own list and then redraws every row.
        bookmarkAdapter.values.add(bookmark)
        bookmarkAdapter.notifyDataSetChanged()
    }

    fun clearSelection() {
        bookmarkAdapter.exitSelectionMode()
    }

    fun removeBookmark(bookmark: Bookmark) {
        // Removes the first matching element, compared by Bookmark's equality; if none matches,
        // the list is unchanged but is still refreshed.
        bookmarkAdapter.values.remove(bookmark)
        bookmarkAdapter.notifyDataSetChanged()
    }

    fun setEditMode(state: Boolean) {
        if (state) {
            menu.setGroupVisible(R.id.group_edit, true)
        } else {
            menu.setGroupVisible(R.id.group_edit, false)
        }
    }

    fun showDeleteDialog(bookmarkIDs: IntArray) {
        val deleteBookmarksDialog = DeleteBookmarksDialog.newInstance(bookmarkIDs)
        deleteBookmarksDialog.setOnDeleteListener(this)
        // Shown through the activity's fragment manager under a fixed tag, with this fragment
        // registered to receive the delete callback.
        deleteBookmarksDialog.show(requireActivity().supportFragmentManager, "BookmarksDeleteDialog")
    }

    interface OnBookmarkInteractionListener {
        fun onItemChecked(state: Boolean, position: Int)
        fun onBookmarkClicked(book: Bookmark)
    }
}
