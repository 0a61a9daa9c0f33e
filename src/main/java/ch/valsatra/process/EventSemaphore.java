/*
 * A binary event flag: signal sets it and wakes every waiter, reset clears it, and wait_ blocks
 * only while it is clear. Until reset is called, every wait_ returns at once. _deallocate, also
 * run from finalize, sets the flag and wakes all waiters for good.
 */
package ch.valsatra.process;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

/**
 * EventSemaphore is a binary semaphore.
 * 
 * While the EventSemaphore is in the signalled state noone can get into the wait state.
 * After a reset waiting processes block until the semaphore is signaled again.
 */
public class EventSemaphore implements Deallocate
{
	private String name;
	private boolean signalled;
	private transient boolean deallocated;

	public EventSemaphore(final String aName)
	{
		name = aName;

		if (name == null)
		{
			name = Integer.toString(hashCode());
		}
	}
	
	public void _deallocate()
    {
	    if (!deallocated) 
		{
			deallocated = true;
			
			try 
			{
				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] deallocated");
				}

				synchronized(this) 
				{
					signalled = true; // release all waiting processes.
					notifyAll();
				}
			} 
			catch (Throwable ex) 
			{
				Logging.logWarning(ex);
			}
		}
    }

	@Override
    protected void finalize()
	{
		_deallocate();

		try
        {
	        super.finalize();
        }
        catch (Throwable e)
        {
        }
	}

	public synchronized void signal() 
	{
		signalled = true;
		
		if (Logging.isLogLevelInfo())
		{
			Logging.logInfo("[" + name + "] signaled");
		}
		
		// All waiters are woken because the flag stays set and lets every one of them through.
		notifyAll();
	}

	public synchronized boolean isSignalled() 
	{
		return signalled;
	}

	public synchronized void reset() 
	{
		signalled = false;
	}

	public synchronized void wait_() throws InterruptedException 
	{
		if (!signalled) 
		{
			wait_(0);
		}
	}

	/**
	 * Returns true on timeout, the opposite sense to CountingSemaphore.wait_(int), which returns
	 * true when signaled; a timeout of zero or less waits without limit and returns false.
	 */
	public synchronized boolean wait_(int timeout) throws InterruptedException 
	{
		boolean timedout = false;

		if (!signalled) 
		{
			if (Logging.isLogLevelInfo())
			{
				Logging.logInfo("[" + name + "] wait");
			}
			
			if (timeout <= 0) 
			{
				wait();
			
				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] notified");
				}
			}
			else
			{
				long timestamp = System.currentTimeMillis();
				
				wait(timeout);
				
				// Timed out when the elapsed time reaches the timeout; with timeout 300, waking
				// after exactly 300 ms counts as timed out, after 299 ms as signaled.
				timedout = ((System.currentTimeMillis() - timestamp - timeout) >= 0);
				
				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] notified timeout");
				}
			}
		}
		else if (Logging.isLogLevelInfo())
		{
			Logging.logInfo("[" + name + "] notified");
		}

		return timedout;
	}
}
