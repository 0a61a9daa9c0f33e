/*
 * Blocking first-in first-out queue from which worker threads take jobs for their background step.
 * add appends a job and wakes every waiting thread, and fetch waits until a job is present or the
 * queue is closed. close cancels and drops the waiting jobs and wakes the waiters, which then get
 * null from fetch.
 */
package ch.valsatra.runtime.threadpool;

import ch.valsatra.util.Logging;

import java.util.ArrayList;

public class WorkerThreadJobQueue {

    private ArrayList<ThreadPoolJobAdapter> requestVector;

    private boolean closed = false;


    public WorkerThreadJobQueue(int size) {
        requestVector = new ArrayList<ThreadPoolJobAdapter>(size);
    }


    public void add(ThreadPoolJobAdapter job) {

        if (closed) {
            if (closed) {
                if (Logging.isLogLevelWarning()) {
                    Logging.logWarning("WorkerThreadJobQueue::add() is already closed");
                }
            }
        }

        synchronized (requestVector) {
            requestVector.add(job);
            if (Logging.isLogLevelInfo()) {
                Logging.logFine("work queue size: " + requestVector.size());
            }
            requestVector.notifyAll();
        }
    }


    public ThreadPoolJobAdapter fetch() {

        ThreadPoolJobAdapter tmp = null;

        synchronized (requestVector) {
            
            // A loop rather than a single wait, since notifyAll wakes every fetcher and another
            // one may take the only job first.
            while (requestVector.size() == 0 && !closed) {
            
                try {
                    requestVector.wait();
                } catch (InterruptedException e) {
                    // ignore, closing.
                }
            }

            // Once the queue is closed, null is returned, so callers must handle a null job.
            if (!closed) {
                
                try {
                   tmp = (ThreadPoolJobAdapter) requestVector.remove(0);
                   if (Logging.isLogLevelInfo()) {
                       Logging.logFine("work queue size: " + requestVector.size());
                   }
                }
                catch (Throwable ex) {
                    Logging.logWarning(ex);
                }
            }
        }

        return tmp;

    }


    public void close() {

        closed = true;

        try {

            synchronized (requestVector) {

                // close all jobs
                for (int i = 0; i < requestVector.size(); i++) {
                    ThreadPoolJobAdapter job = (ThreadPoolJobAdapter) requestVector.get(i);
                    job.cancel();
                }

                // Wakes the threads blocked in fetch so they see the closed flag and return null.
                requestVector.notifyAll();
                requestVector.clear();
            }
        }
        catch (Throwable ex) {
            Logging.logWarning(ex); // IGNORE
        }

    }
}
