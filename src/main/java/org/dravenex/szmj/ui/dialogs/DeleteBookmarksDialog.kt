/*
 * newInstance stores the ids in the fragment arguments, and onCreateDialog reads them back to
 * build the confirmation; the positive button deletes those rows and then calls the listener.
 */
package org.dravenex.szmj.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.store.DatabaseHandler
import org.dravenex.szmj.MyApp

/**
 * Asks before the selected bookmarks are deleted, deletes them from the database and tells the
 * listener which were deleted.
 */
class DeleteBookmarksDialog : DialogFragment() {

    interface OnDeleteListener {
        fun onBookmarksDeleted(bookmarkIDs: IntArray)
    }

    /**
     * Kept only in this field and not in the arguments, so after the fragment is recreated it is
     * null until set again, and a delete then reports to no one.
     */
    private var listener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing ids become an empty array, so the message counts 0 and the delete is asked with
        // no ids.
        val ids = requireArguments().getIntArray(ARG_IDS) ?: IntArray(0)
        return AlertDialog.Builder(requireContext())
            .setMessage("确定要删除选中的${ids.size}个书签吗？")
            .setPositiveButton("删除") { _, _ ->
                if (MyApp.dbHandler.deleteByIds(DatabaseHandler.TableType.BOOKMARK, ids)) {
                    // Reached only when deleteByIds returns true, and it reports the same ids that
                    // were asked for.
                    listener?.onBookmarksDeleted(ids)
                }
            }
            .setNegativeButton("取消", null)
            .create()
    }

    companion object {
        private const val ARG_IDS = "bookmarkIDs"

        fun newInstance(ids: IntArray): DeleteBookmarksDialog =
            DeleteBookmarksDialog().apply { arguments = Bundle().apply { putIntArray(ARG_IDS, ids) } }
    }
}
