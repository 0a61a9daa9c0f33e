/*
 * The contract a page node fulfils: it receives its model, title and comment, data, page number
 * and slide, returns its slide, and turns clipping on or off.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import ch.valsatra.allenium.media.pslide.Slide;

public interface PageInterface
{
	public void setModel(PageModelInterface aModel);
	public void setNodeInfo(String aTitle, String aComment);
	public void setNodeData(String aData);
	public void setPageNumber(int aNumber);
	public void setSlide(Slide aSlide, int aPageNumber);
	public void updateSlideDimension(Slide aSlide);
	public Slide getSlide();
	public void enforceClipBounds(boolean aFlag);
}
