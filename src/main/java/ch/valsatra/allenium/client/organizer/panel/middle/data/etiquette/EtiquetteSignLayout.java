package ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette;

/**
 * Internal class used for PaperSign layout on paper
 * 
 */
public class EtiquetteSignLayout {

	private double lastX; // next free X coordinate
	private double lastY; // next free Y coordinate
	private boolean empty; // true iff no PaperSign has already been added
	private boolean full; // true iff no More Papersigns can fit on page 

	private double rightIndent; // white gaps around the page
	private double leftIndent;
	private double topIndent;
	private double bottomIndent;

	private EtiquetteSignPage page;

	/**
	 * Create a new EtiquetteSignLayout instance for given page
	 * This is a helper class for EtiquetteSignPage... not an interface. 
	 *
	 * @param aPage - EtiquetteSignPage
	 */
	public EtiquetteSignLayout(EtiquetteSignPage aPage) {
		super();
		page = aPage;
		rightIndent = 0;
		leftIndent = 0;
		topIndent = 0;
		bottomIndent = 0;
		// Decorated pages keep a margin of 20 on each side, and twice that at the top.
		if (page.getDecorated()) {
			rightIndent = 20.0;
			leftIndent = 20.0;
			topIndent = 2 * 20.0;
			bottomIndent = 20.0;
		}
		empty = true;
		lastX = leftIndent;
		lastY = topIndent;
	}

	/**
	 * Layout a paper sign onto this page.
	 *
	 * @param aSign - EtiquettePainter
	 * 
	 * @return returns true if layout was successful otherwise false
	 */
	public boolean layoutPaperSign(EtiquettePainter aSign) {
		
		// no more room left, don't need to try
		if (full)
			return false;

		double signWidth = aSign.getWidth();
		double signHeight = aSign.getHeight();
		double pageWidth = page.getWidth();
		double pageHeight = page.getHeight();
		double remainingWidth = pageWidth - lastX - rightIndent;
		double remainingHeight = pageHeight - lastY - bottomIndent;

		// this paperSign is too big to fit on the empty slate...but nonetheless we'll squeeze it in!
		if ((signWidth >= remainingWidth && signHeight >= remainingHeight)
				|| (empty && (signWidth > remainingWidth || signHeight > remainingHeight))) {
			
			// first Papersign...
			if (empty) {
				aSign.setX(page.getX());
				aSign.setY(page.getY());
				aSign.relayoutPainterComponent();
				empty = false;
				full = true; // we're full after this
				return true; // we got it 
			}
			
			// eventually there are already some PaperSigns on the page...
			else {
				return false; // we couldn't fit it!
			}
		}

		// Cleared even if this sign is refused below.
		empty = false;
		
		// normal case...PaperSign smaller than page
		// but is there enough space in X dimension
		if (signWidth > remainingWidth) {
			
			// let's try the next row in Y dimension
			remainingHeight = remainingHeight - signHeight;
			if (signHeight <= remainingHeight) { 
				
				// yes..we can! next row
				lastX = leftIndent;
				lastY += signHeight;
				remainingWidth = pageWidth - lastX - rightIndent; 
			} else {
				// no way, 
				full = true; // we're full after this
				return false; // that X won't fit
			}
		}
		
		// ok now, try to fit PaperSign into given row
		if (signWidth <= remainingWidth) {
			aSign.setX(page.getX() + lastX); // TODO this is in which coordinate space? ...absolute?
			aSign.setY(page.getY() + lastY);
			lastX += signWidth;
			// Decorations and the sign offset depend on getX() and getY(), so they are rebuilt
			// after the move.
			aSign.relayoutPainterComponent(); // just for two coordinates? ...seems little dirty to do that here
			return true;
		} 
		//...we were unable to fit this row
		else {
			full = true; // we're full after this
			return false; // that Y won't fit
		}
	}

}
