/*
 * Runs the path manager under Robolectric against two channels, and each test sets every channel
 * open or closed. The tests then check which path each way of asking returns: one checked path,
 * one path per fetch in turn, or the stop signal. The singleton is reset before every test.
 */
package app.net

import org.dravenex.szmj.helper.LocalPathSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class BridgePathManagerTest {
    /**
     * getInstance gives the same object to every test, so checked paths would carry over without
     * the reset in setUp.
     */
    private val manager = BridgePathManager.getInstance()

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        manager.reset()
    }

    @Test
    fun aChannelWhoseCheckFailsIsSkippedForTheNext() {
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)

        // Channel 1 fails its check, so the manager goes on to channel 2, returns it and records
        // SUCCESS on the path.
        val path = manager.getPathForPurpose(ScanPurpose.FOR_BROWSER)!!

        assertEquals(StandIn.channel(2), path.pathUrl)
        assertEquals(ConnectionState.SUCCESS, path.checkResult)
        assertEquals("ip", path.channelId)
    }

    @Test
    fun eachFetchGivesTheNextWorkingPathThenTheStopSignal() {
        StandIn.channelOpen(1, true)
        StandIn.channelOpen(2, true)

        assertEquals(StandIn.channel(1), manager.fetchOneFinalPath(ScanPurpose.FOR_MEDIA)!!.pathUrl)
        assertEquals(StandIn.channel(2), manager.fetchOneFinalPath(ScanPurpose.FOR_MEDIA)!!.pathUrl)
        // After both working paths have been handed out, a fetch yields a path marked SRC_STOP,
        // and the fetch after that begins again at channel 1.
        assertEquals("SRC_STOP", manager.fetchOneFinalPath(ScanPurpose.FOR_MEDIA)!!.pathSource)
        assertEquals(StandIn.channel(1), manager.fetchOneFinalPath(ScanPurpose.FOR_MEDIA)!!.pathUrl)
    }

    @Test
    fun withNoGoodChannelCallersGetNoneOrTheStopSignal() {
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, false)

        assertNull(manager.getPathForPurpose(ScanPurpose.FOR_QRCODE))
        // When every check fails, getPathForPurpose answers null, while fetchPath still returns a
        // path, marked SRC_STOP.
        assertEquals("SRC_STOP", manager.fetchPath(ScanPurpose.FOR_BROWSER)!!.source)
    }

    @Test
    fun checkedPathsAreKeptInTheLocalCache() {
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)
        manager.getPathForPurpose(ScanPurpose.FOR_MEDIA)

        // backupPaths saves what the earlier check found; reading the cache back gives only
        // channel 2, since channel 1 failed.
        manager.backupPaths()

        val cached = LocalPathSource().apply { parseData() }
        assertEquals(listOf(StandIn.channel(2)), cached.localPaths.map { it.url })
        assertEquals(true, cached.isDataValid())
    }
}
