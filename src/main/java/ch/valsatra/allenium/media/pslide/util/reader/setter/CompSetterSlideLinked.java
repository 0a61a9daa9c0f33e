package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;

import org.xml.sax.Attributes;

/**
 * Parse and set linked slide attributes.
 * 
 */
public class CompSetterSlideLinked
	extends CompSetterAdapter
{
	/**
	 * Constructor.
	 */
	public CompSetterSlideLinked()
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
		// Base attributes are applied first; the component must be a SlideLinked.
		super.setAttributes(aComponent, aAttributes, aVersion);

		SlideLinked slideLinked = (SlideLinked)aComponent;
		slideLinked.setVisibleOnDemand(parse(aAttributes.getValue("visibleondemand"), false));
		// A missing templateid gives 0.
		slideLinked.setTemplateId(parse(aAttributes.getValue("templateid"), 0L));
	}
}
