package ch.valsatra.runtime.threadpool;

import ch.valsatra.util.Logging;

/**
 * Starts itself on construction and loops taking jobs from the worker queue until setStopped.
 */
public final class WorkerThread extends Thread {

    /**
     * Static, so instance numbers keep counting across all pools.
     */
    private static int count;
    
    /** The instance number */
    private int ID;
    
    private int used;
    
    /**
     * Work time statistics of this thread
     */
    private long timeWorked;
    private long timeWorkedMin;
    private long timeWorkedMax;

    /**
     * Flag indicator for stopping this thread
     */
    private boolean stopFlag;

    /**
     * Thread is idle and ready to process a job
     */
    private boolean idle;

    /**
     * The job queue used by this worker thread
     */
    private WorkerThreadJobQueue workerQueue;

    /**
     * The event thread queue where to return the return data
     */
    private EventThreadJobQueue swingQueue;

    /**
     * Current job id
     */
    private String jobId;


    public WorkerThread(ThreadGroup aGroup, String aName, WorkerThreadJobQueue workerQueue, EventThreadJobQueue swingQueue) {

        super(aGroup, aName);

        // Daemon, so workers blocked in fetch do not keep the JVM alive.
        setDaemon(true);

        ID = count++;
        this.workerQueue = workerQueue;
        this.swingQueue = swingQueue;

        // All fields are assigned before start, so run sees them.
        start();
    }

    /**
     * This is the ENTRY method for worker threads.
     * Fetches work items from worker queue and executes them
     */
    public void run() {

        ThreadPoolJobAdapter job = null;

        while (!stopFlag) {

            try {

                if (Logging.isLogLevelInfo()) {
                    Logging.logFine("Thread #" + ID + "waiting. ....");
                }

                // mark idle
                jobId = null;
                idle = true;

                // fetch the work
                job = workerQueue.fetch();


                // Stop may have been set while blocked in fetch. Continue rechecks the loop
                // condition, which then ends the loop.
                if (stopFlag) {
                    continue;
                }

                idle = false;

                // remember current jobId
                jobId = job.getId();

                if (stopFlag) {
                    return;
                }


                // execute the job
                final long start = System.currentTimeMillis();

                if (Logging.isLogLevelInfo()) {
                    Logging.logFine("Thread #" + ID + "working ....");
                }

                // Returns without running if the job was already cancelled. The job is still
                // passed to the event queue below.
                try {
                    job.executeBackground(this);
                } catch (RuntimeException e) {
                    Logging.logWarning(e);
                }

                final long workT = System.currentTimeMillis() - start;

                synchronized (this) {
                timeWorked = timeWorked + workT;

                // A zero duration counts as no sample, so times of 0 then 5 ms give a minimum of
                // 5.
                if (timeWorkedMin == 0) {
                    timeWorkedMin = workT;
                } else {
                    timeWorkedMin = Math.min(timeWorkedMin, workT);
                }

                if (timeWorkedMax == 0) {
                    timeWorkedMax = workT;
                } else {
                    timeWorkedMax = Math.max(timeWorkedMax, workT);
                }

                // Every job, cancelled or not, is passed on so executeInEventThread runs and the
                // job leaves the pool's list.
                used++;
                }

                // put result to result queue everybody has to take out the results
                swingQueue.add(job);

            }
            catch (Throwable ex) {
                // Any failure is logged and the loop continues with the next job.
                Logging.logWarning(ex); // IGNORE

            }
            
            if (Logging.isLogLevelInfo()) {
                Logging.logFine("Thread #" + ID + "DONE !!");
            }
        }
    }

    /**
     * Flag this thread to come to a stop. This is checked in the loop
     */
    public void setStopped() {
        stopFlag = true;
    }

    /**
     * Returns a string representation of the object.
     */
    public String toString() {
        
        final StringBuffer sb = new StringBuffer("Thread # ");
        sb.append(ID);
        sb.append(" \nUsage :\t");
        sb.append(" Time Worked : ").append(timeWorked).append(" ms");
        sb.append(" No of jobs  : ").append(used);

        return sb.toString();
    }

    /**
     * Reset the counters
     */
    synchronized void resetCounters() {
        timeWorkedMin = 0;
        timeWorkedMax = 0;
        timeWorked = 0;
        used = 0;
    }

    /**
     * @return Returns the idle.
     */
    synchronized boolean isIdle() {
        return idle;
    }

    /**
     * @return Returns the minimum time worked.
     */
    synchronized long getTimeWorkedMin() {
        return timeWorkedMin;
    }

    /**
     * @return Returns the maximum time worked.
     */
    synchronized long getTimeWorkedMax() {
        return timeWorkedMax;
    }

    /**
     * @return Returns the timeWorked.
     */
    synchronized long getTimeWorked() {
        return timeWorked;
    }

    /**
     * @return Returns the used.
     */
    synchronized int getJobsDone() {
        return used;
    }

    /**
     * @return Returns the jobId.
     */
    synchronized String getJobId() {
        return (this.jobId != null) ? this.jobId : "";
    }

}
