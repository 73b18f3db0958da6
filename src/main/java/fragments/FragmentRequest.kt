package fragments

import androidx.fragment.app.Fragment

/**
 * A fragment to show, added on top of the current one (with a back stack entry under tag) or in
 * its place.
 */
class FragmentRequest(val fragment: Fragment, val bAdding: Boolean, val tag: String?)
