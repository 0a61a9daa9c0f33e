package ch.valsatra.allenium.client.organizer.module;

import ch.valsatra.util.Deallocate;

/**
 * Controller of an organizer module.
 */
public interface ModuleControllerInterface extends Deallocate
{
	/***************************************************************************
	 * Installs the module controller.
	 */
	void install();
}
