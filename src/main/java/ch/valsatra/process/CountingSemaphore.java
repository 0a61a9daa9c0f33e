/*
 * A counting semaphore: signal raises the count and wakes one waiter, and wait_ lowers it and
 * blocks while the result is negative, so a negative count equals the number of blocked callers.
 * _deallocate, also run from finalize, sets a large count and wakes every waiter so none stays
 * blocked.
 */
package ch.valsatra.process;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

/**
 * Counting implementation of a semaphore.
 */
public class CountingSemaphore implements Deallocate 
{
	private String name;
	private int sem;
	private transient boolean deallocated;

	public CountingSemaphore(String aName)
	{
		name = aName;
		if (name == null) name = Integer.toString(hashCode());
	}

	@Override
    public void _deallocate() 
	{
		if (!deallocated) 
		{
			deallocated = true;
			
			try 
			{
				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] deallocated: " + sem);
				}

				synchronized(this) 
				{
					sem = 100000; // release all waiting processes.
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
    protected void finalize() throws Throwable 
	{
		_deallocate();
		super.finalize();
	}
	
	public synchronized void signal() 
	{
		++sem;
		
		if (Logging.isLogLevelInfo())
		{
			Logging.logInfo("[" + name + "] signaled: " + sem);
		}

		notify();
	}

	/**
	 * True while at least one signal is pending that no wait has consumed.
	 */
	public synchronized boolean signalled() 
	{
		if (sem > 0) 
		{
			return true;
		}

		return false;
	}

	public synchronized void wait_() throws InterruptedException 
	{
		wait_(0);
	}

	public synchronized boolean wait_(int timeout)
		throws InterruptedException 
	{
		// The count is decremented first; a negative result means no signal was pending and the
		// caller must block.
		--sem;

		boolean signaled = true;

		if (sem < 0)
		{
			if (Logging.isLogLevelInfo())
			{
				Logging.logInfo("[" + name + "] wait: " + sem);
			}

			if (timeout <= 0) 
			{
				try
				{
					wait();
				}
				catch (InterruptedException ex)
				{
					// On interrupt the decrement is undone so the count again matches the number
					// of waiters.
					++sem;
					throw ex;
				}

				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] notified: " + sem);
				}
			}
			else
			{
				long timestamp = System.currentTimeMillis();
				
				try
				{
					wait(timeout);
				}
				catch (InterruptedException ex)
				{
					++sem;
					throw ex;
				}
				
				// Signaled means the wait ended before the full timeout; with timeout 500, waking
				// after 200 ms gives true. Otherwise the decrement is undone.
				signaled = (System.currentTimeMillis() - timestamp - timeout) < 0;

				if (!signaled)
				{
					++sem;	
				}

				if (Logging.isLogLevelInfo())
				{
					Logging.logInfo("[" + name + "] notified timeout: " + sem);
				}
			}
		}
		else
		{
			if (Logging.isLogLevelInfo())
			{
				Logging.logInfo("[" + name + "] notified: " + sem);
			}
		}

		return signaled;
	}
}
