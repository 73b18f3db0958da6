/*
 * Opens the QR code screen from the main activity's menu while no channel passes the check. It
 * expects a notice about the QR code channel whose confirm button removes the screen. setUp resets
 * the server state and the data store before each test.
 */
package org.dravenex.szmj.fragment

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.dravenex.szmj.activity.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.s112.szmj.R
import testing.StandIn
import testing.TestData
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class QrcodeFragmentTest {

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        // Both channels are closed, so no channel passes the check, which is the case under test.
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, false)
        StandIn.write("szzd.json", TestData.szzdJson())
        TestData.clearStore()
    }

    @Test
    fun withoutAChannelForQrCodesTheDialogSaysSoAndCloses() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.navigationView.menu.performIdentifierAction(R.id.nav_qrcode, 0)
        waitUntil { home.supportFragmentManager.findFragmentByTag("qrcode") != null }

        var notice: AlertDialog? = null
        waitUntil {
            // Picks the last showing AlertDialog whose message holds that text, so any other
            // dialog shown earlier is passed over.
            notice = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { dialog ->
                dialog.isShowing && dialog.findViewById<TextView>(android.R.id.message)?.text.toString().contains("二维码的通道")
            }
            notice != null
        }
        notice!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { home.supportFragmentManager.findFragmentByTag("qrcode") == null }
    }
}
