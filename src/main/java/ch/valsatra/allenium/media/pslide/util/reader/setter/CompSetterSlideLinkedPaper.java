package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinkedPaper;

import org.xml.sax.Attributes;

/**
 * Parse and set slide linked paper attributes.
 * 
 */
public class CompSetterSlideLinkedPaper
	extends CompSetterSlideLinked
{
	/**
	 * Constructor.
	 */
	public CompSetterSlideLinkedPaper()
	{
	}
	
	
	// Parse ----------------------------------------------	

	/**
	 * Parse and set the attributes of the <b>aComponent</b>
	 * of the given version <b>aVersion</b>.
	 */
	public void setAttributes(SlideInterface aComponent, Attributes aAttributes
		, int aVersion
	)
	{
		// The linked-slide attributes are set first, so rowid is applied last.
		super.setAttributes(aComponent, aAttributes, aVersion);
		
		SlideLinkedPaper linkedPaper = (SlideLinkedPaper)aComponent;
		// A missing rowid gives 0.
		linkedPaper.setRowId(parse(aAttributes.getValue("rowid"), 0));
	}
}
