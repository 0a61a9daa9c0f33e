package ch.valsatra.allenium.client.organizer.module.adapter;

import ch.valsatra.allenium.client.organizer.module.ModuleControllerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

/**
 * base class for a module controller. It installs and removes the action
 * handlers of a module in the state repository.
 */
public abstract class ModuleControllerAdapter implements ModuleControllerInterface {

	/**
	 * true if this class was deallocated
	 */
	private transient boolean deallocated;

	public ModuleControllerAdapter() {
		super();
	}

	/**
	 * deallocate all data bindings
	 */
	public void _deallocate() {
		// do this only once
		if (!deallocated) {
			// The flag is set first, so the call from finalize after an explicit _deallocate does
			// nothing.
			deallocated = true;
			// disconnect from repository
			AppEnv.getStateRepository().remove("SearchResultDialog", null);
		}
	}

	/**
	 * finalize this class
	 */
	protected void finalize() {
		// perform the deallocation
		_deallocate();

		// call parent class
		try {
			// Any error from the superclass finalize is swallowed.
			super.finalize();
		} catch (Throwable ex) {
		}
	}

	/**
	 * set a new handler for an action
	 * 
	 * @param aAction the key value of the action
	 * @param aClass  ActionHandler class to install or null to deinstall the
	 *                handler of that action
	 */
	protected void setHandler(String aAction, Class<?> aClass) {
		try {
			if (aClass == null)
				AppEnv.getStateRepository().remove(aAction, null);
			else {
				Object handler = AppEnv.getStateRepository().get(aAction);
				// A handler of exactly the same class is kept. A subclass instance counts as
				// different because the classes are compared by identity.
				if (handler == null || handler.getClass() != aClass) {
					// This needs an accessible no-argument constructor. On failure the warning is
					// logged and the previous handler stays installed.
					AppEnv.getStateRepository().set(aAction, aClass.newInstance(), null);
				}
			}
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}
}
