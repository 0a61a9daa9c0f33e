/*
 * Decides whether slide images come from thumbnails and supplies the page panel's canvas, reading
 * both from the shared state repository under "PagePanel" and "PaperRegistry". Thumbnails are
 * turned off when the first page shown is an object page. Otherwise they follow the thumbnail
 * switch in the database maintenance record.
 */
package ch.valsatra.allenium.client.organizer.module.archive;

import talnora.protocol.system.AcpDatabaseMaintainRecord;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.object.ObjectPage;
import ch.valsatra.allenium.client.util.slide.SlideManagerAdapter;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.runtime.AppEnv;

/**
 * Implements a slide image manager for the archive module.
 */
public class ArchiveSlideManager extends SlideManagerAdapter {
	@Override
	public boolean useThumbnail() {
		// Starts as true so that a missing page panel or an empty page container leaves the choice
		// to the database record checked below.
		boolean usethumbnail = true;
		PagePanel pagePanel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel != null) {
			PageContainer pg = pagePanel.getPageContainer();
			if (pg != null  && pg.getChildrenCount() > 0 && pg.getChild(0) instanceof ObjectPage) {
				usethumbnail = false;
			}
		}
		
		if (usethumbnail == true) {
			PaperRegistry ps = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
			AcpDatabaseMaintainRecord dmr = ps.getDatabaseMaintainRecord();
			if (dmr != null && dmr.getThumbnailEnable() == true) {
				usethumbnail = true;
			}
			else {
				usethumbnail = false;
			}
		}
		
		return usethumbnail;
	}
	
	@Override
	public PSwingCanvas getSwingCanvas() {
		PagePanel panel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
		
		if (panel != null) {
			return panel.getCanvas();
		}
		return null;
	}


}
