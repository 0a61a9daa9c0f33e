/*
 * Archive delete action that takes all of its behavior from the default delete handler unchanged.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionDeleteHandler;

public class ArchiveActionDeleteHandler extends DefaultActionDeleteHandler {

}
