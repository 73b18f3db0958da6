/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the tracks chooser dialog, which has no tracks to offer. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media;

import androidx.fragment.app.DialogFragment;

public class TracksChooserDialogFragment extends DialogFragment {
    public static TracksChooserDialogFragment newInstance() {
        return new TracksChooserDialogFragment();
    }
}
