/*
 * Adds table settings to the opening model tag. A fixed content and type pair always comes first.
 * When the table type is set, its discriminator, sort, duplicate removal and scroll settings
 * follow. The model must be a ModelTable.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.model;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeInterface;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;

import java.io.IOException;
import java.io.Writer;

public class ModelWriterTable extends ModelWriterDefault
{
	@Override
	protected void writeAttributes(SlideModelInterface aModel, Writer aStream) throws IOException
	{
		ModelTable table = (ModelTable)aModel;
		writeTag("content", "template");
		writeTag("type", "plainpaper");

		ModelTableTypeInterface tableType = table.getTableType();
		// A table type that is not an adapter throws ClassCastException here. A null type passes
		// the cast and is caught by the check below, so only content and type are written.
		ModelTableTypeAdapter tableTypeAdapter = ((ModelTableTypeAdapter)tableType);

		if(tableTypeAdapter != null)
		{
			DiscriminatorValue discriminator = tableTypeAdapter.getDiscriminator();
			writeDiscriminator(discriminator);
			writeTag("sortcell", tableTypeAdapter.getSortCells());
			writeTag("sortmode", tableTypeAdapter.getSortMode());

			// Duplicate removal and scroll actual time are left out when they are null; the other
			// settings are written either way.
			if(tableTypeAdapter.getRemoveDuplicated() != null)
				writeTag("removeduplicated", tableTypeAdapter.getRemoveDuplicated());

			writeTag("scrollactualmode", tableTypeAdapter.getScrollMode());

			if(tableTypeAdapter.getScrollActualTime() != null)
				writeTag("scrollactualtime", tableTypeAdapter.getScrollActualTime());

			writeTag("scrollfallbacktimeout", tableTypeAdapter.getScrollFallBackTimeout());
			writeTag("scrolleditfield", tableTypeAdapter.getScrollEditFieldName());
		}
	}
}
