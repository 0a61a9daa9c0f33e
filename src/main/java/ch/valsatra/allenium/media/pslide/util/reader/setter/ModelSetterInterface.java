package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;

import org.xml.sax.Attributes;

/**
 * Interface to model setters.
 * 
 */
public interface ModelSetterInterface
{
	/**
	 * Parse and set the attributes for the <b>aModel</b>
	 * of the given version <b>aVersion</b>.
	 */
	public void setAttributes(SlideModelInterface aModel, Attributes aAttributes
		, int aVersion
	);
}
