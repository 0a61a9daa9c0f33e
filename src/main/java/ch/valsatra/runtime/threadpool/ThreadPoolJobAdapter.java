package ch.valsatra.runtime.threadpool;

/**
 * Base class for pool jobs. cancel may be called from any thread while the job runs in a worker.
 */
abstract public class ThreadPoolJobAdapter {
    
    /** flag set while close*/
    private transient volatile boolean cancelled;

    private transient Thread thread;
    
    private transient Object monitor = new Object();
    
    
    /**
     * @return Returns the id of the job.
     */
    abstract public String getId();
    
    /**
     * Request the method to terminate. 
     * For this the method must check from time
     * to time if it is still valid. 
     */
    void cancel() {
        
        cancelled = true;
        
        // Under the monitor, cancel either sees the running thread and interrupts it, or
        // executeBackground later sees the flag and skips.
        synchronized(monitor) {
            
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
    
    
    /**
     * @return Is the job cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    
    /**
     * Service provider MUST implement this method.
     * This runs in the context of a pool thread.
     */
    abstract public void executeInBackground() throws InterruptedException;
    
    /**
     * Service provider MUST implement this method
     * This runs in the context of a swing thread.
     */
    abstract public void executeInEventThread();

    
    /**
     * This is the entry method from the pool worker thread.
     */
    void executeBackground(Thread aThread) {

        // initialize
        synchronized(monitor) {
            if (cancelled) {
                return;
            }
            thread = aThread;
        }
        
        
        try {
            
            executeInBackground();
        
        } catch (InterruptedException e) {
            
            // An interruption counts as the normal end of a cancelled job and is not passed on.
            synchronized(monitor) {
                thread = null;
            }
            return;

        } catch (Throwable e) {
            
            // The thread is cleared before rethrowing so a later cancel cannot interrupt the
            // worker's next job.
            synchronized(monitor) {
                thread = null;
            }
            throw e;
        }

        
        // finalize
        synchronized(monitor) {
            thread = null;
        }
    }
}
