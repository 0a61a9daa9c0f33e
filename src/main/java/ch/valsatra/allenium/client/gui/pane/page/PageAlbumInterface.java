/*
 * Extends the page contract with indexed setters for a child's title or slide, each with a scroll
 * flag.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import ch.valsatra.allenium.media.pslide.Slide;

public interface PageAlbumInterface
	extends PageInterface
{
	public void setChildTitle(int anIndex, String aTitle, boolean aScrollFlag);
	public void setChildSlide(int anIndex, Slide aSlide, int aPageNumber, boolean aScrollFlag);
}
