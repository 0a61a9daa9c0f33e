package ch.valsatra.allenium.media.pslide.util.writer.v0;

import ch.valsatra.allenium.media.pslide.util.writer.ActionWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.ComponentWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.ModelWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterAdapter;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterArc;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterCell;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterLine;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterPicture;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterPie;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterPolygon;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterRoundRectangle;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterSlide;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterSlideLinked;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterSlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterTable;
import ch.valsatra.allenium.media.pslide.util.writer.v0.component.CompWriterText;
import ch.valsatra.allenium.media.pslide.util.writer.v0.model.ModelWriterDefault;
import ch.valsatra.allenium.media.pslide.util.writer.v0.model.ModelWriterPicture;
import ch.valsatra.allenium.media.pslide.util.writer.v0.model.ModelWriterSlide;
import ch.valsatra.allenium.media.pslide.util.writer.v0.model.ModelWriterTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory that returns the correct Writer classes to write a slide document
 * based on the version 0.
 */
public class WriterFactoryV0 {

	/**
	 * Returns a {@link ComponentWriterInterface} to write a component based on the given name.
	 * 
	 * @param aName the name
	 * 
	 * @return the component writer
	 */
	public static ComponentWriterInterface getComponentWriter(String aName) {
		// Returns null for a name without an entry. The key is the component name of the node,
		// e.g. COMP_TEXT.
		return (ComponentWriterInterface)componentWriterTable.get(aName);
	}
	
	/**
	 * Returns a {@link ModelWriterInterface} to write a model based on the given name.
	 * 
	 * @param aName the name
	 * 
	 * @return the model writer
	 */
	public static ModelWriterInterface getModelWriter(String aName) {
		// Returns null for a name without an entry.
		return (ModelWriterInterface)modelWriterTable.get(aName);
	}
	
	/**
	 * Returns a {@link ActionWriterInterface} to write a action based on the given name.
	 * 
	 * @param aName the name
	 * 
	 * @return the action writer
	 */
	public static ActionWriterInterface getActionWriter(String aName) {
		return (ActionWriterInterface)actionWriterTable.get(aName);
	}
	
	// Tables that hold the references to the writer objects
	private static final Map<String, ComponentWriterInterface> componentWriterTable = new HashMap<String, ComponentWriterInterface>();
	private static final Map<String, ModelWriterInterface> modelWriterTable = new HashMap<String, ModelWriterInterface>();
	private static final Map<String, ActionWriterInterface> actionWriterTable = new HashMap<String, ActionWriterInterface>();
	
	static {
		/*
		 * Add all Component- and ModelWriters to the table,
		 * so we can get them always via a get.
		 */
		// Components
		componentWriterTable.put("COMP_ARC", new CompWriterArc());
		// Each key maps to one shared instance that is reused for every slide written. COMP_IMAGE,
		// COMP_PICTURE and COMP_SHAPE all use CompWriterPicture.
		componentWriterTable.put("COMP_IMAGE", new CompWriterPicture());
		componentWriterTable.put("COMP_LINE", new CompWriterLine());
		// COMP_OVAL and COMP_RECTANGLE share CompWriterAdapter, and COMP_TEMPLATE shares
		// CompWriterSlide, so a change to one of these classes affects every name mapped to it.
		componentWriterTable.put("COMP_OVAL", new CompWriterAdapter());
		componentWriterTable.put("COMP_PICTURE", new CompWriterPicture());
		componentWriterTable.put("COMP_PIE", new CompWriterPie());
		componentWriterTable.put("COMP_POLYGON", new CompWriterPolygon());
		componentWriterTable.put("COMP_RECTANGLE", new CompWriterAdapter());
		componentWriterTable.put("COMP_ROUND_RECTANGLE", new CompWriterRoundRectangle());
		componentWriterTable.put("COMP_SHAPE", new CompWriterPicture());
		componentWriterTable.put("COMP_SLIDE", new CompWriterSlide());
		componentWriterTable.put("COMP_SLIDELINKED", new CompWriterSlideLinked());
		componentWriterTable.put("COMP_SLIDELINKED_PAPER", new CompWriterSlideLinkedPaper());
		componentWriterTable.put("COMP_TABLE", new CompWriterTable());
		componentWriterTable.put("COMP_CELL", new CompWriterCell());
		componentWriterTable.put("COMP_TEMPLATE", new CompWriterSlide());
		componentWriterTable.put("COMP_TEXT", new CompWriterText());
		
		// Models
		modelWriterTable.put("MODEL_DEFAULT", new ModelWriterDefault());
		// Image, picture and shape models share ModelWriterPicture, and MODEL_SLIDE_LINKED_PAPER
		// shares ModelWriterSlide with MODEL_SLIDE.
		modelWriterTable.put("MODEL_IMAGE", new ModelWriterPicture());
		modelWriterTable.put("MODEL_PICTURE", new ModelWriterPicture());
		modelWriterTable.put("MODEL_SHAPE", new ModelWriterPicture());
		modelWriterTable.put("MODEL_SLIDE", new ModelWriterSlide());
		modelWriterTable.put("MODEL_SLIDE_LINKED_PAPER", new ModelWriterSlide());
		modelWriterTable.put("MODEL_TABLE", new ModelWriterTable());
	}
}
