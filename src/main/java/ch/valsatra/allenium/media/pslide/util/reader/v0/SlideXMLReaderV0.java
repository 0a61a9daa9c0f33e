package ch.valsatra.allenium.media.pslide.util.reader.v0;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.model.ModelSlide;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.util.SlideFactory;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.allenium.media.pslide.util.reader.SlideReaderInterface;
import ch.valsatra.allenium.media.pslide.util.reader.setter.CompSetterInterface;
import ch.valsatra.allenium.media.pslide.util.reader.setter.ModelSetterInterface;
import ch.valsatra.allenium.media.pslide.util.reader.setter.SetterFactory;
import ch.valsatra.allenium.protocol.attribute.AttributeDefinition;
import ch.valsatra.allenium.protocol.attribute.AttributeUtility;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.ValsaTraException;

import edu.umd.cs.piccolo.PNode;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reader implementation that handles the version 0 of the XML Slide Description (XSD).
 */
public class SlideXMLReaderV0 implements SlideReaderInterface {

	/** The currently read slide. */
	private transient Slide slide = null;
	
	/** The stack. */
	private transient Stack<StackTrace> stack = new Stack<StackTrace>();
	
	
	/**
	 * Instantiates a new slide xml reader v0.
	 */
	public SlideXMLReaderV0() {
		// The base frame in STATE_SLIDE makes the first element create the slide. Once the root
		// element has ended, this frame is again at the bottom of the stack.
		stack.push(new StackTrace(null, -1, STATE_SLIDE, SUBSTATE_NONE));
	}
	
	
	/**
	 * The Class StackTrace.
	 */
	private static class StackTrace {
		
		/** The object. */
		public Object object;
		
		/** The state. */
		public int state;
		
		/** The substate. */
		public int substate;

		/**
		 * Instantiates a new stack trace.
		 * 
		 * @param aObject the object
		 * @param index the index
		 * @param aState the state
		 * @param aSubstate the substate
		 */
		public StackTrace(Object aObject, int index, int aState, int aSubstate) {
			object = aObject;
			state = aState;
			substate = aSubstate;
		}
	}

	
	
	/***************************************************************************
	 * The states are stored as int and identified by a couple of final integers.
	 */

	/** The Constant STATE_SLIDE. */
	private final static int STATE_SLIDE = 0;
	
	/** The Constant STATE_COMPONENT. */
	private final static int STATE_COMPONENT = 1;
	
	/** The Constant STATE_LAYOUT. */
	private final static int STATE_LAYOUT = 2;
	
	/** The Constant STATE_MODEL. */
	private final static int STATE_MODEL = 3;
	
	/** The Constant STATE_STROKE. */
	private final static int STATE_STROKE = 4;
	
	// Substates
	/** The Constant SUBSTATE_NONE. */
	private final static int SUBSTATE_NONE = -1;
		
	// Layout
	/** The Constant SUBSTATE_LAYOUT_ROW. */
	private final static int SUBSTATE_LAYOUT_ROW = 0;
	
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.media.pslide.util.reader.SlideReaderInterface#getSlide()
	 */
	public Slide getSlide() {
		return this.slide;
	}
	
	
	
	public void startElement(String aName, Attributes aAttributes) throws SAXException {
		// The top frame holds the object and state of the enclosing element. endElement pops one
		// frame per end tag, so the branches below push one frame for each element they accept,
		// keeping the two in step.
		StackTrace trace = stack.peek();
		switch (trace.state) {
			
			/***********************************
			 * Slide
			 */
			case STATE_SLIDE:
				// Only one root slide is allowed per document. This also rejects any element
				// inside a raster, because raster pushes a STATE_SLIDE frame after the slide
				// already exists.
				if (slide != null) {
					throw new SAXException(new ValsaTraException(90002, aName));
				}
				
				SlideInterface sc = null;
				// Exceptions from the factory are swallowed, so an unknown root name ends in the
				// same 90002 error as a null result.
				try {
					sc = SlideFactory.createSlideComponent(aName);
				} catch (Throwable e) {
				}
				if (sc == null) {
					throw new SAXException(new ValsaTraException(90002, aName));
				}
				this.slide = (Slide)sc;
				
				stack.push(new StackTrace(slide, -1, STATE_COMPONENT, SUBSTATE_NONE));
				CompSetterInterface ard = SetterFactory.getComponentSetter(aName);
				ard.setAttributes(sc, aAttributes, 0);
				break;
				
			/***********************************
			 * Component
			 */
			case STATE_COMPONENT:
				// Check for model
				if (aName.equals("model")) {
					// The name attribute selects both the model class and its setter; without it
					// no model can be built.
					String value = aAttributes.getValue("name");
					if (value == null) {
						throw new SAXException(new ValsaTraException(90002, aName));
					}
					
					SlideModelInterface model = SlideFactory.createSlideModel(value);
					if (model == null) {
						throw new SAXException(new ValsaTraException(90002, aName));
					}
					// A model without a registered setter is kept with its default values.
					ModelSetterInterface setter = SetterFactory.getModelSetter(value);
					if (setter != null) {
						setter.setAttributes(model, aAttributes, 0);
					}
					
					// Register model
					((SlideInterface)trace.object).setModel(model);
					
					// Set the table name to the slide, if available
					if (model instanceof ModelTable
							&& ((ModelTable)model).getTableType() instanceof ModelTableTypeAdapter) {
						// Only a non-empty table name replaces the object name of the owning
						// component.
						ModelTableTypeAdapter mtta = (ModelTableTypeAdapter)((ModelTable)model).getTableType();
						String tablename = mtta.getTableName();
						if (tablename != null && tablename.length() > 0) {
							((SlideInterface)trace.object).setObjectName(tablename);
						}
					}
					
					// Nested action and template_value elements are handled against this model in
					// STATE_MODEL.
					stack.push(new StackTrace(model, -1, STATE_MODEL, SUBSTATE_NONE));
				} else if (aName.equals("stroke")) {
					// Stroke and color are parsed even when the component has no stroke support. A
					// non-numeric thickness throws NumberFormatException here.
					SlideStroke stroke = getStrokeObject(aAttributes);
					PColor color = getStrokeColor(aAttributes);
					if ((trace.object instanceof SlideStrokeInterface)) {
						((SlideStrokeInterface)trace.object).setStroke(stroke);
						if (color != null) {
							((SlideInterface)trace.object).setForeground(color);
						}
					}
					// The stroke gets its own frame, so the matching endElement pops it and not
					// the component.
					stack.push(new StackTrace(stroke, -1, STATE_STROKE, SUBSTATE_NONE));
				} else if (aName.equals("raster")) {
					stack.push(new StackTrace(null, -1, STATE_SLIDE, SUBSTATE_NONE));
				} else {
					// Add as child of the current slidecomponent
					sc = SlideFactory.createSlideComponent(aName);
					// Unlike for the root, factory exceptions propagate here. The child is
					// inserted at index 0, so for siblings A then B in the file, B ends up first
					// among the children.
					if (sc == null) {
						throw new SAXException(new ValsaTraException(90002, aName));
					}
					((PNode)trace.object).addChild(0, (PNode)sc);
					ard = SetterFactory.getComponentSetter(aName);
					ard.setAttributes(sc, aAttributes, 0);
					
					// Push to stack
					stack.push(new StackTrace(sc, -1, STATE_COMPONENT, SUBSTATE_NONE));
				}
				break;
				
			/***********************************
			 * Layout
			 */
			case STATE_LAYOUT:
				// A layout takes only row elements, and a row takes no children at all.
				switch (trace.substate) {
					case SUBSTATE_NONE:
						if (aName.equals("row")) {
							stack.push(new StackTrace(null, -1, STATE_LAYOUT, SUBSTATE_LAYOUT_ROW));
						} else {
							throw new SAXException(new ValsaTraException(90002, aName));
						}
						break;
						
					case SUBSTATE_LAYOUT_ROW:
						throw new SAXException(new ValsaTraException(90002, aName));
				} // switch substate
				break;
				
			/***********************************
			 * Model
			 */
			case STATE_MODEL:
				// Nested elements keep the same model as frame object, so a template_value inside
				// an action still reaches this model.
				if (aName.equals("action")) {
					// Push to stack
					stack.push(new StackTrace(trace.object, -1, STATE_MODEL, SUBSTATE_NONE));
				} else if (aName.equals("template_value")) {
					// Template values are recorded only on a ModelSlide; for other models the
					// element is just stacked.
					if (trace.object instanceof ModelSlide) {
						VariableValue param = getTemplateValue(aAttributes);
						((ModelSlide)trace.object).addReviseParameter(param);
					}
					// Push to stack
					stack.push(new StackTrace(trace.object, -1, STATE_MODEL, SUBSTATE_NONE));
				} else {
					// Other elements are ignored but still stacked, so their end tag pops their own frame.
					stack.push(new StackTrace(trace.object, -1, STATE_MODEL, SUBSTATE_NONE));
				}
				break;
		} //switch state
	}
	

	public void endElement(String aName) throws SAXException {
		// One frame is popped per end tag; the name is not checked against the frame.
		stack.pop();
	}
	
	
	public void dataElement(String aName, String aData) throws SAXException {
		// Character data is ignored
	}
	
	/**
	 * Creates a template value from the given attributes.
	 * 
	 * @param attr the attributes to read from
	 * 
	 * @return the template value
	 */
	private VariableValue getTemplateValue(Attributes attr) {
		// The value attribute serves both as the default of the definition and as the current
		// value.
		AttributeDefinition def = new AttributeDefinition();
		def.setName(attr.getValue("name"));
		String value = attr.getValue("value");
		def.setDefaultValue(value);
		
		// A missing or non-numeric type falls back to 0.
		int type = 0;
		try {
			type = Integer.parseInt(attr.getValue("type"));
		} catch (Throwable e) {
		}
		def.setType(type);
		// Type 1 reads enumnames and type 0 reads lines; any other type keeps only name, value and
		// type.
		switch (type) {
			case 1:
				String names = attr.getValue("enumnames");
				if (names != null) {
					def.setEnumNames(AttributeUtility.convertEnumnames(names));
				}
				break;
				
			case 0:
				String lines = attr.getValue("lines");
				if (lines != null) {
					// Unlike type, a non-numeric lines value is not caught and throws.
					def.setLines(Integer.parseInt(lines));
				}
				break;
		}		
		return new VariableValue(value, def);
	}
	
		
	private SlideStroke getStrokeObject(Attributes aAttributes) {
		String pattern = aAttributes.getValue("pattern");
		String value = aAttributes.getValue("thickness");

		SlideStroke stroke = new SlideStroke();
		// An empty pattern leaves the default pattern of SlideStroke in place.
		if (pattern != null && pattern.length() > 0) {
			stroke.setStrokePattern(pattern);
		}
		if (value != null) {
			stroke.setStrokeThickness(Integer.parseInt(value));
		}
		return stroke;
	}

	private PColor getStrokeColor(Attributes aAttributes) {
		// Returns null when no color attribute is given, so the component keeps its foreground.
		String value = aAttributes.getValue("color");
		if (value != null) {
			PColor color = new PColor();
			color.setColorFromString(value);
			return color;
		}
		return null;
	}
}
