/*
 * Every toast goes through showToast, which posts to one main-looper Handler. The dialog helpers
 * lead into three AlertDialog builders, and the remaining members format sizes, speeds and HTML
 * for display. Several members are plain aliases with fixed defaults.
 */
package app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import java.util.Locale

/**
 * Toasts, dialogs and the texts they show. Toasts may be asked for from any thread; they are shown
 * on the main thread. Dialogs are built on the calling (main) thread.
 */
object ToastUtil {
    /**
     * Created when ToastUtil is first used; posting through it works from any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Always short when longDuration is left out, and never centered.
     */
    fun show(ctx: Context, msg: String, longDuration: Boolean = false) =
        showToast(ctx, msg, longDuration)

    /**
     * centered puts the toast in the middle of the screen instead of its usual place.
     */
    fun showToast(ctx: Context, msg: String, longDuration: Boolean = false, centered: Boolean = false) {
        // Posts even when already on the main thread, so the toast appears only after the current
        // message finishes.
        mainHandler.post {
            Toast.makeText(ctx, msg, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply {
                // Zero offsets put the toast exactly in the middle.
                if (centered) setGravity(Gravity.CENTER, 0, 0)
            }.show()
        }
    }

    fun showMessage(ctx: Context, msg: String, longDuration: Boolean, centered: Boolean) =
        showToast(ctx, msg, longDuration, centered)

    /**
     * yesText confirms and runs onConfirm; "取消" closes the dialog and runs onCancel.
     */
    fun showConfirmDialog(
        ctx: Context,
        message: String,
        yesText: String = "确定",
        onConfirm: () -> Unit = {},
        onCancel: (() -> Unit)? = null
    ) {
        // Left cancelable, so Back or a tap outside closes the dialog without running either
        // callback.
        AlertDialog.Builder(ctx)
            .setMessage(message)
            .setPositiveButton(yesText) { _, _ -> onConfirm() }
            .setNegativeButton("取消") { _, _ -> onCancel?.invoke() }
            .show()
    }

    /**
     * Both texts come from resources, and no cancel callback is passed.
     */
    fun showConfirmDialogRes(ctx: Context, @StringRes message: Int, @StringRes yesText: Int, btnYesCallback: () -> Unit) =
        showConfirmDialog(ctx, ctx.getString(message), ctx.getString(yesText), btnYesCallback)

    /**
     * One button, which closes the dialog and runs onDismiss.
     */
    fun showDialog(ctx: Context, message: String, buttonText: String = "确定", onDismiss: (() -> Unit)? = null) {
        // Not cancelable, so the button is the only way out and onDismiss cannot be skipped.
        AlertDialog.Builder(ctx)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonText) { _, _ -> onDismiss?.invoke() }
            .show()
    }

    fun showMessageDialog(ctx: Context, message: String, okAction: () -> Unit) =
        showDialog(ctx, message, onDismiss = okAction)

    fun showPermissionDialog(
        ctx: Context,
        title: String?,
        message: String,
        okText: String,
        okAction: () -> Unit,
        cancelText: String,
        cancelAction: () -> Unit,
        neutralText: String? = null,
        neutralAction: () -> Unit = {}
    ) {
        // A null title shows no title row; the neutral button appears only when neutralText is not
        // null.
        AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(okText) { _, _ -> okAction() }
            .setNegativeButton(cancelText) { _, _ -> cancelAction() }
            .apply { if (neutralText != null) setNeutralButton(neutralText) { _, _ -> neutralAction() } }
            .show()
    }

    /**
     * Identical to showPermissionDialog in every argument.
     */
    fun showChoiceDialog(
        ctx: Context,
        title: String?,
        message: String,
        okText: String,
        okAction: () -> Unit,
        cancelText: String,
        cancelAction: () -> Unit,
        neutralText: String? = null,
        neutralAction: () -> Unit = {}
    ) = showPermissionDialog(ctx, title, message, okText, okAction, cancelText, cancelAction, neutralText, neutralAction)

    /**
     * Legacy mode separates block elements, such as paragraphs, with blank lines.
     */
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun convert(html: String): CharSequence = fromHtml(html)

    /**
     * Bytes as KB below 1 MB, else as MB: 0 gives "0KB", 1536 gives "1.5KB", 3145728 gives "3.0MB".
     */
    fun formatSize(bytes: Long): String =
        when {
            // Zero and negative sizes both give "0KB".
            bytes <= 0 -> "0KB"
            // Locale.US keeps '.' as the decimal sign. 1048575 bytes still shows "1024.0KB",
            // because it is one byte short of the MB branch.
            bytes < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", bytes / 1024.0)
            else -> String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0))
        }

    fun formatSpeed(bytesPerSecond: Long): String =
        if (bytesPerSecond < 1024 * 1024) {
            // A negative speed is raised to 0 and shows "0.0KB/s", not formatSize's "0KB"; 1048576
            // shows "1.0MB/s".
            String.format(Locale.US, "%.1fKB/s", bytesPerSecond.coerceAtLeast(0) / 1024.0)
        } else {
            String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024.0 * 1024.0))
        }

    /**
     * Returns one of two fixed texts, chosen by isSuccess.
     */
    fun describeStatus(isSuccess: Boolean): String = if (isSuccess) "成功" else "失败"
}
