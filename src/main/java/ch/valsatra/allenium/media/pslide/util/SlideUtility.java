package ch.valsatra.allenium.media.pslide.util;

import talnora.protocol.acp.AcpDataInterfaceMap;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.util.reader.SlideXMLReader;
import ch.valsatra.allenium.media.pslide.util.writer.SlideWriterFactory;
import ch.valsatra.allenium.media.pslide.util.writer.SlideWriterInterface;
import ch.valsatra.allenium.protocol.variable.VariableValueInterface;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.PrintfFormat;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlUtility;

import edu.umd.cs.piccolo.PNode;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Static helpers that recognise slide documents by tag, build slide XML from fixed templates, and
 * convert values to and from the strings used in slide XML.
 */
public class SlideUtility {

	/**
	 * This method creates a object id which can be used as unique identificator.
	 */
	public static String createObjectId(SlideInterface aComponent) {
		// The time modulo 10,000,000 ms fills the upper digits and the identity hash modulo 10,000
		// the last four. For example, a time part of 1234567 and a hash part of 4321 give
		// "12345674321". The time part repeats every 10,000,000 ms, which is under three hours.
		return Long.toString(System.currentTimeMillis() % 10000000 * 10000 + System.identityHashCode(aComponent) % 10000);
	}

	/**
	 * This method return true only if the xml-document is in a template slide format.
	 * 
	 * @param aXmlDocument xml-document to parse
	 * 
	 * @returns returns true if the document is a template slide
	 */
	public static boolean isTemplateSlide(String aXmlDocument) {
		// return true only if this is a template instance
		if (aXmlDocument.indexOf("<COMP_TEMPLATE ") >= 0) {
			// This is a plain text search with no parsing, so a match anywhere in the document
			// counts. The trailing space means the tag must carry at least one attribute.
			return true;
		}
		return false;
	}

	/**
	 * This method return true only if the xml-document is an instance of a linked slide.
	 * 
	 * @param aXmlDocument xml-document to parse
	 * 
	 * @returns returns true if the document is a linked slide
	 */
	public static boolean isLinkedSlide(String aXmlDocument) {
		// return true only if this is a linked slide instance
		if (aXmlDocument.indexOf("<COMP_SLIDELINKED ") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * This method return true only if the xml-document is an instance of a standard slide.
	 * 
	 * @param aXmlDocument xml-document to parse
	 * 
	 * @returns returns true if the document is a standard slide
	 */
	public static boolean isNormalSlide(String aXmlDocument) {
		// The trailing space keeps "<COMP_SLIDELINKED " from matching here, because the character
		// after SLIDE is then 'L'.
		if (aXmlDocument.indexOf("<COMP_SLIDE ") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * This method return the template id to which the specified slide belongs.
	 * 
	 * @param aXmlDocument xml-document to parse
	 * 
	 * @returns returns the templateid or 0
	 */
	public static long getTemplateId(String aXmlDocument) {
		// check at first if the document is a linked slide otherwise return immediate 0
		if (!isLinkedSlide(aXmlDocument)) {
			return 0;
		}
		// identify the id of the template
		int startindex = aXmlDocument.indexOf("templateid=\"") + 12;
		// 12 is the length of templateid=" so startindex points at the first character of the
		// value, which runs to the next quote. Only the first templateid in the document is read,
		// e.g. templateid="42" gives 42.
		int endindex = aXmlDocument.indexOf("\"", startindex);
		// A value that is not a whole number throws NumberFormatException.
		return Long.parseLong(aXmlDocument.substring(startindex, endindex)); // return the template id
	}

	/**
	 * This method replace the old template id with the new one and returns a new xml document.
	 * 
	 * @param aXmlDocument xml-document to parse
	 * 
	 * @returns returns the new xml-document
	 */
	public static String setTemplateId(String aXmlDocument, long aId) {
		// check at first if the document is a linked slide otherwise return the document unchanged
		if (!isLinkedSlide(aXmlDocument)) {
			return aXmlDocument;
		}
		// identify the id of the template
		int startindex = aXmlDocument.indexOf("templateid=\"") + 12;
		int endindex = aXmlDocument.indexOf("\"", startindex);
		StringBuffer sb = new StringBuffer();
		// Everything up to the opening quote and from the closing quote on is kept, so only the
		// value changes. For example, templateid="42" with aId 7 becomes templateid="7".
		sb.append(aXmlDocument.substring(0, startindex));
		sb.append(aId);
		sb.append(aXmlDocument.substring(endindex));
		return sb.toString(); // return the new xml-document
	}

	/**
	 * This methos convert the specified xml-document to a Slide instance.
	 * 
	 * @param xmlDocument xml-document to parse
	 * 
	 * @returns returns a slide instance
	 * 
	 * @throws ParserConfigurationException exception in parsing the xml-document
	 * @throws SAXException exception in parsing the xml-document
	 * @throws IOException exception in parsing the xml-document
	 */
	public static Slide xmlToSlide(String xmlDocument) throws ParserConfigurationException, SAXException, IOException {
		SlideXMLReader reader = new SlideXMLReader();
		reader.parse(xmlDocument);
		Slide s = reader.getSlide();
		// A document the reader cannot turn into a slide yields an empty Slide rather than null,
		// so callers always get an instance. The whole document goes into the warning log.
		if (s == null) {
			if (Logging.isLogLevelWarning()) {
				Logging.logWarning(new StringBuilder("could not convert XML document: ").append(xmlDocument).toString());
			}
			s = new Slide();
		}
		return s;
	}

	/**
	 * This methos convert the specified pslide component to a xml document.
	 * 
	 * @param slide slide to convert
	 * 
	 * @returns returns a xml-document or null on error
	 */
	public static String slideToXml(Slide slide) {
		// write the file into the specified stream
		ByteArrayOutputStream os = null;
		String xml = null;
		try {
			// open the output stream
			os = new ByteArrayOutputStream();
			SlideWriterInterface writer = SlideWriterFactory.getWriter("0");
			writer.writeSlide(slide, os);
			xml = os.toString("UTF-8"); // convert the stream to a string
		} catch (Throwable exc) {
			// Any failure, including one from the writer, is reported later on the info bus and
			// null is returned, so callers must check for null.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));
		}
		return xml; // return xml-document if all is ok
	}

	/**
	 * This methos write a template parameter to the specified writer.
	 * 
	 * @param wos writer
	 * @param value template parameter to write
	 * 
	 * @throws IOException exception in writing to the writer
	 */
	public static void writeTemplateParameter(Writer wos, VariableValueInterface value) throws IOException {
		wos.write("  <template_value name=\"");
		// Name and value are escaped because they sit inside quoted attributes; the type is a
		// plain integer and needs no escaping.
		wos.write(XmlUtility.replaceXmlReservedChars(value.getVariableName()));
		wos.write("\" type=\"");
		wos.write(Integer.toString(value.getVariableType()));
		wos.write("\" value=\"");
		wos.write(XmlUtility.replaceXmlReservedChars(value.getVariableValue()));
		wos.write("\" />\n");
	}

	/**
	 * This method creates a slide which shows the specified image.
	 * 
	 * @param imageid id of the image to show on the slide
	 * 
	 * @returns returns a new created slide instance
	 */
	public static Slide createImageSlide(long imageid, int aType, int width, int height, String reviseName) {
		Slide slide = new Slide();
		slide.setBackground(new PColor());
		try {
			Rectangle bounds = new Rectangle(0, 0, width, height);
			slide.setBounds(bounds);
			PSlidePicture slideImage = new PSlidePicture();
			slideImage.setBounds(bounds);
			slideImage.setPictureId(imageid, aType);
			// is there a revise name
			if (reviseName != null && reviseName.length() > 0) {
				// This is the same category 5 that createUniqueReviseName enumerates when it looks
				// for clashing names.
				slideImage.setVariableCategory(5);
				slideImage.setVariableName(reviseName);
			}
			slide.addChild(slideImage);
		}
		// ignore exceptions for this short method
		catch (Throwable ex) {
			// Failures are only logged; the slide is still returned, possibly without the picture.
			Logging.logWarning(ex);
		}
		return slide;
	}

	/**
	 * This method creates a slide which shows the specified document node.
	 * 
	 * @param aId id of the document node to show on the slide
	 * @param width width of this slide
	 * @param height height of this slide
	 * 
	 * @returns returns a new created slide instance
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Slide createDocumentSlide(long aId, int width, int height) throws ParserConfigurationException, SAXException, IOException {
		// The order follows the template placeholders: slide width and height, the same size again
		// for the inner component, then the node id.
		String[] args = new String[5];
		args[0] = Integer.toString(width);
		args[1] = Integer.toString(height);
		args[2] = args[0];
		args[3] = args[1];
		args[4] = Long.toString(aId);
		return xmlToSlide(documentSlideXmlDocument.sprintf(args));
	}

	/**
	 * This method creates a component which shows the specified image (id).
	 */
	public static PSlidePicture createImageComponent(long aId, int aType, double aX, double aY, double aWidth, double aHeight) {
		PSlidePicture slideImage = new PSlidePicture();
		slideImage.setBounds(new Rectangle2D.Double(aX, aY, aWidth, aHeight));
		slideImage.setBackground(new PColor());
		slideImage.setPictureId(aId, aType);
		return slideImage;
	}

	/**
	 * This method creates a slide which shows the specified shape (id).
	 */
	public static String createShapeSlideXmlDocument(long aShapeId, int width, int height) {
		String[] args = new String[5];
		args[0] = Integer.toString(width);
		args[1] = Integer.toString(height);
		args[2] = args[0];
		args[3] = args[1];
		args[4] = Long.toString(aShapeId);
		return shapeSlideXmlDocument.sprintf(args);
	}

	/**
	 * This method creates a slide which shows the specified image (id). If reviseName is set, then the image is represented as a variable.
	 */
	public static String createImageSlideXmlDocument(long imageid, int width, int height, String reviseName) {
		// Only null selects the plain template; an empty name still goes into the revise
		// attribute, unlike in createImageSlide.
		if (reviseName == null) {
			String[] args = new String[5];
			args[0] = Integer.toString(width);
			args[1] = Integer.toString(height);
			args[2] = args[0];
			args[3] = args[1];
			args[4] = Long.toString(imageid);
			return imageSlideXmlDocument.sprintf(args);
		} else {
			// The revise name comes before the image id, matching the placeholder order of
			// imageSlideWithReviseXmlDocument.
			String[] args = new String[6];
			args[0] = Integer.toString(width);
			args[1] = Integer.toString(height);
			args[2] = args[0];
			args[3] = args[1];
			args[4] = XmlUtility.replaceXmlReservedChars(reviseName);
			args[5] = Long.toString(imageid);
			return imageSlideWithReviseXmlDocument.sprintf(args);
		}
	}

	public final static int DEFAULT_SLIDE_WIDTH = 1024;

	public final static int DEFAULT_SLIDE_HEIGHT = 768;

	/** 
	 * This method creates a paper slide attribute with a default product id '0' and format id '0'.
	 * @return returns the created as data map object
	 */
	public static AcpDataInterfaceMap createDefaultPaperSlideAttribute() {
		return createPaperSlideAttribute("0", "0");
	}

	/**
	 * This method create a paper slide attribute for the product id and format id.
	 * 
	 * @param aProductId
	 * @param aFormatId
	 * 
	 * @return returns the created as data map object
	 */
	public static AcpDataInterfaceMap createPaperSlideAttribute(String aProductId, String aFormatId) {
		AcpDataInterfaceMap attr = new AcpDataInterfaceMap();
		attr.set("target", 1); // paper
		attr.set("product", aProductId);
		attr.set("format", aFormatId);
		return attr;
	}

	/**
	 * Default size of a paper slide in mm.
	 */
	public final static int DEFAULT_PAPER_SLIDE_WIDTH = 199;

	/**
	 * Also in mm.
	 */
	public final static int DEFAULT_PAPER_SLIDE_HEIGHT = 85;

	/**
	 * This method creates a paper slide with the default size.
	 * 
	 * @return returns the created as xml document
	 */
	public static String createDefaultPaperSlideXmlDocument() {
		return createPaperSlideXmlDocument(DEFAULT_PAPER_SLIDE_WIDTH, DEFAULT_PAPER_SLIDE_HEIGHT);
	}

	/**
	 * This method creates a paper slide.
	 * 
	 * @param aWidth the width of the slide in mm
	 * @param aHeight the height of the slide in mm
	 * @return returns the created as xml document
	 */
	public static String createPaperSlideXmlDocument(double aWidth, double aHeight) {
		String[] parameter = new String[2];
		// Millimetres are converted to pixels and truncated, so fractions of a pixel are dropped.
		parameter[0] = Integer.toString((int) SystemUtility.mmToPixel(aWidth));
		parameter[1] = Integer.toString((int) SystemUtility.mmToPixel(aHeight));
		return emptyPaperSlideXmlDocument.sprintf(parameter);
	}

	/**
	 * This method creates a empty paper template.
	 * 
	 * @return returns the slide as xml document
	 */
	public static String createDefaultPaperTemplateXmlDocument() {
		return createPaperTemplateXmlDocument(DEFAULT_PAPER_SLIDE_WIDTH, DEFAULT_PAPER_SLIDE_HEIGHT);
	}

	/**
	 * This method creates a empty paper template.
	 * 
	 * @param aWidth the width of the template in mm
	 * @param aHeight the height of the template in mm
	 * 
	 * @return returns the template as xml document
	 */
	public static String createPaperTemplateXmlDocument(double aWidth, double aHeight) {
		String[] parameter = new String[2];
		parameter[0] = Integer.toString((int) SystemUtility.mmToPixel(aWidth));
		parameter[1] = Integer.toString((int) SystemUtility.mmToPixel(aHeight));
		return emptyPaperTemplateXmlDocument.sprintf(parameter);
	}

	/**
	 * This method creates a unique name for the specified component.
	 * 
	 * @param aName the name which should be verified for the specified component
	 * @param aComponent makes the variable of this component unique
	 * 
	 * @return returns the unique variable name for the specified component
	 */
	public static String createUniqueReviseName(String aName, SlideInterface aComponent) {
		SlideInterface parent = aComponent;
		try {
			// Walks up the node tree to the enclosing Slide. A parent that is not a SlideInterface
			// throws ClassCastException, which is caught, and the name then comes back unchanged.
			while (parent != null && !(parent instanceof Slide)) {
				parent = (SlideInterface) ((PNode) parent).getParent();
			}
		} catch (Throwable ex) {
			Logging.logWarning(ex);
			parent = null;
		}
		// the parent set is null? Do nothing
		if (parent == null) {
			return aName;
		}

		// Only components of category 5 are compared; a null list also returns the name unchanged.
		ArrayList<SlideReviseValueInterface> list = parent.enumerateReviseComponent(5);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SlideReviseValueInterface p = list.get(i);
				// The component itself is skipped by identity, so its own current name does not
				// count as a clash.
				if (p == aComponent) {
					continue;
				}
				// the name is already in use? Then we must generate a new name and check again from the start
				if (SystemUtility.equalObject(aName, p.getVariableName())) {
					// The list index is appended and the scan restarts at 0 (the loop increments
					// -1), so the new name is checked against every entry again. For example,
					// "img" clashing at index 3 becomes "img3", and if "img3" then clashes at
					// index 5 it becomes "img35".
					aName += Integer.toString(i);
					i = -1;
					continue;
				}
			}
			return aName;
		}
		return aName;
	}

	/**
	 * This method convert the specified string in comma separated to a frame lines array.
	 * 
	 * @param value comma separated frame lines
	 * 
	 * @return returns a boolean array of the six frame lines
	 */
	public static boolean[] stringToFrameLines(String value) {
		try {
			StringTokenizer tokens = new StringTokenizer(value.trim(), ",");
			// Exactly six comma separated entries are read and any extra ones are ignored. Only an
			// entry equal to "true" after trimming is set, so "TRUE" reads as false.
			boolean[] frame = new boolean[6];
			for (int i = 0; i < 6; i++) {
				frame[i] = tokens.nextToken().trim().equals("true");
			}
			return frame;
		} catch (Throwable ex) {
			Logging.logWarning(ex);
			// A null value or fewer than six entries end up here, giving six false lines.
			return new boolean[6];
		}
	}

	/**
	 * This method convert the specified frame lines to its string representation.
	 * 
	 * @param frame frame lines
	 * 
	 * @return returns boolean as string
	 */
	public static String frameLinesToString(boolean[] frame) {
		StringBuffer buf = new StringBuffer();
		// The array must hold at least six entries. Output such as
		// "true,false,false,false,false,true" is read back by stringToFrameLines.
		for (int i = 0; i < 6; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(frame[i] ? "true" : "false");
		}
		return buf.toString(); // return the created string
	}

	/**
	 * This method converts the specified string to the picture adjust value.
	 * 
	 * @param aValue string to convert
	 * 
	 * @return returns the picture adjust value
	 */
	public static int stringToPictureAdjust(String aValue) {
		// These codes must stay in step with pictureAdjustToString and the adjust switch in
		// SvgPainter: 0 none, 1 tile, 2 stretch, 3 zoom. Null and unknown strings give 2, and the
		// comparison is case-sensitive.
		if (aValue == null) {
			return 2;
		} else if (aValue.equals("none")) {
			return 0;
		} else if (aValue.equals("zoom")) {
			return 3;
		} else if (aValue.equals("tile")) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * This method converts the specified picture adjust integer value to a string.
	 * 
	 * @param aAdjust picture adjust integer value
	 * 
	 * @return returns the picture adjust in string representation
	 */
	public static String pictureAdjustToString(int aAdjust) {
		switch (aAdjust) {
		case 0:
			return "none";
		case 1:
			return "tile";
		case 3:
			return "zoom";
		default:
			// Any code other than 0, 1 and 3 writes "stretch", which reads back as 2.
			return "stretch";
		}
	}

	/**
	 * This method converts the specified string to the horizontal alignment.
	 * 
	 * @param aValue string to convert
	 * 
	 * @return returns the horizontal alignment
	 */
	public static int stringToHorizontalAlignment(String aValue) {
		return StringUtility.stringToHorizontalAlignment(aValue);
	}

	/**
	 * This method converts the specified horizontal alignment integer value to a string.
	 * 
	 * @param aValue horizontal integer value to convert
	 * 
	 * @return alignment as string
	 */
	public static String horizontalAlignmentToString(int aValue) {
		return StringUtility.horizontalAlignmentToString(aValue);
	}

	/**
	 * This method converts the specified string to the vertical alignment.
	 * 
	 * @param aValue string to convert
	 * 
	 * @return returns the vertical alignment
	 */
	public static int stringToVerticalAlignment(String aValue) {
		return StringUtility.stringToVerticalAlignment(aValue);
	}

	/**
	 * This method converts the specified vertical alignment integer value to a string.
	 * 
	 * @param aValue vertical integer value to convert
	 * 
	 * @return alignment as string
	 */
	public static String verticalAlignmentToString(int aValue) {
		return StringUtility.verticalAlignmentToString(aValue);
	}

	/**
	 * Xml-template of an empty paper slide.
	 */
	private final static PrintfFormat emptyPaperSlideXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?>" + //
			"<COMP_SLIDE width=\"%s\" height=\"%s\" opaque=\"true\" foreground=\"0:0:0\" background=\"255:255:255\"/>");

	/**
	 * Xml document of an empty paper template.
	 */
	private final static PrintfFormat emptyPaperTemplateXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?>" + //
			"<COMP_TEMPLATE width=\"%s\" height=\"%s\" opaque=\"true\"/>");

	/**
	 * Xml document of an image slide (witout revise name).
	 */
	private final static PrintfFormat imageSlideXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?> " + //
			"<COMP_SLIDE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\" background=\"255:255:255\" > " + //
			"<COMP_IMAGE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\" background=\"255:255:255\" imageid=\"%s\"/> " + //
			"</COMP_SLIDE>");

	/**
	 * Xml document of a document slide.
	 */
	private final static PrintfFormat documentSlideXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?> " + //
			"<COMP_SLIDE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"255:255:255\" background=\"0:0:0\" > " + //
			"<COMP_DOCUMENT x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"true\" nodeid=\"%s\" /> " + //
			"</COMP_SLIDE>");

	/**
	 * Xml document of an image slide (with revise attribute).
	 */
	private final static PrintfFormat imageSlideWithReviseXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?> " + //
			"<COMP_SLIDE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\"> " + //
			"<COMP_IMAGE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\" background=\"255:255:255\" revisetype=\"1\" revise=\"%s\" imageid=\"%s\"/> " + //
			"</COMP_SLIDE>");

	/**
	 * Xml document of a shape slide.
	 */
	private final static PrintfFormat shapeSlideXmlDocument = new PrintfFormat("<?xml version=\"1.0\" ?> " + //
			"<COMP_SLIDE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\"> " + //
			"<COMP_SHAPE x=\"0\" y=\"0\" width=\"%s\" height=\"%s\" printable=\"true\" opaque=\"false\" foreground=\"0:0:0\" background=\"255:255:255\" shapeid=\"%s\"/> " + //
			"</COMP_SLIDE>");

}
