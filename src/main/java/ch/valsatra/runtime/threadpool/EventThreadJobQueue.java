/*
 * Hands finished pool jobs to the AWT event thread so their executeInEventThread step runs there,
 * one job per scheduled run. Each add appends the job and posts this object with
 * EventQueue.invokeLater. Each run takes the oldest job, executes it, and then removes it from the
 * job list it shares with ThreadPool. close marks the queue closed and cancels the jobs still
 * waiting; after that, a run returns at once and an add only cancels its job.
 */
package ch.valsatra.runtime.threadpool;

import ch.valsatra.util.Logging;

import java.awt.EventQueue;
import java.util.ArrayList;

public class EventThreadJobQueue implements Runnable {

    /**
     * Shared with ThreadPool and locked on itself; entries leave it only here, after their
     * event-thread step.
     */
    private ArrayList<ThreadPoolJobAdapter> jobList;
    
    private ArrayList<ThreadPoolJobAdapter> jobQueue;

    private boolean closed = false;


    public EventThreadJobQueue(int size, ArrayList<ThreadPoolJobAdapter> aJobList) {
        
        jobQueue = new ArrayList<ThreadPoolJobAdapter>(size);
        jobList = aJobList;
    }

    /**
     * This is the ENTRY method when the event thread is notified.
     */
    public void run() {

        try {
            
            if (closed) {
                return;
            }

            ThreadPoolJobAdapter job = null;
                        
            synchronized (jobQueue) {
                // Taking one job per run is enough because every add posts exactly one run; the
                // oldest job is taken first.
                job = (ThreadPoolJobAdapter) jobQueue.get(0);
                if (job != null) {
                    jobQueue.remove(job);
                    if (Logging.isLogLevelInfo()) {
                        Logging.logFine("EventThreadJobQueue size: " + jobQueue.size());
                    }
                }
            }
            
            if (job != null) {
                
                try {
                    job.executeInEventThread();
                }
                catch (Throwable ex) {
                    Logging.logWarning(ex); // IGNORE
                }

                // remove from active status list
                synchronized (jobList) {
                    jobList.remove(job);
                }

            }
        }
        catch (Throwable ex) {
            Logging.logWarning(ex); // IGNORE
        }
    }

    /**
     * Add a job to the queue.
     */
    public void add(ThreadPoolJobAdapter job) {

        if (closed) {
            if (Logging.isLogLevelWarning()) {
                Logging.logWarning("EventThreadJobQueue::add() is already closed");
            }
        }

        synchronized (jobQueue) {
            // Checked again under the lock so that a job arriving while close runs is cancelled
            // instead of queued.
            if (closed) {
                job.cancel();
                return;
            }
            jobQueue.add(job);
            if (Logging.isLogLevelInfo()) {
                Logging.logFine("EventThreadJobQueue size: " + jobQueue.size());
            }
            // inform our event thread to process
            EventQueue.invokeLater(this);
        }
    }

    /**
     * Close this queue and cancel all pending jobs.
     */
    public void close() {

        closed = true;

        synchronized (jobQueue) {

            // close all jobs
            final int length = jobQueue.size();
            for (int i = 0; i < length; i++) {
                ThreadPoolJobAdapter tmp = (ThreadPoolJobAdapter) jobQueue.get(i);
                tmp.cancel();
            }

            jobQueue.clear();
        }
    }
}
