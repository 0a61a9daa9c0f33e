/*
 * Displays one node as a fixed-size page: a background-filled sheet holding an editable title, a
 * path line and an optional slide fitted into the image area. setModel must run first, since it
 * builds the title and path from the model and registers the title with a popup edit handler;
 * setNodeInfo then writes into that title. Text typed into the title flows back to
 * model.updateNodeTitle through a "text" listener, and the selfEvent flag keeps programmatic
 * updates from looping back. _deallocate releases the model and slide once, and finalize also
 * calls it.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.attribute;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.EditPopupMenuHandler;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.PageObjectEditHandler;
import ch.valsatra.allenium.client.util.SizeDocumentFilter;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.StringUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AttributePage extends PNode
	implements PageInterface, Deallocate {

	private static final long serialVersionUID = -5694376934161841681L;
	/**
	 * Guards _deallocate so that repeated calls, including the one from finalize, release the
	 * model and slide only once.
	 */
	private	transient boolean deallocated;

	private	PageModelInterface	model;
	private	PTextEx				title;

	/**
	 * True only while setNodeInfo writes the title, so the title listener skips sending that text
	 * back into the model.
	 */
	private	boolean				selfEvent = false;

	private	Slide				slide;

	public AttributePage() {

		setBounds(0,0, 596, 842);

	}

	public void _deallocate() {
		if (! deallocated) {
			deallocated = true;
			if (model != null) {
				if (model instanceof Deallocate) {
					((Deallocate)model)._deallocate();
				}
				model = null;
			}
			if (slide != null) {
				slide._deallocate();
			}
			slide = null;
		}
	}

	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}

	public void setNodeInfo(String aTitle, String aComment) {
		try {
			// The flag is reset in finally so that a failing setText cannot leave later user edits
			// ignored. This needs setModel to have created the title first, and aComment is not
			// shown on this page.
			selfEvent = true;
			title.setText(aTitle);
		}
		finally {
			selfEvent = false;
		}
	}

	public void setNodeData(String aData) {
	}

	public void setPageNumber(int aNumber) {
	}

	public void enforceClipBounds(boolean aValue) {
	}

	public void setModel(PageModelInterface aModel) {

		model = aModel;

		// The model is assigned before this call because createTitle and createPath read the
		// title, path and editability from it. Each call adds fresh title and path children.
		title = createTitle();
		title.addPropertyChangeListener("text", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				// ignore self events ...
				if (selfEvent) return;

				// update the node title
				if (model != null) {
					String text = ((PTextEx)evt.getSource()).getText();
					model.updateNodeTitle(text);
				}

			}
		});

		createPath();

		EditPopupMenuHandler popupMenuHandler;
		addInputEventListener(popupMenuHandler=new PageObjectEditHandler());
		popupMenuHandler.addNode(title);

		invalidateFullBounds();
	}

	public void setSlide(Slide aSlide, int aType) {

		// position the image
		aSlide.translate(PageConstants.XMLDATA_IAMGE_BOUNDS.getX(),PageConstants.XMLDATA_IAMGE_BOUNDS.getY());

		// scale the slide
		double width = PageConstants.XMLDATA_IAMGE_BOUNDS.getWidth();
		double height = PageConstants.XMLDATA_IAMGE_BOUNDS.getHeight();

		// The smaller ratio scales the slide to fit inside the image bounds while keeping its
		// aspect ratio: for bounds of 400x300 and a slide of 800x400, scaleX is 0.5 and scaleY is
		// 0.75, so 0.5 gives 400x200.
		double scaleX = width/aSlide.getWidth();
		double scaleY = height/aSlide.getHeight();

		aSlide.scale(Math.min(scaleX,scaleY));

		// add the slide to this page
		addChild(aSlide);

		// The previous slide is detached and released only after the new one has been added.
		if (slide != null) {
			removeChild(slide);
			slide._deallocate();
		}
		slide = aSlide;

	}

	public void updateSlideDimension(Slide aSlide) {
		// Do nothing
	}

	public Slide getSlide() {
		return slide;
	}

	/**
	 * @see edu.umd.cs.piccolo.PNode#paint(edu.umd.cs.piccolo.util.PPaintContext)
	 */
	public void paint(PPaintContext aPaintContext) {

		Graphics2D g2 = aPaintContext.getGraphics();

		// paint the page
		g2.setColor(PageConstants.PAGE_PAPER_BACKGROUND);
		g2.fill(getBoundsReference());

		super.paint(aPaintContext);

	}

	private PTextEx createTitle() {
		PTextEx title = new PTextEx();
		title.setConstrainWidthToTextWidth(false);
		title.setConstrainHeightToTextHeight(false);
		title.setFont(PageConstants.ALBUM_TITLE_FONT);
		title.addAttribute("DocumentFilter", new SizeDocumentFilter(1, 40));
		if (model != null) {
			title.setText(model.getNodeTitle());
			title.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
		}
		else {
			title.addAttribute("PageEdit", "false");
		}
		title.setBounds(PageConstants.ALBUM_TITLE_BOUNDS);
		addChild(title);
		return(title);
	}

	private PNode createPath() {
		PTextEx path = new PTextEx();
		path.setFont(PageConstants.ALBUM_PATH_FONT);
		if (model != null) {
			path.setText(model.getNodePath());
		}
		path.setBounds(PageConstants.ALBUM_PATH_BOUNDS);
		addChild(path);
		return(path);
	}

}
