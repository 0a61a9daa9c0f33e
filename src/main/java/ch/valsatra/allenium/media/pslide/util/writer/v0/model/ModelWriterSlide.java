package ch.valsatra.allenium.media.pslide.util.writer.v0.model;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;

import edu.umd.cs.piccolo.PNode;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class ModelWriterSlide extends ModelWriterDefault
{
	public ModelWriterSlide()
	{
	}

	/**
	 * For a linked slide, the template parameters are written ahead of the actions. Any other
	 * component goes straight to the default action output.
	 */
	@Override
	protected void writeActions(SlideModelInterface aModel, Writer aStream) throws IOException
	{
//		Template parameter der verlinkten component in den Stream schreiben
		SlideInterface slide = aModel.getComponent();
		if(slide instanceof SlideLinked)
		{
			ArrayList<SlideReviseValueInterface> reviseComps = null;
			// The linked slide is read as a PNode to reach its children.
			int childrenCount = ((PNode)slide).getChildrenCount();
			if(childrenCount > 0)//wenn es eine child gibt das in den Templatenkonstanten nachsehen
			{
				PNode child = ((PNode)slide).getChild(0);
				// Only a SlideTemplate as the first child supplies parameters.
				if(child instanceof SlideTemplate)
					reviseComps = ((SlideTemplate)child).enumerateReviseComponent(5);
			}
			
			// With no template child no template parameters are written, but the actions still are.
			if(reviseComps != null)
			{
			//Template parameter schreiben

			int size = reviseComps.size();
			for(int i = 0; i < size; ++i)
				SlideUtility.writeTemplateParameter(aStream, reviseComps.get(i));
			}
		}
		super.writeActions(aModel, aStream);
	}
}
