package ch.valsatra.process;

/**
 * The ProcessMonitorListener is a receiver of termination signals for an executed
 * process. 
 *
 */
public interface ProcessMonitorListener {
	
	/**
	 * Receives the exit code of the monitored process through the Swing event queue.
	 */
	public void processTerminated(int aExitCode);

}
