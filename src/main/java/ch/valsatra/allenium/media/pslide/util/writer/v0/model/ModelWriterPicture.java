/*
 * Adds the picture model's scroll mode to the opening model tag. The model passed in must be a
 * ModelPicture, or the cast throws ClassCastException.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.model;

import ch.valsatra.allenium.media.pslide.model.ModelPicture;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;

import java.io.IOException;
import java.io.Writer;

public class ModelWriterPicture extends ModelWriterDefault
{
	@Override
	protected void writeAttributes(SlideModelInterface aModel, Writer aStream) throws IOException
	{
		ModelPicture modelPicture = (ModelPicture)aModel;//fuer Version 0 Parsing

		writeTag("scrollmode", modelPicture.getScrollMode());
	}
}
