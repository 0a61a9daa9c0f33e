/*
 * Draws a 596 by 842 album page as a Piccolo node: a title, a path line, a page number and a grid
 * of 12 slots, each holding a name label above a slide thumbnail. setModel builds the title and
 * grid, and setChildTitle and setChildSlide then fill the slots, so setModel must come first. One
 * shared property listener watches the title, the labels and the slide nodes, and passes user
 * edits back to the model. The selfEvent flag is raised around every programmatic change so that
 * those changes are not reported back as edits.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.album;

import ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.EditPopupMenuHandler;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.JumpToNodeHandler;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.PageObjectEditHandler;
import ch.valsatra.allenium.client.util.SizeDocumentFilter;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class represents an album page of a node, showing the titles and
 * slides of its children.
 *
 */
public class AlbumPage extends PNode implements PageAlbumInterface, Deallocate {
	private static final long serialVersionUID = 1853847509512504086L;
	private transient boolean deallocated;
	private transient EditPopupMenuHandler popupMenuHandler;
	private transient JumpToNodeHandler jumpHandler;
	private transient PropertyChangeListener propertyListener;
	private PageModelInterface model;
	private PTextEx title;
	private PTextEx path;
	private PTextEx pageNumberLabel;
	/**
	 * True only while this class changes its own nodes; the shared listener ignores events raised
	 * during that time.
	 */
	private boolean selfEvent;
	/**
	 * Parallel to slides: index i is the same grid slot in both arrays, and both are created with
	 * 12 entries by createNodeComponents.
	 */
	private PTextEx[] labels;
	private SlideNode[] slides;
	/**
	 * Combined with a slot index through model.getTreeChildIndex to find which tree child a slot
	 * shows.
	 */
	private int pageNumber;

	/**
	 * Creates a new <code>AlbumPage</code> instance.
	 */
	public AlbumPage() {
		super();
		// The page size is fixed; paint fills exactly these bounds with the paper colour.
		setBounds(0, 0, 596, 842);

		popupMenuHandler = new PageObjectEditHandler();
		addInputEventListener(popupMenuHandler);

		jumpHandler = new JumpToNodeHandler();
		addInputEventListener(jumpHandler);

		// This single listener is registered on the title for "text", on every label for "text"
		// and on every slide node for "clientProperties".
		propertyListener = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				// Returns early after deallocation, during self-updates, or before setModel has
				// created the title and labels.
				if (deallocated || selfEvent || title == null || labels == null)
					return;
				Object source = evt.getSource();
				if (evt.getPropertyName().equals("text")) {
					if (source != title) {
						for (int i = 0; i < labels.length; i++) {
							if (labels[i] == source) {
								String text = labels[i].getText();
								// Maps grid slot i on the current page to its tree child before
								// renaming that child.
								model.updateChildrenTitle(model.getTreeChildIndex(pageNumber, i), text);
							}
						}
					} else {
						if (model != null) {
							String text = title.getText();
							model.updateNodeTitle(text);
						}
					}
				} else if (evt.getPropertyName().equals("clientProperties")) {
					for (int i = 0; i < slides.length; i++) {
						if (slides[i] == source) {
							Long imageid = (Long) slides[i].getAttribute("imageid");
							// Only a positive image id is forwarded; a missing id or one of zero
							// or less leaves the model unchanged.
							if (imageid != null && imageid > 0) {
								model.updateChildImage(model.getTreeChildIndex(pageNumber, i), imageid);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Cleans up. Will be called from within the finalize method.
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		if (deallocated)
			return;
		deallocated = true;
		// Child nodes are removed before the model is released; the model is deallocated only if
		// it implements Deallocate.
		removeAllChildren();
		if (model != null) {
			if (model instanceof Deallocate) ((Deallocate) model)._deallocate();
			model = null;
		}
		if (jumpHandler != null) removeInputEventListener(jumpHandler);
		if (popupMenuHandler != null) removeInputEventListener(popupMenuHandler);
	}

	/**
	 * Cleans up before finalization.
	 */
	@Override
	protected void finalize() {
		// Any Throwable from the superclass finalizer is swallowed, so finalization never throws.
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setNodeInfo(java.lang.String, java.lang.String)
	 */
	public void setNodeInfo(String aTitle, String aComment) {
		try {
			selfEvent = true;
			// The title node exists only after setModel, so this must be called after it.
			title.setText(aTitle);
		} finally {
			selfEvent = false;
		}
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setPageNumber(int)
	 */
	public void setPageNumber(int aNumber) {
		try {
			selfEvent = true;
			// Stored before the label is rebuilt, because later slot-to-child lookups use the new
			// page number.
			pageNumber = aNumber;
			StringBuffer sb = new StringBuffer();
			sb.append(AppEnv.getLocalizedString("LABEL_PAGE"));
			sb.append(' ');
			sb.append(aNumber);
			// The label text is the localized LABEL_PAGE string, a space and the number, for
			// example that string followed by " 7" for page 7.
			createPageNumber(sb.toString());
		} finally {
			selfEvent = false;
		}
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setNodeData(java.lang.String)
	 */
	public void setNodeData(String aData) {
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setSlide(ch.valsatra.allenium.media.pslide.Slide, int)
	 */
	public void setSlide(Slide aSlide, int aType) {
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#updateSlideDimension(ch.valsatra.allenium.media.pslide.Slide)
	 */
	public void updateSlideDimension(Slide aSlide) {
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#getSlide()
	 */
	public Slide getSlide() {
		return null;
	}

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setModel(ch.valsatra.allenium.client.gui.pane.page.PageModelInterface)
	 */
	public void setModel(final PageModelInterface aModel) {
		try {
			selfEvent = true;
			model = aModel;
			// With a null model, the field is cleared but the existing title and grid nodes stay
			// on the page.
			if (model != null) {
				// Old nodes are removed both from this node and from the popup handler, so the
				// handler does not keep references to replaced nodes.
				if (title != null) {
					removeChild(title);
					popupMenuHandler.removeNode(title);
				}
				if (labels != null) {
					for (int i = 0; i < labels.length; i++) {
						removeChild(labels[i]);
						popupMenuHandler.removeNode(labels[i]);
						removeChild(slides[i]);
						popupMenuHandler.removeNode(slides[i]);
					}
				}
				title = createTitle();
				createNodeComponents();
				popupMenuHandler.addNode(title);
				// The text is set before the listener is attached, and selfEvent is raised as
				// well, so loading the title never calls updateNodeTitle.
				title.setText(model.getNodeTitle());
				title.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
				title.addPropertyChangeListener("text", propertyListener);
				createPath();
			}
		} catch (final Throwable ex) {
			// Any failure while rebuilding is only logged, and the finally block still resets
			// selfEvent.
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}

	/**
	 * Answers, whether to enforce the clip bounds or not.
	 * @param aValue whether to enforce the clip bounds or not
	 */
	public void enforceClipBounds(boolean aValue) {
	}

	/**
	 * @see edu.umd.cs.piccolo.PNode#paint(edu.umd.cs.piccolo.util.PPaintContext)
	 */
	public void paint(PPaintContext paintContext) {
		Graphics2D g2d = paintContext.getGraphics();
		g2d.setColor(PageConstants.PAGE_PAPER_BACKGROUND);
		// The background is filled before super.paint so that it lies under everything this node
		// draws itself.
		g2d.fill(getBoundsReference());
		super.paint(paintContext);
	}

	/**
	 * Creates the title node.
	 * @return the title node
	 */
	private PTextEx createTitle() {
		PTextEx title = new PTextEx();
		title.setConstrainWidthToTextWidth(false);
		title.setConstrainHeightToTextHeight(false);
		title.setFont(PageConstants.ALBUM_TITLE_FONT);
		title.addAttribute("DocumentFilter", new SizeDocumentFilter(1, 40));
		title.setBounds(PageConstants.ALBUM_TITLE_BOUNDS);
		addChild(title);
		return title;
	}

	/**
	 * Creates the path node.
	 * @return the path node
	 */
	private PNode createPath() {
		if (path != null) {
			removeChild(path);
		}
		path = new PTextEx();
		path.setFont(PageConstants.ALBUM_PATH_FONT);
		if (model != null) {
			path.setText(model.getNodePath());
		}
		path.setBounds(PageConstants.ALBUM_PATH_BOUNDS);
		addChild(path);
		return path;
	}

	/**
	 * Creates the page number node.
	 * @return the page number node
	 * @param aNumber the number
	 */
	private PNode createPageNumber(String aNumber) {
		// The previous label is removed first, so repeated calls do not stack page numbers on top
		// of each other.
		if (pageNumberLabel != null) {
			removeChild(pageNumberLabel);
		}
		pageNumberLabel = new PTextEx();
		pageNumberLabel.setConstrainWidthToTextWidth(false);
		pageNumberLabel.setFont(PageConstants.ALBUM_PAGE_FONT);
		pageNumberLabel.setHorizontalJustification(1.0F);
		pageNumberLabel.setText(aNumber);
		pageNumberLabel.setBounds(PageConstants.ALBUM_PAGE_BOUNDS);
		addChild(pageNumberLabel);
		return pageNumberLabel;
	}

	/**
	 * Creates the node components.
	 */
	private void createNodeComponents() {
		// Worked layout: rl starts at y 75 - 180 = -105, so slot 0 moves to (75, 75), slot 1 to
		// (240, 75), slot 2 to (405, 75) and slot 3 to (75, 255). The images are placed at x = 75
		// + 165*(i%3) and y = 105 + 180*(i/3), so slot 4 sits at (240, 285).
		labels = new PTextEx[12];
		slides = new SlideNode[12];
		// 12 children in rows of three, each with a name label above its image
		Rectangle rl = new Rectangle(NAME_BOUNDS);
		rl.y -= 180;
		for (int i = 0; i < 12; i++) {
			labels[i] = new PTextEx();
			labels[i].setConstrainWidthToTextWidth(false);
			labels[i].setConstrainHeightToTextHeight(false);
			labels[i].setMultiline(false);
			labels[i].setFitToBounds(true);
			labels[i].setFont(PageConstants.ALBUM_NAME_FONT);
			labels[i].setVerticalJustification(1.0F);
			labels[i].addAttribute("DocumentFilter", new SizeDocumentFilter(1, 40));
			// Labels stay unpickable until setChildTitle gives them a non-null name.
			labels[i].setPickable(false);
			labels[i].addPropertyChangeListener("text", propertyListener);
			popupMenuHandler.addNode(labels[i]);
			if (i % 3 == 0) {
				rl.x = NAME_BOUNDS.x;
				rl.y += 180;
			} else {
				rl.x += DISPLACEMENT_X;
			}
			labels[i].setBounds(rl.x, rl.y, rl.width, rl.height);
			addChild(labels[i]);
			slides[i] = new SlideNode();
			// Slides stay unpickable until setChildSlide assigns a non-null slide.
			slides[i].setPickable(false);
			slides[i].setChildrenPickable(false);
			slides[i].addPropertyChangeListener("clientProperties", propertyListener);
			int x = (int) (IMAGE_BOUNDS.x + (DISPLACEMENT_X * (i % 3)));
			int y = (int) (IMAGE_BOUNDS.y + (DISPLACEMENT_Y * (i / 3)));
			slides[i].setBounds(x, y, IMAGE_BOUNDS.width, IMAGE_BOUNDS.height);
			addChild(slides[i]);
		}
	}

	/**
	 * Sets the child slide at <code>aIndex</code>.
	 * @param aIndex the index
	 * @param aSlide the slide
	 * @param aType the node type
	 * @param aEnabled whether this is enabled or not
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setChildSlide(int, ch.valsatra.allenium.media.pslide.Slide, int, boolean)
	 */
	public synchronized void setChildSlide(int aIndex, Slide aSlide, int aType, boolean aEnabled) {
		try {
			selfEvent = true;
			// aIndex must lie in 0..11, and the arrays exist only after setModel.
			slides[aIndex].setSlide(aSlide);
			slides[aIndex].addAttribute("PageEdit", StringUtility.booleanToString(aEnabled));
			boolean pickable = aSlide != null;
			slides[aIndex].setPickable(pickable);
			// Only a present slide with type 2 gets the edit popup; every other case removes the
			// node from the handler, so repeated calls do not add it twice.
			if (pickable && aType == 2) {
				popupMenuHandler.addNode(slides[aIndex]);
			} else {
				popupMenuHandler.removeNode(slides[aIndex]);
			}
		} finally {
			selfEvent = false;
		}
	}

	/**
	 * Sets the child title at <code>aIndex</code>.
	 * @param aIndex the index
	 * @param aName the name
	 * @param aEnabled whether this is enabled or not
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface#setChildTitle(int, java.lang.String, boolean)
	 */
	public void setChildTitle(int aIndex, String aName, boolean aEnabled) {
		try {
			selfEvent = true;
			labels[aIndex].setText(aName);
			// An empty slot, meaning a null name, cannot be picked.
			labels[aIndex].setPickable(aName != null);
			labels[aIndex].addAttribute("PageEdit", StringUtility.booleanToString(aEnabled));
		} finally {
			selfEvent = false;
		}
	}

	/**
	 * This class represents a node which will paint a slide on this node.
	 */
	public class SlideNode extends PNode {
		/**
		 * Paints one child's slide scaled to IMAGE_BOUNDS, clipped to its own bounds, over a
		 * striped raster and inside a gray border; it maps itself to a tree child through the
		 * outer page's slides array.
		 */
		private static final long serialVersionUID = -2283776249726007712L;
		private double slidewidth;
		private double slideheight;
		private double scaleFactor;

		/**
		 * Creates a new <code>SlideNode</code> instance.
		 */
		public SlideNode() {
			super();
			setPaint(PageConstants.PAGE_PAPER_BACKGROUND);
		}

		/**
		 * Sets the slide.
		 * @param aSlide the slide
		 */
		public void setSlide(Slide aSlide) {
			removeAllChildren();
			if (aSlide != null) {
				addChild(aSlide);
				slidewidth = aSlide.getWidth();
				slideheight = aSlide.getHeight();
				scaleFactor = 1;
				// Scales by the longer side to 150. A 300x200 slide gets 150/300 = 0.5 and becomes
				// 150x100; a 200x300 slide also gets 0.5 and becomes 100x150.
				if (slidewidth > slideheight) {
					scaleFactor = IMAGE_BOUNDS.width / slidewidth;
				} else {
					scaleFactor = IMAGE_BOUNDS.height / slideheight;
				}
				// Places the slide at the top-left corner of this node's bounds.
				aSlide.setOffset(getX(), getY());
				aSlide.setScale(scaleFactor);
			}
			repaint();
		}

		/**
		 * Selects the node in the tree.
		 */
		public void selectTreeNode() {
			// Searches the outer slides array for this node to find its slot and then the matching
			// tree child.
			for (int i = 0; i < slides.length; i++) {
				if (slides[i] == this) {
					model.selectTreeNode(model.getTreeChildIndex(pageNumber, i));
				}
			}
		}

		/**
		 * @see edu.umd.cs.piccolo.PNode#fullPaint(edu.umd.cs.piccolo.util.PPaintContext)
		 */
		public void fullPaint(PPaintContext paintContext) {
			// clip to our bounds for this complete node
			Rectangle2D myclip = new Rectangle2D.Double();
			Rectangle2D clip = paintContext.getGraphics().getClipBounds();
			// Intersects the node bounds with the current clip, so a scaled slide that overflows
			// its box is cut off; pushClip and popClip must stay paired.
			Rectangle2D.intersect(getBoundsReference(), clip, myclip);
			paintContext.pushClip(myclip);
			super.fullPaint(paintContext);
			paintContext.popClip(myclip);
		}

		/**
		 * @see edu.umd.cs.piccolo.PNode#paintAfterChildren(edu.umd.cs.piccolo.util.PPaintContext)
		 */
		protected void paintAfterChildren(PPaintContext paintContext) {
			Graphics2D g2d = paintContext.getGraphics();
			g2d.setColor(Color.gray);
			// Drawn after the children, so the lowered gray border stays on top of the slide.
			g2d.draw3DRect((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight(), false);
		}

		/**
		 * @see edu.umd.cs.piccolo.PNode#paint(edu.umd.cs.piccolo.util.PPaintContext)
		 */
		protected void paint(PPaintContext paintContext) {
			// Nothing is painted until a slide with a non-zero width and height has been set.
			if (slidewidth == 0 || slideheight == 0)
				return;
			super.paint(paintContext);
			Graphics2D g2 = paintContext.getGraphics();
			final PBounds bounds = getBoundsReference();
			int width = (int) (slidewidth * scaleFactor);
			int height = (int) (slideheight * scaleFactor);
			int x = (int) bounds.x;
			int y = (int) bounds.y;
			// draw a raster of thin stripes over the scaled slide area
			int rasterWidth = 1;
			int rasterDisplacement = 2 * rasterWidth;
			g2.setColor(Color.lightGray);
			for (int w = 0; w + rasterWidth < width; w += rasterDisplacement) {
				g2.fillRect(x + w, y, rasterWidth, height);
			}
			// The horizontal stripes are XORed with white, so where they cross the vertical
			// stripes the colours combine instead of overwriting each other; setPaintMode then
			// restores normal drawing for the slide children, which Piccolo paints after this
			// method.
			g2.setXORMode(Color.white);
			for (int h = 0; h + rasterWidth < height; h += rasterDisplacement) {
				g2.fillRect(x, y + h, width, rasterWidth);
			}
			g2.setPaintMode();
		}
	}

	/**
	 * Position of name label.
	 */
	protected final static Rectangle NAME_BOUNDS = new Rectangle(75, 75, 150, 30);
	/**
	 * Position of image.
	 */
	protected final static Rectangle IMAGE_BOUNDS = new Rectangle(75, 105, 150, 150);
	/**
	 * Layout - displacement relative to previous image.
	 */
	protected final static int DISPLACEMENT_X = 165;
	/**
	 * Layout - displacement relative to previous image.
	 */
	protected final static int DISPLACEMENT_Y = 180;
}
