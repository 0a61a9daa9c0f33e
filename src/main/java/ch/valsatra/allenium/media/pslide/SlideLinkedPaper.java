package ch.valsatra.allenium.media.pslide;

/**
 * A SlideLinkedPaper is used to describe a link between a SLIDE
 * presentation and a paper document. The paper document describes a mapping 
 * table between a paper document (and variables printed on the document)
 * and SLIDE presentation. The paper document may have some parts hidden (by 
 * using the visibility flag for paper), may have variables printed onto 
 * the paper but does not have any other components (lines, rectangles,
 * texts, etc.).
 * 
 * Due to printable, grid based documents, the position of each object 
 * on that paper document is referenced by a row ID. This rowId is also used
 * in tables to match the paper document with the linked SLIDE presentation. 
 */
public class SlideLinkedPaper extends SlideLinked {

	private static final long serialVersionUID = 2325889254831082943L;
	
	/**
	 * Row on the grid-based paper, 0 until set. Tables use it to match the paper with the linked
	 * slide.
	 */
	private int rowId;

	@Override
	public String getComponentName() {
		return "COMP_SLIDELINKED_PAPER";
	}

	/**
	 * Unlike SlideLinked, this uses its own model name, so paper components get a different
	 * default model.
	 */
	@Override
	public String getDefaultModelName(){
		return "MODEL_SLIDELINKED_PAPER";
	}

	/** 
	 * Sets the ID of the usual row for the component.
	 * 
	 * @param aId the new row ID
	 */
	public void setRowId(int aId) {
		rowId = aId;
	}
	
	public int getRowId() {
		return rowId;
	}
}
