/*
 * Writes a slide model as a model element: first the opening tag with the name and any subclass
 * attributes, then one child per action, then the closing tag. Subclasses add attributes by
 * overriding writeAttributes, whose output lands before the opening tag's closing bracket. Each
 * action is written by the writer that WriterFactoryV0 returns for that action's name, and that
 * writer gets the same stream.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.model;

import ch.valsatra.allenium.media.pslide.model.SlideActionInterface;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;
import ch.valsatra.allenium.media.pslide.util.writer.ActionWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.ModelWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.v0.WriterAdapter;
import ch.valsatra.allenium.media.pslide.util.writer.v0.WriterFactoryV0;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ModelWriterDefault extends WriterAdapter implements ModelWriterInterface
{
	public void write(SlideModelInterface aModel, Writer aStream) throws IOException
	{
		writer = aStream;

		writer.write("<model");
		writeTag("name", aModel.getModelName());

		// This must run before the '>' below, because subclass output belongs inside the opening
		// model tag.
		writeAttributes(aModel, aStream);

		writer.write(">\n");

		writeActions(aModel, aStream);

		writer.write("</model>\n");
	}

	protected void writeAttributes(SlideModelInterface aModel, Writer aStream) throws IOException
	{
	}

	protected void writeActions(SlideModelInterface aModel, Writer aStream) throws IOException
	{
		ArrayList<SlideActionInterface> actions = aModel.getActions();

		for(Iterator<SlideActionInterface> iter = actions.iterator(); iter.hasNext();)
		{
			SlideActionInterface action = iter.next();
			// This local named writer hides the inherited stream field, so the action writer is
			// handed aStream directly. An empty action list gives an empty model body.
			ActionWriterInterface writer = WriterFactoryV0.getActionWriter(action.getActionName());

			writer.write(action, aStream);
		}
	}

	protected void writeDiscriminator(DiscriminatorValue aDiscriminator) throws IOException
	{
		// Writes discriminator slots 0 and 1 in a fixed order, with the second slot's tag names
		// ending in 1, and then the operator that joins the two slots.
		writeTag("discriminatorcell", aDiscriminator.getName(0));
		writeTag("discriminatorvalue", aDiscriminator.getValueList(0));
		writeTag("discriminatorcompare", aDiscriminator.getOperation(0));
		writeTag("discriminatorvaluesource", aDiscriminator.getValueSource(0));
		writeTag("discriminatorcell1", aDiscriminator.getName(1));
		writeTag("discriminatorvalue1", aDiscriminator.getValueList(1));
		writeTag("discriminatorcompare1", aDiscriminator.getOperation(1));
		writeTag("discriminatorvaluesource1", aDiscriminator.getValueSource(1));
		writeTag("discriminatorop", aDiscriminator.getLocialOperationBetweenDiscriminators());
	}
}
