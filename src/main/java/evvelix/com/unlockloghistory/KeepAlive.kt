package evvelix.com.unlockloghistory

import android.content.Context
import android.os.PowerManager
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class KeepAlive(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val appContext: Context

    init {
        appContext = context
    }

    override fun doWork(): Result {
        Log.d("KeepAlive", "Do work")
        // scheduling will be decided based on current screen state inside scheduleByScreenState()
        scheduleByScreenState()
        return Result.success()
    }

    companion object {
        fun scheduleShortDelay() {
            val work = OneTimeWorkRequest.Builder(KeepAlive::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance()
                .enqueue(work)
        }

        // Re-run sooner while the screen is on, less often while it is off
        private fun scheduleByScreenState() {
            val ctx = UnlockHistoryLogApplication.appContext
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isInteractive = pm.isInteractive
            val delaySeconds = if (isInteractive) 30L else 120L
            val work = OneTimeWorkRequest.Builder(KeepAlive::class.java)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance()
                .enqueue(work)
        }
    }
}
