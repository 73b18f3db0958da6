/*
 * Binds the views of an already inflated now_playing include. There is no inflate, so a parent
 * binding calls bind with the include's root. bind finds the title, artist, position, duration,
 * seek bar and play-pause button in that order, throws with the first missing id, and keeps the
 * root uncast as container.
 */
package org.dravenex.szmj.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.now_playing, the bar of the track now playing; the include's id
 * replaces the root's, so container is the root itself.
 */
public final class NowPlayingBinding implements ViewBinding {
  /**
   * A plain View, so the include's root may be of any class.
   */
  @NonNull
  public final View container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView artistText;

  /**
   * positionText and durationText are separate views from seekBar; nothing here links their
   * values, so callers must update each one.
   */
  @NonNull
  public final TextView positionText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageButton playPauseButton;

  private NowPlayingBinding(@NonNull View container, @NonNull TextView titleText,
      @NonNull TextView artistText, @NonNull TextView positionText, @NonNull TextView durationText,
      @NonNull SeekBar seekBar, @NonNull ImageButton playPauseButton) {
    this.container = container;
    this.titleText = titleText;
    this.artistText = artistText;
    this.positionText = positionText;
    this.durationText = durationText;
    this.seekBar = seekBar;
    this.playPauseButton = playPauseButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return container;
  }

  /**
   * Called by FragmentMediaitemListBinding.bind for the nowPlaying include, so a missing child
   * here makes that binding fail too.
   */
  @NonNull
  public static NowPlayingBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so when several children are absent the message names
    // the earliest in this order, titleText first.
    missingId: {
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.artistText;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.positionText;
      TextView positionText = ViewBindings.findChildViewById(rootView, id);
      if (positionText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      // The ImageButton type comes from the variable; a different class under this id throws
      // ClassCastException rather than the missing-view error.
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      return new NowPlayingBinding(rootView, titleText, artistText, positionText, durationText,
          seekBar, playPauseButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
