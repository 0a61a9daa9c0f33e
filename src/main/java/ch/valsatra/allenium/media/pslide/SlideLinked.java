package ch.valsatra.allenium.media.pslide;

/**
 * A SlideLinked is used to describe a link between a SLIDE
 * presentation and a paper document. The paper document describes a mapping 
 * table between a paper document (and variables printed on the document) and 
 * SLIDE presentation. The SLIDE presentation may have some parts hidden (by 
 * using the visibility flag for paper) and may have variables printed onto 
 * the paper.
 * 
 */
public class SlideLinked extends Slide {

	private static final long serialVersionUID = 4268447750587365834L;

				
	/**
	 * The identifier of the TEMPLATE used by that
	 * paper document. Typically a SLIDE, linked to a paper
	 * document, only uses one such template at the same time.
	 */
	private long templateId;
	
	@Override
	public String getComponentName() {
		return "COMP_SLIDELINKED";
	}

	/**
	 * Linked slides keep the plain slide model name. Only the component name differs from Slide.
	 */
	@Override
	public String getDefaultModelName(){
		return "MODEL_SLIDE";
	}
	
	/** 
	 * Sets the ID of the TEMPLATE for the SLIDE.
	 * 
	 * @param aTemplateId the new TEMPLATE ID
	 */
	public void setTemplateId(long aTemplateId) {
		templateId = aTemplateId;
	}
	
	/**
	 * Returns 0 until set. Nothing here checks that the id names an existing template.
	 */
	public long getTemplateId() {
		return templateId;
	}
}
