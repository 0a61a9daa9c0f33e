/*
 * Displays one node as a cover page with an editable title and comment, a path line and a slide
 * fitted into the cover image area. The constructor creates one popup edit handler and one
 * property listener that every editable part shares; setModel builds the text nodes from the model
 * and registers them, and setSlide swaps the image. The listener routes "text" changes from the
 * title or comment to updateNodeTitle or updateNodeComment, and "clientProperties" changes on the
 * current slide to updateNodeImage. The selfEvent flag suppresses echoes of programmatic text
 * updates.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.cover;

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

public class CoverPage	extends PNode
	implements PageInterface, Deallocate {

	private static final long serialVersionUID = -3804488282045123570L;

	private transient boolean	deallocated;

	/**
	 * Set by setNodeInfo around its own setText calls so the shared listener does not write that
	 * text back to the model.
	 */
	private	boolean						selfEvent;
	private	PageModelInterface			model;
	private	PTextEx						title;
	private	PTextEx						comment;

	private	Slide						currentSlide;

	/**
	 * Created once in the constructor and shared by every setModel and setSlide call, so a slide
	 * added earlier can be unregistered again later.
	 */
	private	EditPopupMenuHandler		popupMenuHandler;
	private	PropertyChangeListener		propertyListener;

	public CoverPage() {

		setBounds(0,0, 596, 842);

		addInputEventListener(popupMenuHandler=new PageObjectEditHandler());

		// One listener instance serves the title, the comment and the slide, so it uses the
		// property name and the event source to decide which model update to make.
		propertyListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				// ignore self events ...
				if (selfEvent) return;

				// the objects has not yet been initialized
				if (title == null) return;

				Object source = evt.getSource();

				if (evt.getPropertyName().equals("text")) {
					// update the node title / comment

					if (source == title) {
						// title
						if (model != null) {
							String text = title.getText();
							model.updateNodeTitle(text);
						}
					}
					else if (source == comment) {
						// comment
						if (model != null) {
							String text = ((PTextEx)evt.getSource()).getText();
							model.updateNodeComment(text);
						}
					}

				}
				else if (evt.getPropertyName().equals("clientProperties")) {
					// update the node image

					if (source == currentSlide) {
						// image
						Long imageid = (Long)currentSlide.getAttribute("imageid");
						// Only positive image ids reach the model; a missing or zero id is
						// ignored.
						if (imageid != null && imageid.longValue() > 0) {
							model.updateNodeImage(imageid);
						}
					}

				}

			}
		};

	}

	public void _deallocate() {
		if (! deallocated) {
			deallocated = true;
			if (model != null) {
				// Children are removed only when a model was set, because setModel is what adds
				// the text nodes.
				removeAllChildren();
				if (model instanceof Deallocate) {
					((Deallocate)model)._deallocate();
				}
				model = null;
			}
			if (currentSlide != null) {
				currentSlide._deallocate();
			}
			currentSlide = null;
		}
	}

	/**
	 * Any Throwable from the superclass finalizer is caught and dropped, so finalization does not
	 * propagate it.
	 */
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		}
		catch (Throwable t) {
		}
	}

	public void setNodeInfo(String aTitle, String aComment) {
		// Sets the title and then the comment; finally clears the flag even if either call throws.
		// Both fields exist only after setModel has run.
		try {
			selfEvent = true;
			title.setText(aTitle);
			comment.setText(aComment);
		}
		finally {
			selfEvent = false;
		}
	}

	public void setPageNumber(int aNumber) {
	}

	public void setNodeData(String aData) {
	}

	public void enforceClipBounds(boolean aValue) {
	}

	public void updateSlideDimension(Slide aSlide) {
		// Do nothing
	}

	public void setModel(PageModelInterface aModel) {

		model = aModel;

		// The model is stored first because createTitle, createComment and createPath read text
		// and editability from it.
		title = createTitle();
		title.addPropertyChangeListener("text", propertyListener);

		comment = createComment();
		comment.addPropertyChangeListener("text", propertyListener);

		createPath();

		popupMenuHandler.addNode(title);
		popupMenuHandler.addNode(comment);

		invalidateFullBounds();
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
		title.setFont(PageConstants.COVER_TITLE_FONT);
		title.addAttribute("DocumentFilter", new SizeDocumentFilter(1, 40));
		if (model != null) {
			title.setText(model.getNodeTitle());
			title.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
		}
		else {
			title.addAttribute("PageEdit", "false");
		}
		title.setBounds(PageConstants.COVER_TITLE_BOUNDS);
		addChild(title);
		return(title);
	}

	private PTextEx createComment() {
		PTextEx comment = new PTextEx();
		comment.setConstrainWidthToTextWidth(false);
		comment.setConstrainHeightToTextHeight(false);
		comment.setFont(PageConstants.COVER_COMMENT_FONT);
		comment.addAttribute("DocumentFilter", new SizeDocumentFilter(4, 1000));
		if (model != null) {
			comment.setText(model.getNodeComment());
			comment.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
		}
		else {
			comment.addAttribute("PageEdit", "false");
		}
		comment.setBounds(PageConstants.COVER_COMMENT_BOUNDS);
		addChild(comment);
		return(comment);
	}

	private PNode createPath() {
		PTextEx path = new PTextEx();
		path.setFont(PageConstants.COVER_PATH_FONT);
		path.setBounds(PageConstants.COVER_PATH_BOUNDS);
		if (model != null) {
			path.setText(model.getNodePath());
		}
		addChild(path);
		return(path);
	}

	public void setSlide(Slide aSlide, int aType) {

		// The old slide is fully detached (listener, child node and edit registration) before the
		// new one is installed, so it no longer drives updateNodeImage.
		if (currentSlide != null) {
			currentSlide.removePropertyChangeListener("clientProperties", propertyListener);
			removeChild(currentSlide);
			popupMenuHandler.removeNode(currentSlide);
			currentSlide = null;
		}

		currentSlide = aSlide;
		
		// scale the slide to fit bounds ..

		// position the image
		aSlide.translate(PageConstants.COVER_IAMGE_BOUNDS.getX(),PageConstants.COVER_IAMGE_BOUNDS.getY());

		// scale the slide
		double width = PageConstants.COVER_IAMGE_BOUNDS.getWidth();
		double height = PageConstants.COVER_IAMGE_BOUNDS.getHeight();

		// Scales uniformly by the smaller ratio so the slide fits within the cover image bounds:
		// bounds of 400x300 and a slide of 200x300 give 2.0 and 1.0, so a scale of 1.0 keeps it at
		// 200x300.
		double scaleX = width/aSlide.getWidth();
		double scaleY = height/aSlide.getHeight();

		aSlide.scale(Math.min(scaleX,scaleY));

		// add the slide to this page
		addChild(aSlide);

		if (model != null) {
			// Copies editability to the slide as the same "PageEdit" attribute that the text nodes
			// carry.
			aSlide.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
		}
		else {
			aSlide.addAttribute("PageEdit", "false");
		}

		// only image slides can be picked and edited
		boolean pickable = (aSlide != null)?(aType == 2):false;
		aSlide.setPickable(pickable);
		aSlide.setChildrenPickable(false);
		if (pickable) {
			aSlide.addPropertyChangeListener("clientProperties", propertyListener);
			popupMenuHandler.addNode(aSlide);
		}

	}

	public Slide getSlide() {
		return currentSlide;
	}

}
