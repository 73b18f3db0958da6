/*
 * Context extensions that forward straight to ToastUtil, so screens can show toasts and dialogs on
 * themselves.
 */
package app.util

import android.content.Context

/**
 * The defaults give a short toast in its usual place.
 */
fun Context.showToast(msg: String, longDuration: Boolean = false, centered: Boolean = false) =
    ToastUtil.showToast(this, msg, longDuration, centered)

fun Context.showInfoToast(msg: String, longDuration: Boolean, centered: Boolean) =
    ToastUtil.showToast(this, msg, longDuration, centered)

/**
 * The single button uses ToastUtil's default text. The dialog cannot be dismissed with Back, so
 * onConfirm runs whenever it closes.
 */
fun Context.showAlertDialog(message: String, onConfirm: () -> Unit) =
    ToastUtil.showDialog(this, message, onDismiss = onConfirm)

fun Context.showConfirmDialog(message: String, onConfirm: () -> Unit) =
    ToastUtil.showConfirmDialog(this, message, onConfirm = onConfirm)

fun Context.showPermissionDialog(
    title: String?,
    message: String,
    okText: String,
    okAction: () -> Unit,
    cancelText: String,
    cancelAction: () -> Unit,
    neutralText: String? = null,
    neutralAction: () -> Unit = {}
) = ToastUtil.showPermissionDialog(this, title, message, okText, okAction, cancelText, cancelAction, neutralText, neutralAction)

/**
 * Unlike showPermissionDialog, this offers no neutral button.
 */
fun Context.showChoice(
    title: String?,
    message: String,
    okText: String,
    okAction: () -> Unit,
    cancelText: String,
    cancelAction: () -> Unit
) = ToastUtil.showChoiceDialog(this, title, message, okText, okAction, cancelText, cancelAction)
