/*
 * A non-reentrant lock held as a boolean and guarded by a private monitor object. acquire waits
 * until the lock is free, its timeout runs out or the mutex is deallocated, and reports whether it
 * took the lock. release clears the flag and wakes all waiters, which then compete again.
 * _deallocate marks the mutex unusable and releases it, so waiting and later acquire calls return
 * false.
 */
package ch.valsatra.process;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

public class Mutex implements Deallocate
{
	private boolean inuse;
	private String name;
	/**
	 * Waits and notifies use this private object, not the Mutex itself, so synchronizing on the
	 * Mutex instance elsewhere does not interact with them.
	 */
	private transient Object mutex = new Object();
	private transient boolean deallocated;

	public Mutex()
	{
		this("");
	}

	public Mutex(final String aName)
	{
		inuse = false;
		name = aName;
	}

	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
			// Releasing wakes all waiters, which then see the deallocated flag and return false.
			release();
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

	public boolean acquire()
	{
		// A timeout of zero waits without limit.
		return acquire(0);
	}

	public boolean acquire(long aTimeout)
	{
		boolean allocated = false;

		synchronized (mutex)
		{
			try
			{
				long startTime = System.currentTimeMillis();

				// The condition is rechecked after every wakeup because notifyAll wakes all
				// waiters and only one of them finds the lock free.
				while ((inuse == true) && (deallocated == false))
				{
					if (Logging.isLogLevelFine())
					{
						Logging.logFine("Mutex." + name + "::lock(), waiting thread " + Thread.currentThread().toString());
					}

					if (aTimeout == 0)
					{
						mutex.wait();
					}
					else
					{
						// Each wait gets only what is left of aTimeout since the first attempt.
						long sysTime = System.currentTimeMillis() - startTime;

						// With timeout 1000 and 400 ms elapsed the next wait lasts 600 ms; once
						// the time is used up the loop ends with the lock still taken.
						if (sysTime >= aTimeout)
						{
							break;
						}

						mutex.wait(aTimeout - sysTime);
					}
				}

				// Deallocation wins even when the lock happens to be free.
				if (deallocated)
				{
					return false;
				}

				// A lock still in use here means the timeout ran out.
				if (inuse == false)
				{
					inuse = true;
					allocated = true;

					if (Logging.isLogLevelFine())
					{
						Logging.logFine("Mutex." + name + "::lock(), locking thread " + Thread.currentThread().toString());
					}
				}
				else
				{
					if (Logging.isLogLevelFine())
					{
						Logging.logFine("Mutex." + name + "::timeout(), locking thread " + Thread.currentThread().toString());
					}
				}
			}
			catch (InterruptedException e)
			{
				// The interrupt status is restored and the call returns false without taking the
				// lock.
				Thread.currentThread().interrupt();
				Logging.logWarning("Mutex." + name + "::lock() interrupted exception");
			}
			catch (Throwable ex)
			{
				Logging.logWarning("Mutex." + name + "::lock() throwabe: " + ex.getMessage());
			}
		}

		return allocated;
	}

	public void release()
	{
		synchronized (mutex)
		{
			inuse = false;

			if (Logging.isLogLevelFine())
			{
				Logging.logFine("Mutex." + name + "::unlock(), unlocking thread " + Thread.currentThread().toString());
			}

			mutex.notifyAll();
		}
	}

	public boolean isInUse()
	{
		return inuse;
	}
}
