/*
 * Contract for an object holding an array of paper-sign filter dialog entries, which is replaced
 * as a whole and read back.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model;

import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign.PaperSignFilterDialogInterface;

/**
 * Managed paper sign record handler interface.
 * 
 */
public interface ManagedPaperSignFilterInterface {

	public PaperSignFilterDialogInterface[] getPaperSignFilterList();
	public void setPaperSignFilterList(PaperSignFilterDialogInterface[] aFilterList);
	
}
