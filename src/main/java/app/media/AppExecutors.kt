/*
 * Holds process-wide executors: a fixed thread pool, a single-thread executor and a main-thread
 * executor that posts runnables to a Handler on the main looper. Only the fixed pool is public,
 * and shutdownThreadPool stops it from accepting new tasks.
 */
package app.media

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

object AppExecutors {
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    /**
     * One thread more than the core count, so a device with 4 cores gets 5 threads.
     */
    private val poolSize = cpuCount + 1
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()
    val threadPool: Executor = Executors.newFixedThreadPool(poolSize)
    private val mainThreadExecutor: Executor = MainThreadExecutor()

    /**关闭线程池*/
    fun shutdownThreadPool() {
        val executorService = threadPool as ThreadPoolExecutor
        executorService.shutdown()
    }

    private class MainThreadExecutor : Executor {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainHandler.post(command)
        }
    }
}
