package ch.valsatra.process;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * 
 * The ProcessMonitor class manages the spawning and lifetime control
 * of a background process.
 * <P>
 * If the constructor parameter is set to the ProcessMonitorListener
 * interface, the listener is signalled with the return code of the
 * process when the process terminates (unless the monitor was
 * deallocated). The signalling is done on the swing event queue.
 * <P/>
 * If the constructor parameter is set to the CountingSemaphore class,
 * then on process termination the semaphore is signalled.
 * This results in unblocking a condition wait, which is waiting for
 * the semaphore.
 * <P/>
 * If a kill process string is specified, then on termination a "ps" command
 * is executed and scanned for the process name, in order to kill that process
 * using the "kill" program with the found process id.
 * <P>
 * For terminating a process the kill signals TERM, INT and HUP are sent to
 * the process. After each signal the pid of the process is searched again;
 * if the process still exists, the next signal is sent, finally a KILL signal.
 * <P>
 * The process is monitored in an own thread. The stdout and stderr streams
 * of the process are drained by separate threads.
 * <P>
 * To allow more than one ProcessMonitor to execute from the same script, the
 * variable "kill" must be chosen so that a "ps -A | grep .." selects only the
 * needed process.
 * 
 * @see ProcessMonitorListener
 * @see CountingSemaphore
 * @see Deallocate
 */
public class ProcessMonitor implements Deallocate {
	
	/**
	 * The ProcessRunner class is responsible for launching the background process
	 * and waiting for its termination.
	 */
	private class ProcessRunner implements Runnable,	// the vm capabilities
		Deallocate										// the deallocation contract
	{
		/** is set, when the deallocation is started */
		private transient boolean deallocated;
		
		/** the actual background process */
		private transient Process process;

		/**
		 * The destructor of the background thread destroys the background process.
		 */
		public synchronized void _deallocate() {
			// The guard makes deallocation run once: finalize calls it again after an explicit
			// call, and the second call does nothing.
			if(deallocated == false) {
				deallocated = true;
				if(process != null) {
					process.destroy();
					process = null;
				}
			}
		}

		/** the java destructor */
		protected void finalize() {
			// Destroys the process if the runner is collected without explicit deallocation.
			// Errors from super.finalize are ignored.
			_deallocate();
			try {
				super.finalize();
			} catch (Throwable e) { }
		}
		
		/** the beans constructor */
		public ProcessRunner() {
		}
		
		/**
		 * Starts the background process and the streamgobblers, waits for the
		 * process to terminate and signals the listener or semaphore.
		 */
		public void run() {
			Logging.logInfo("ProcessMonitor monitor thread running");
			int i = 0;
			try {
				StreamGobbler errorGobbler = null;
				StreamGobbler outputGobbler = null;
				// A single element goes through exec(String), which splits the string on
				// whitespace into program and arguments. With an array, each element is passed as
				// one argument without splitting.
				synchronized(this) {
					if(command.length == 1) {
						process = Runtime.getRuntime().exec(command[0]);
					} else {
						process = Runtime.getRuntime().exec(command);
					}
					if(deallocated == true) {
						process.destroy();
					}
				}
				// Both output pipes are drained before waitFor. Unread output can fill the pipe
				// buffer and block the child, and then waitFor would never return.
				errorGobbler = new StreamGobbler(process.getErrorStream());
				outputGobbler = new StreamGobbler(process.getInputStream());
				errorGobbler.start();
				outputGobbler.start();
				Logging.logInfo("ProcessMonitor gobblers started");
				synchronized(process) {
					// i is set to -1 when exec or waitFor throws, so the listener then receives a
					// non zero exit code.
					i = process.waitFor();
				}
			} catch(Throwable ex) {
				i = -1;
				Logging.logWarning(ex);
			}
			Logging.logInfo("ProcessMonitor process terminated");
			
			/*
			 * on a Mac, wait until the named kill process has gone.
			 */
			if(SystemUtility.getOs() == 3 && kill != null) {
				if(Logging.isLogLevelInfo() == true) Logging.logInfo("ProcessMonitor mac wait for process kill " + kill);
				// This local String shadows the Process field for the rest of the block.
				String process = null;
				String pscmd = null;
				StringBuffer sb = new StringBuffer();
				sb.append("ps -A | grep "); sb.append(kill);
				pscmd = sb.toString();
				try {
					process = getMacProcess(pscmd);
					if(Logging.isLogLevelInfo() == true) Logging.logInfo("ModelRuntimeExecAdapter mac wait for process kill " + process);
					// Polls ps about once a second until no non-grep line matches the kill name,
					// or until the runner is deallocated.
					while(deallocated == false && process != null) {
						synchronized(this) {
							this.wait(1000);
						}
						process = getMacProcess(pscmd);
					}
				} catch(Throwable ex) {
					Logging.logWarning(ex);
				}
			}
			
			// This is the runner's own flag, set through terminate. A process ended by terminate
			// or deallocation therefore reaches no listener.
			if(deallocated == false) {
				/*
				 * if the deallocation was the reason of the termination, don't
				 * signal anybody.
				 */
				if(listener != null) {
					// The exit code is delivered later on the Swing event thread, not on this
					// monitor thread.
					SwingUtilities.invokeLater(new ListenerSignal(listener, i));
				} else if(i != 0) {
					if(Logging.isLogLevelInfo() == true) Logging.logInfo("ProcessMonitor Application terminated involuntary " + i);
				}
			}
			// The semaphore is signalled even after deallocation, so a thread waiting on it is
			// also released by terminate.
			if(userSemaphore != null) {
				userSemaphore.signal();
			}
		}
		
	}

	/**
	 * Signals the process exit code to the processmonitor listeners.
	 * For correct handling of the signalling, it must be done using swings
	 * event queue.
	 * <p>
	 * The purpose of the event object is to do a batchinvoke on the awt
	 * thread.
	 * @see SwingUtilities#invokeLater(Runnable) 
	 */
	private static class ListenerSignal implements Runnable {
		
		/** the return code of the process */
		private int exitCode;
		
		/** the actual listener who must be signalled */
		private ProcessMonitorListener listener;
		
		/** the swing runnable constructor */
		public ListenerSignal(ProcessMonitorListener aListener, int aExitCode) {
			exitCode = aExitCode;
			listener = aListener;
		}
		
		/** signalling the listener */
		public void run() {
			// Only created when a listener is present, so listener is not null here.
			listener.processTerminated(exitCode);
		}
	}

	/**
	 * Drains a process input or error stream. The read characters are only
	 * kept if a buffer is present.
	 */
	private static class StreamGobbler extends Thread {
		
		/** the actual stream to read from */
		private java.io.InputStream is;
		
		/** a buffer to keep the coming data */
		private StringBuffer sb;
		
		/** maximum number of characters to be added */
        private int maxSize;
		
		/**
		 * Create the gobbler working with the stdout or stderr stream of
		 * a process.
		 * 
		 * @param aStream the actual stream
		 */
		StreamGobbler(InputStream aStream) {
			is = aStream;
		}
		
		/**
		 * Monitoring the stream for coming characters. The characters are added
		 * to the buffer, if one is present.
		 */
		public void run() {
			BufferedReader br = null;
			InputStreamReader isr = null;
			
			try {
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				int value = -1;
				// Reading continues to end of stream even when nothing is kept, so the child never
				// blocks on a full pipe. Each read yields one char in the platform default
				// charset.
				while((value = br.read()) != -1) {
					// At most maxSize chars are kept; the rest are discarded.
					if(sb != null && sb.length() < maxSize) {
						sb.append((char)value);
					}
				}
				
			} catch(IOException ioe) {
				
				ioe.printStackTrace(); 
			} finally {
				
				if(br != null) { try { br.close(); } catch(Throwable t) { } }
				if(isr != null) { try { isr.close(); } catch(Throwable t) { } }
			}
		}
		
	}

	private transient ProcessRunner process;
	
	private transient ProcessMonitorListener listener;
	
	private transient CountingSemaphore userSemaphore;
	
	private transient String kill;
	
	private transient boolean deallocated;
	
	private transient String[] command;
	
	/**
	 * Create a process monitor. On termination the ProcessMonitorListener
	 * is signalled with the return code of the process (zero or non zero).
	 * @param aListener the actual listener
	 */
	public ProcessMonitor(ProcessMonitorListener aListener) {
		listener = aListener;
	}
	
	/**
	 * Create a process monitor. On termination the semaphore is signalled
	 * without regarding the return code.
	 * @param aSemphore the semaphore to be signalled
	 */
	public ProcessMonitor(CountingSemaphore aSemphore) {
		userSemaphore = aSemphore;
	}
	
	/**
	 * Create a process monitor without listener or semaphore.
	 */
	public ProcessMonitor() {
		
	}
	
	/**
	 * Marks this monitor deallocated and terminates the process.
	 * A failure during termination is logged as warning.
	 * @see #terminate()
	 */
	public void _deallocate() {
		if(deallocated == false) {
			deallocated = true;
			try {
				terminate();
			} catch(Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}
	
	/**
	 * Provide the finalize to be called before the object is unlinked by
	 * the virtual machine. The "deallocate" is called first.
	 */
	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}
	
	/**
	 * Runs the process with the specified command.
	 *
	 * @param aCommand the command to run
	 * @throws IOException if an I/O error occurs
	 * @see Runtime#exec(String)
	 */
	public void execute(String aCommand) throws IOException {
		String[] list = new String[1];
		list[0] = aCommand;
		execute(list, null);
	}

	/**
	 * Spawns a new process in a monitor thread. Additional threads are
	 * launched for reading the processes stdout and stderr output.
	 *
	 * @param aCommandList the list of command and arguments
	 * @throws IOException if an I/O error occurs
	 * @see Runtime#exec(String[])
	 */
	public void execute(String[] aCommandList) throws IOException {
		execute(aCommandList, null);
	}

	/**
	 * Spawns a new process in a monitor thread. Additional threads are
	 * launched for reading the processes stdout and stderr output.
	 *
	 * @param aCommandList the list of command and arguments
	 * @param aKillProcess the name of the process to kill on termination
	 * @throws IOException if an I/O error occurs
	 * @see Runtime#exec(String[])
	 */
	public void execute(String[] aCommandList, String aKillProcess)
		throws IOException
	{
		// One monitor runs one process at a time. A second execute throws until terminate has
		// cleared the runner.
		if(process != null) throw new IllegalArgumentException();
		
		// The runner thread reads command and kill after Thread.start, which makes these
		// assignments visible to it.
		command = aCommandList;
		kill = aKillProcess;
		Logging.logInfo("ProcessMonitor process started");
		process = new ProcessRunner();
		Thread thread = new Thread(process);
		thread.start();
		Logging.logInfo("ProcessMonitor monitor thread started");
	}
	
	/**
	 * Terminates the background process and kills the named kill process
	 * on Linux and Mac.
	 */
	public void terminate() {
		// The runner is deallocated first so that its run sees the flag and skips the listener.
		// Only after that is the named process searched and signalled.
		if(process != null) {
			process._deallocate();
			process = null;
		}
		// For any other value only the spawned process is destroyed; no named process is killed.
		switch(SystemUtility.getOs()) {
		case 1 :
			if(kill != null) {
				killLinuxProcess(kill);
			}
			break;
		case 3 :
			if(kill != null) {
				killMacProcess(kill);
			}
			break;
		}
	}

	/**
	 * Executes a ps command and returns the process id (pid) 
	 * found in the last output line. In a linux environment, a
	 * ps -A | grep <pattern> command is executed to list all
	 * process who has the same name as the parameter.
	 * 
	 * @param aCommand the command to execute
	 * @return the pid or null when not found.
	 */
	private String getLinuxProcess(String aCommand) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		String processid = null;
		try {
			// The command is run through /bin/sh -c so the shell handles the pipe to grep. The
			// kill name becomes part of this shell command line as it is.
			Process proc = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", aCommand });
			InputStream stdout = proc.getInputStream();
			isr = new InputStreamReader(stdout);
			br = new BufferedReader(isr);
			
			String line = null;
			// Only the last output line is kept, whatever it contains.
			while((line = br.readLine()) != null) {
				processid = line;
			}
			synchronized(proc) {
				proc.waitFor();
			}
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			if(br != null) { try { br.close(); } catch(Throwable t) {} }
			if(isr != null) { try { isr.close(); } catch(Throwable t) {} }
		}
		if(processid == null || processid.length() == 0) {
			return null;
		}
		try {
			// The pid is the first space-separated token, e.g. "  1234 ttys000 0:00.01 foo" gives
			// "1234". Only spaces separate tokens here, not tabs.
			StringTokenizer tokens = new StringTokenizer(processid.trim(), " ");
			processid = tokens.nextToken();
			return processid;
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		}
		return null;
	}
	
	/**
	 * Send the list of signals to kill a specified process using its system process id
	 * (pid). <p>
	 * The pid is found with a "<b>ps -A | grep</b>"-command. The process is first
	 * signalled with <b>SIGTERM</b>. After a signal is sent the process is checked
	 * whether it is still running. In that case, the next signal (SIGINT, SIGHUP and
	 * finally SIGKILL) is sent to the process.
	 * @param aProcessToKill the name of the process to kill
	 */
	private void killLinuxProcess(String aProcessToKill) {
		StringBuffer sb = new StringBuffer();
		sb.append("ps -A | grep "); sb.append(aProcessToKill);
		String pscmd = sb.toString();
		String processid = getLinuxProcess(pscmd);
		if(processid != null && processid.length() != 0) {
			if(Logging.isLogLevelInfo()) Logging.logInfo("Killing Process with ID=" + processid);
			// Signals escalate TERM, INT, HUP, KILL. Escalation stops at the first signal after
			// which ps no longer lists a non-grep match.
			if(signalProcess("SIGTERM", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGINT", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGHUP", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGKILL", processid, pscmd) == true) {
				return;
			}
		} else {
			if(Logging.isLogLevelInfo()) {
				Logging.logInfo("ProcessMonitor process not found: " + aProcessToKill);
			}
		}
	}

	/**
	 * Executes a ps command and returns the process id (pid) 
	 * of the first non grep process. In a mac environment, a
	 * ps -A | grep <pattern> command is executed to list all
	 * process who has the same name as the parameter.
	 * 
	 * @param aCommand the command to execute
	 * @return the pid or null when not found.
	 */
	private String getMacProcess(String aCommand) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		String processid = null;
		try {
			// Same ps pipe as the kill path, but run through /bin/bash.
			Process proc = Runtime.getRuntime().exec(new String[] { "/bin/bash", "-c", aCommand });
			InputStream stdout = proc.getInputStream();
			isr = new InputStreamReader(stdout);
			br = new BufferedReader(isr);
			
			String line = null;
			while((line = br.readLine()) != null) {
				// The first line without "grep" is used. This skips the grep process of the pipe
				// itself, whose command line contains the pattern.
				if(processid == null && line.indexOf("grep") < 0) {
					processid = line;
				}
			}
			synchronized(proc) {
				proc.waitFor();
			}
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			if(br != null) { try { br.close(); } catch(Throwable t) {} }
			if(isr != null) { try { isr.close(); } catch(Throwable t) {} }
		}
		if(processid == null || processid.length() == 0) {
			return null;
		}
		try {
			// Same parsing as getLinuxProcess: the leading pid token of the kept line.
			StringTokenizer tokens = new StringTokenizer(processid.trim(), " ");
			processid = tokens.nextToken();
			return processid;
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		}
		return null;
	}
	
	/**
	 * Send the list of signals to kill a specified process using its system process id
	 * (pid). <p>
	 * The pid is found with a "<b>ps -A | grep</b>"-command. The process is first
	 * signalled with <b>SIGTERM</b>. After a signal is sent the process is checked
	 * whether it is still running. In that case, the next signal (SIGINT, SIGHUP and
	 * finally SIGKILL) is sent to the process.
	 * @param aProcessToKill the name of the process to kill
	 */
	private void killMacProcess(String aProcessToKill) {
		StringBuffer sb = new StringBuffer();
		sb.append("ps -A | grep "); sb.append(aProcessToKill);
		String pscmd = sb.toString();
		String processid = getMacProcess(pscmd);
		if(processid != null && processid.length() != 0) {
			if(Logging.isLogLevelInfo()) Logging.logInfo("Killing Process with ID=" + processid);
			if(signalProcess("SIGTERM", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGINT", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGHUP", processid, pscmd) == true) {
				return;
			}
			if(signalProcess("SIGKILL", processid, pscmd) == true) {
				return;
			}
		} else {
			if(Logging.isLogLevelInfo()) {
				Logging.logInfo("ProcessMonitor process not found: " + aProcessToKill);
			}
		}
	}
	
	/**
	 * Call the system command <b>kill</b> using the specified signal to kill the process.
	 * After sending the signal the ps command is executed again; if no non grep
	 * process is listed anymore, the process is regarded as gone.
	 * 
	 * @param aSignal the signal to send to the process
	 * @param aProcess process id to use as argument for the kill command
	 * @param aPsCommand the ps command used to find the process
	 * @return true, when the process doesn't exist anymore
	 */
	private boolean signalProcess(String aSignal, String aProcess, String aPsCommand) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		String processid = null;
		try {
			// The signal is passed by name, e.g. "-SIGTERM". The exit status of kill is not
			// checked; only the following ps decides the result.
			Process proc = Runtime.getRuntime().exec(new String[] { "kill", "-" + aSignal, aProcess });
			synchronized(proc) {
				proc.waitFor();
			}
			
			proc = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", aPsCommand });
			InputStream stdout = proc.getInputStream();
			isr = new InputStreamReader(stdout);
			br = new BufferedReader(isr);
			
			String line = null;
			// Any line not containing "grep" counts as the process still running.
			while((line = br.readLine()) != null) {
				if(line.indexOf("grep") >= 0) {
					continue;
				}
				processid = line;
			}
			synchronized(proc) {
				proc.waitFor();
			}
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			if(br != null) { try { br.close(); } catch(Throwable t) {} }
			if(isr != null) { try { isr.close(); } catch(Throwable t) {} }
		}
		// processid also stays null when kill or ps throws, so an exception counts as the process
		// being gone and ends the escalation.
		if(processid == null || processid.length() == 0) {
			return true;
		}
		return false;
	}

}
