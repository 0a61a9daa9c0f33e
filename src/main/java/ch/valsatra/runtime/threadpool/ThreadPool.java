/*
 * Runs jobs in two steps. A fixed set of worker threads takes jobs from a shared worker queue for
 * the background step, then passes each one to the event-thread queue for the event-thread step.
 * Every added job is recorded in a list, which is used to look jobs up or cancel them by id; a job
 * leaves that list once its event-thread step has run. close stops the threads and then closes
 * both queues.
 */
package ch.valsatra.runtime.threadpool;

import java.util.ArrayList;

public class ThreadPool {

    private int maxThreadCount;

    private ThreadGroup group;
    
    private WorkerThread[] threadPool;

    private WorkerThreadJobQueue workerQueue;
    
    private EventThreadJobQueue swingQueue;

    private ArrayList<ThreadPoolJobAdapter> jobList;
    
    
    public ThreadPool(int aMaxThreadCount, int aQueueSize) {
        
        maxThreadCount = aMaxThreadCount;
        // Worker threads start in their own constructor, so building the pool starts them all.
        threadPool = new WorkerThread[maxThreadCount];
        
        jobList = new ArrayList<ThreadPoolJobAdapter>(aQueueSize);
        
        workerQueue = new WorkerThreadJobQueue(aQueueSize);

        swingQueue = new EventThreadJobQueue(aQueueSize, jobList);
        
        // setup the thread pool
        initThreads();
    }
    

    public ThreadPool() {
        // Two worker threads; 5 is only the starting capacity of the lists, which grow as needed.
        this(2, 5);
    }


    private void initThreads() {
        
        if (group == null) {
            group = new ThreadGroup("ThreadPool");
        }
        
        for (int i = 0; i < threadPool.length; i++) {
            threadPool[i] = new WorkerThread(group, "WT-"+i, workerQueue, swingQueue);
        }
    }

    public void add(ThreadPoolJobAdapter job) {
        
        // The job enters the list before any worker can fetch it, so it is listed before its
        // event-thread step removes it.
        synchronized (jobList) {
            jobList.add(job);    
            workerQueue.add(job);
        }

    }


    /**
     * Only cancels matching jobs; they stay listed until their event-thread step removes them, so
     * exist still reports them as present.
     */
    public void remove(String id) {
        
        synchronized (jobList) {

            final int size = jobList.size();
            
            for (int i = 0; i < size; i++) {
                ThreadPoolJobAdapter job = (ThreadPoolJobAdapter) jobList.get(i);
                if (job.getId().equals(id)) {
                    job.cancel();
                }
            }
        }
    }

    
    public boolean exist(String id) {
        
        synchronized (jobList) {

            final int size = jobList.size();
            
            for (int i = 0; i < size; i++) {
                ThreadPoolJobAdapter job = (ThreadPoolJobAdapter) jobList.get(i);
                if (job.getId().equals(id)) {
                    return true;
                }
            }

            return false;
        }
    }


    public void close() {
        
        // stop all threads
        stopThreads();

        // close queue
        workerQueue.close();

        // close the event thread queue
        swingQueue.close();
    }

    private void stopThreads() {

        for (int i = 0; i < threadPool.length; i++) {
            threadPool[i].setStopped();
        }
    }


    /**
     * DEBUG METHOD !!
     */
    WorkerThread[] getWorkerThreads() {
        return this.threadPool;
    }

}
