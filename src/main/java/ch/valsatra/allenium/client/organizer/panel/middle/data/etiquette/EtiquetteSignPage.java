package ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette.EtiquetteUtility;
import ch.valsatra.allenium.client.util.SizeDocumentFilter;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.SimpleDateFormat;

/**
 * A sheet which may contain multiple paper sign painters inside its pageformat.
 * 
 */
public class EtiquetteSignPage extends PNode implements PageInterface, Deallocate {

	private static final long serialVersionUID = 1067775004801018563L;
	
	/**
	 * Guards _deallocate, which runs from explicit calls and from finalize, so its work happens
	 * only once.
	 */
	private transient boolean deallocated;

	/**
	 * Created by setPageFormat; addPaperSign needs it.
	 */
	private transient EtiquetteSignLayout layout; // helper class to layout, i.e. put the PaperSigns on this page

	private PageModelInterface model; // the element we're representing here

	private PTextEx title; // the title of the element
	private PTextEx printdate; // the date on which this page was printed

	private PTextEx pageNumberLabel; // the current page number

	private boolean decorated; // is this painter used for screen or printing

	private boolean landscape; // this is a landscape page
	
    private EtiquetteUtility.PageSize pageSize;

	/**
	 * Create a new instance of this sheet.
	 */
	public EtiquetteSignPage() {
		super();
		setPaint(PageConstants.PAGE_PAPER_BACKGROUND);
	}

	/**
	 * Destroy the sheet.
	 *
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			removeAllChildren();

			if (model != null) {
				if (model instanceof Deallocate) {
                    ((Deallocate) model)._deallocate();
                }
				model = null;
			}
		}
	}

	/**
	 * Destroy the sheet at garbage collection.
	 *
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		_deallocate();

		try {
			super.finalize();
		}
		catch (Throwable th) {
			/* */
		}
	}

	/**
	 * Set the print related pageformat of this sign sheet.
	 *
	 * @param aPageSize - EtiquetteUtility.PageSize
	 * @param aDecorated - boolean
	 * @param aLandscape - boolean
	 */
	public void setPageFormat(EtiquetteUtility.PageSize aPageSize, boolean aDecorated,
			boolean aLandscape) {  

		// decorated has to be set before the layout is built at the end, because the layout reads
		// it for its margins.
		decorated = aDecorated;
		pageSize = aPageSize;
		landscape =	 aLandscape;
 
		// Sizes are in 1/72-inch units as used by java.awt.print. Any size other than DinA3 and
		// DinA2 gets the 596 x 842 sheet.
		if(pageSize == EtiquetteUtility.PageSize.DinA3) {
			if (landscape) {
				setBounds(0, 0, 1191, 842);
			} else {
				setBounds(0, 0, 842, 1191);
			}
		} else if(pageSize == EtiquetteUtility.PageSize.DinA2) {
			if (landscape) {
				setBounds(0, 0, 1684, 1191);
			} else {
				setBounds(0, 0, 1191, 1684);
			}
		} else   {
			if (landscape) {
				setBounds(0, 0, 842, 596);
			} else {
				setBounds(0, 0, 596, 842);
			}			
		}
		
		// A fresh layout forgets all earlier placements. Signs already added stay as children, but
		// new ones start again at the top left.
		layout = new EtiquetteSignLayout(this);
	}

	/**
	 * Set the page nature. Not used
	 * @param aTitle - String
	 * @param aComment - String
	 */
	public void setNodeInfo(String aTitle, String aComment) {
		/* not used */
	}

	/**
	 * Set the page number of this sheet.
	 *
	 * @param aNumber - int
	 */
	public void setPageNumber(int aNumber) {
		// Only decorated pages get a number, and each call replaces the previous label.
		if (decorated) {
			StringBuffer sb = new StringBuffer();
			sb.append(AppEnv.getLocalizedString("LABEL_PAGE")); //$NON-NLS-1$
			sb.append(' ');
			sb.append(aNumber);
			createPageNumber(sb.toString());
		}
	}

	/**
	 * Set the current print date.
	 *
	 * @param aDate - ValsaTraDateInterface
	 */
	public void setPrintDate(ValsaTraDateInterface aDate) {
		if (decorated) {
			// Three y letters still print the full year, because SimpleDateFormat shortens only
			// for exactly two. The leading space separates the value from the label.
			SimpleDateFormat formatter = new SimpleDateFormat(" dd.MM.yyy HH:mm"); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			sb.append(AppEnv.getLocalizedString("LABEL_DATE")); //$NON-NLS-1$
			sb.append(formatter.format(aDate.getJavaDate()));
			// Relies on printdate from setModel, which creates it only for a decorated page with a
			// model.
			printdate.setText(sb.toString());
		}
	}
	

	/**
	 * Indicate decorated state of this nodespace.
	 *
	 * @return returns true it this page is decorated for the screen
	 */
	public boolean getDecorated() {
		return decorated;
	}

	/**
	 * Set the node data. Not used.
	 *
	 * @param aData - String
	 */
	public void setNodeData(String aData) {
		/* not used */
	}

	/**
	 * Set the slide associated with this page. Not used.
	 *
	 * @param aSlide - Slide
	 * @param aMode - int 
	 */
    @Override
    public void setSlide(Slide aSlide, int aMode) {
    /* not used */
    }

	/**
	 * @see ch.valsatra.allenium.client.gui.pane.page.PageInterface#updateSlideDimension(Slide)
	 */
    @Override
    public void updateSlideDimension(Slide aSlide) {
			/* not used */
		}

	/**
	 * Return the slide associated with this page. Not used.
	 *
	 * @return returns the null
	 */
    @Override
    public Slide getSlide() {
        return null;
    }

	/**
	 * Set the model associated with this page.
	 *
	 * @param aModel - PageModelInterface
	 */
	public void setModel(PageModelInterface aModel) {
		// Call after setPageFormat, because decorated, landscape and pageSize decide whether and
		// where title and date are created. Any failure is logged and the page stays as far as it
		// got.
		try {
			model = aModel;
			if (model != null && decorated) {
				if (title != null) {
					removeChild(title);
				}
				title = createTitle();
				title.setText(model.getNodeTitle());
				printdate = createPrintDate();
			}
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	/**
	 * Create the page title.
	 *
	 * @return the page title
	 */
	private PTextEx   createTitle() {
		PTextEx title = new  PTextEx(); 	
		 
		title.setConstrainWidthToTextWidth(false);
		title.setConstrainHeightToTextHeight(false);
		title.setFont(PageConstants.PAPER_TITLE_FONT);
		title.addAttribute("DocumentFilter", new SizeDocumentFilter(1,40)); //$NON-NLS-1$
		if (landscape) {
			title.setBounds(PageConstants.PAPER_TITLE_LANDSCAPE_BOUNDS);
		} else {
			title.setBounds(PageConstants.PAPER_TITLE_PORTRAIT_BOUNDS);
		}
		addChild(title);
		return title;
	}

	/**
	 * Create the print date.
	 *
	 * @return the date label
	 */
	private PTextEx createPrintDate() {
		if (printdate != null) {
			removeChild(printdate);
		}

		printdate = new PTextEx();
		printdate.setFont(PageConstants.PAPER_PRINTDATE_FONT);
		if (landscape) {
			if(pageSize == EtiquetteUtility.PageSize.DinA3) {
				printdate.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A3_BOUNDS);
			} else if(pageSize == EtiquetteUtility.PageSize.DinA2) {
				printdate.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A2_BOUNDS);
			} else {
				printdate.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A4_BOUNDS);
			}
		} else {
			if(pageSize == EtiquetteUtility.PageSize.DinA3) {
				printdate.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A3_BOUNDS);
			} else if(pageSize == EtiquetteUtility.PageSize.DinA2) {
				printdate.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A2_BOUNDS);
			} else {
				printdate.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A4_BOUNDS);
			}
		}
		addChild(printdate);
		return printdate;
	}

	/**
	 * Create the page number.
	 *
	 * @param aNumber - String
	 *
	 * @return the number label
	 */
	private PNode createPageNumber(String aNumber) {  
		if (pageNumberLabel != null) {
			removeChild(pageNumberLabel);
		}
		 
		pageNumberLabel = new PTextEx();
		pageNumberLabel.setConstrainWidthToTextWidth(false);
		pageNumberLabel.setFont(PageConstants.PAPER_PAGE_FONT);
		pageNumberLabel.setHorizontalJustification(1.0f);
		pageNumberLabel.setText(aNumber);
		// The page number shares its footer bounds with the print date.
		if (landscape) {
			if(pageSize == EtiquetteUtility.PageSize.DinA3) {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A3_BOUNDS);
			} else if(pageSize == EtiquetteUtility.PageSize.DinA2) {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A2_BOUNDS);
			} else {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_LANDSCAPE_A4_BOUNDS);
			}
		} else {
			if(pageSize == EtiquetteUtility.PageSize.DinA3) {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A3_BOUNDS);
			} else if(pageSize == EtiquetteUtility.PageSize.DinA2) {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A2_BOUNDS);
			} else {
				pageNumberLabel.setBounds(PageConstants.PAPER_FOOTER_PORTRAIT_A4_BOUNDS);
			}
		}
		addChild(pageNumberLabel);
		return pageNumberLabel;
	}

	/**
	 * Enforce clipping bounds. Not used.
	 *
	 * @param aValue - boolean
	 */
	public void enforceClipBounds(boolean aValue) {
		/* not used */
	}

    public boolean addPaperSign(EtiquettePainter aSign) {
		// A refused sign is left unattached.
		if (layout.layoutPaperSign(aSign)) {
			addChild(aSign);
			return true;
		} else {
			return false;
		}
	}

	/**
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		Graphics2D g2 = (Graphics2D) graphics;

		// Shifts the top-left corner of the full bounds to the page origin, clipped to the whole
		// page size rather than just the imageable area.
		final PBounds imageBounds = getFullBounds();
		imageBounds.expandNearestIntegerDimensions();
		g2.setClip(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
		g2.translate(-imageBounds.x, -imageBounds.y);

		final PPaintContext pc = new PPaintContext(g2);
		pc.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		fullPaint(pc);
		// Every pageIndex is reported as existing; deciding when to stop lies with the caller.
		return Printable.PAGE_EXISTS;
	}


}
