// Stand-in for the transport runtime's scheduled job service; transport scheduling is not rebuilt.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService: JobService() {
    /**
     * Returns true and starts no work, unlike the real service, which uploads the job's events.
     */
    override fun onStartJob(params: JobParameters) = true

    override fun onStopJob(params: JobParameters) = true
}
