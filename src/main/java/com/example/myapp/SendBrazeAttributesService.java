/*
 * JobService that answers each start by running a completion task on a single-thread scheduled
 * executor. That task shuts the executor down and reports the job as finished without asking for a
 * reschedule. onStartJob returns true so the scheduler keeps the job alive until jobFinished is
 * called from that worker thread. Static members hold a last-run time, which resetLastRunTime sets
 * back to zero, and a sendEnabled flag.
 */
package com.example.myapp;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.example.myapp.Analytics.CrashReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.util.Logger;

public class SendBrazeAttributesService extends JobService
{

    private static long lastRunTime = 0;

    private ScheduledExecutorService _executor;
    private JobParameters _jobParameters;

    private final Runnable finishJobTask;
    public static boolean sendEnabled = false;
    private static final Runnable idleTask = () -> doNothing();

    public static void resetLastRunTime()
    {
        lastRunTime = 0;

    }
    public SendBrazeAttributesService()
    {
        this.finishJobTask = () ->
        {
            this.finishJob();
        };

    }
    public static void warmUp() {
    }

    private static void doNothing() {

    }
    public static void resumeSync() {
    }
    public static void cancelSync() {

    }

    private void finishJob()
    {
        if(_executor != null)
        {
            try
            {
                _executor.shutdown();
            }
            catch (Throwable ex)
            {
                CrashReporter.report(ex);
            }
        }
        // Passing false asks the scheduler not to reschedule this job.
        if(_jobParameters != null)
        {
            jobFinished(_jobParameters,false);
        }

    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters)
    {
        this._jobParameters = jobParameters;
        Logger.debug("SendBrazeAttributesService","server_time sending braze attributes onStartJob..");

        // finishJob shuts the executor down after each run, and a shut-down executor rejects new
        // tasks, so a fresh one is made for the next start.
        if(_executor == null || _executor.isShutdown() || _executor.isTerminated())
        {
            _executor = Executors.newSingleThreadScheduledExecutor();

        }

         _executor.schedule(finishJobTask, 0 , TimeUnit.MILLISECONDS);

        //push job to background thread or worker thread
        return true;

    }

    @Override
    public boolean onStopJob(final JobParameters params)
    {
        Logger.debug("SendBrazeAttributesService","server_time sent braze attributes onStopJob");

        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

}
