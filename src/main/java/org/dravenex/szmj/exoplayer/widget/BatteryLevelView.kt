/*
 * While the view is attached it listens for battery broadcasts and rewrites its text as a
 * percentage each time one arrives.
 */
package org.dravenex.szmj.exoplayer.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the battery level, kept up to date while the view is attached.
 */
class BatteryLevelView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = show(intent)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last broadcast, and the
        // text is set at once instead of waiting for the next change.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { show(it) }
    }

    override fun onDetachedFromWindow() {
        context.unregisterReceiver(receiver)
        super.onDetachedFromWindow()
    }

    private fun show(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // The level is scaled to 0–100: level 45 of scale 50 shows "90%". A missing level (-1) or
        // a non-positive scale clears the text rather than dividing by zero.
        text = if (level < 0 || scale <= 0) "" else "${level * 100 / scale}%"
    }
}
