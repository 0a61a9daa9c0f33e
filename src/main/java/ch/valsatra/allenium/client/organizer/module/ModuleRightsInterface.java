/*
 * Answers whether an action is allowed, given a record and type, an object, or nothing else.
 */
package ch.valsatra.allenium.client.organizer.module;

import talnora.protocol.system.AcpInfoRecord;

public interface ModuleRightsInterface
{
	boolean isActionAllowed(AcpInfoRecord aRecord, int aType, int aAction);
	boolean isActionAllowed(int aAction);
	boolean isActionAllowed(Object aObject, int aAction);
}
