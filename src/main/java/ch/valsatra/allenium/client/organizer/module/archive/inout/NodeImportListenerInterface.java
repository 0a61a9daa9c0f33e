/*
 * Receives the outcome of an import job: the new node id and any failure.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

public interface NodeImportListenerInterface {

	public void importSenderCompleted(long insertedId, Throwable exception);

}
