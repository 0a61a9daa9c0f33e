package ch.valsatra.allenium.client.util.slide;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.PrintfFormat;
import ch.valsatra.util.date.ValsaTraDateFactory;

import edu.umd.cs.piccolo.PNode;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The Class SlideConversionUtility.
 */
public class SlideConversionUtility
{
    /**
     * Convert template to slide <br>
     * converts template document to slide document.
     *
     * @param aXmlDocument
     *            template document
     * @return slide xml document
     */
    public static String convertTemplateToSlide(final String aXmlDocument)
    {
       // The opening tag is matched with its trailing space so that only the element name changes.
       // A tag that continues with other characters, such as an underscore, is left untouched. The
       // patterns hold no regex metacharacters, so replaceAll acts as a plain text replacement
       // here.
       String xml = aXmlDocument.replaceAll("<COMP_TEMPLATE ", "<COMP_SLIDE ");
       // This matches the closing tag and also an opening tag that has no attributes, which the
       // first replacement missed.
       return xml.replaceAll("COMP_TEMPLATE>", "COMP_SLIDE>");
    }

    /**
     * Convert slide to template <br>
     * converts slide document to template document.
     *
     * @param aXmlDocument
     *            slide document
     * @return template xml document
     */
    public static String convertSlideToTemplate(final String aXmlDocument)
    {
        // This is the reverse of convertTemplateToSlide, with the same two-step rename: first the
        // opening tag with its space, then any "COMP_SLIDE>" ending.
        String xml = aXmlDocument.replaceAll("<COMP_SLIDE ", "<COMP_TEMPLATE ");
        return xml.replaceAll("COMP_SLIDE>", "COMP_TEMPLATE>");
    }

    /**
     * Convert template to linked slide <br>
     * converts template slide to link slide.
     *
     * @param aTemplateRecord
     *            template record
     * @return linked slide
     * @throws ParserConfigurationException
     *             could not init sax parser
     * @throws SAXException
     *             error on parsing document
     * @throws IOException
     *             on I/O error
     */
    public static String convertTemplateToLinked(final AcpNodeRecord aTemplateRecord)
    throws ParserConfigurationException, SAXException, IOException
    {
        // The template is parsed only to read its size. Width and height are cut to int, so 800.7
        // becomes "800".
        Slide template = SlideUtility.xmlToSlide(aTemplateRecord.getData());
        // The array order must follow the %s placeholders: width, height, then template id.
        return linkedSlideXmlDocument.sprintf(new String[] {Integer.toString((int) template.getWidth()),
                Integer.toString((int) template.getHeight()),
                Long.toString(aTemplateRecord.getId())});
    }

    /**
     * Convert template to linked paper slide <br>
     * convertes a paper slide template to a paper template slide.
     *
     * @param aTemplateRecord
     *            the template record
     * @param aRowId
     *            row id
     * @return xml document
     * @throws ParserConfigurationException
     *             could not init sax parser
     * @throws SAXException
     *             error on parsing xml
     * @throws IOException
     *             on I/O error
     */
    public static String convertTemplateToLinkedPaper(
            final AcpNodeRecord aTemplateRecord,
            final int aRowId)
    throws ParserConfigurationException, SAXException, IOException
    {
        Slide template = SlideUtility.xmlToSlide(aTemplateRecord.getData());
        // This uses the same order as convertTemplateToLinked, with the row id added as the fourth
        // placeholder.
        return linkedPaperSlideXmlDocument.sprintf(new String[] {
                Integer.toString((int) template.getWidth()),
                Integer.toString((int) template.getHeight()),
                Long.toString(aTemplateRecord.getId()),
                Integer.toString(aRowId)});
    }

    /**
     * Convert linked to slide convert linked slide document to slide document.
     *
     * @param aXmlDocument
     *            linked xml document
     * @return slide xml document
     * @throws ParserConfigurationException
     *             could not init sax parser
     * @throws SAXException
     *             error on parsing xml document
     * @throws IOException
     *             on I/O error
     */
    public static String convertLinkedToSlide(final String aXmlDocument)
    throws ParserConfigurationException, SAXException, IOException
    {
        return convertLinkedSlide(aXmlDocument, "COMP_SLIDE");
    }

    /**
     * Convert linked to template convert linked slide document to template document.
     *
     * @param aXmlDocument
     *            linked xml document
     * @return template xml document
     * @throws ParserConfigurationException
     *             could not init sax parser
     * @throws SAXException
     *             error on parsing xml document
     * @throws IOException
     *             on I/O error
     */
    public static String convertLinkedToTemplate(final String aXmlDocument)
    throws ParserConfigurationException, SAXException, IOException
    {
        return convertLinkedSlide(aXmlDocument, "COMP_TEMPLATE");
    }

    /**
     * Convert linked slide replace linked slide tag and references with "normal" tag and refecences.
     *
     * @param aXmlDocument
     *            linked slide document
     * @param aCompName
     *            new component name
     * @return replaced xml document
     * @throws ParserConfigurationException
     *             could not init sax parser
     * @throws SAXException
     *             error on parsing xml document
     * @throws IOException
     *             on I/O error
     */
    private static String convertLinkedSlide(final String aXmlDocument, final String aCompName)
    throws ParserConfigurationException, SAXException, IOException
    {
        // Models are loaded through loadSlideManager before the children are inspected. The first
        // child is taken as the referenced template slide.
        Slide refSlide = SlideUtility.xmlToSlide(aXmlDocument);
        refSlide.loadModels(loadSlideManager);
        if (refSlide.getModel() != null)
        {
        	refSlide.getModel().loadResources();
        }

        // Only the first child is used. With no children, the tags are still renamed, but no
        // background, colours, transparency or children are copied.
        if (refSlide.getChildrenCount() > 0)
        {
            refSlide =  (Slide) refSlide.getChild(0);
        }
        else
        {
            refSlide = null;
        }

        // A COMP_SLIDELINKED_PAPER document matches none of these patterns, because the name
        // continues with an underscore. The model name is matched with its quotes, so only that
        // exact attribute value changes.
        String xml = aXmlDocument.replaceAll("<COMP_SLIDELINKED ", "<" + aCompName + " ");
        xml = xml.replaceAll("COMP_SLIDELINKED>", aCompName + ">");
        xml = xml.replaceAll("\"MODEL_SLIDELINKED\"", "\"MODEL_SLIDE\"");

        // The renamed document is parsed again, so its own attributes are kept. Content then comes
        // from the reference slide.
        Slide slide = SlideUtility.xmlToSlide(xml);
        if (refSlide != null)
        {
            slide.setBackground(refSlide.getBackground());
            slide.setForeground(refSlide.getForeground());
            slide.setTransparency(refSlide.getTransparency());

            // Walking from the last child and always inserting at index 0 keeps the reference
            // order and places the copies before any existing children. Clones are added because
            // Piccolo's addChild takes a node away from its current parent.
            for (int i = refSlide.getChildrenCount() - 1; i >= 0; i--)
            {
                PNode child = refSlide.getChild(i);
                slide.addChild(0, (PNode) child.clone());
            }
        }

        return SlideUtility.slideToXml(slide);
    }

    /**
     * The paper slide xml document.
     */
    private static final PrintfFormat linkedPaperSlideXmlDocument = new PrintfFormat(
        "<?xml version=\"1.0\" ?>" +
        "<COMP_SLIDELINKED_PAPER width=\"%s\" height=\"%s\" templateid=\"%s\" rowid=\"%s\">" +
            "<model name=\"MODEL_SLIDE_LINKED_PAPER\"/>" +
        "</COMP_SLIDELINKED_PAPER>");

  /**
   * The slide xml document.
   */
  private static final PrintfFormat linkedSlideXmlDocument = new PrintfFormat(
          "<?xml version=\"1.0\" ?>" +
          "<COMP_SLIDELINKED width=\"%s\" height=\"%s\" templateid=\"%s\">" +
              "<model name=\"MODEL_SLIDE\"/>" +
          "</COMP_SLIDELINKED>");


/**
 * This manager is used only while converting. It reads the clock from ValsaTraDateFactory instead
 * of AppEnv and supplies no Swing canvas.
 */
private static SlideManagerInterface loadSlideManager = new SlideManagerAdapter()
{
	public ValsaTraDateInterface getCurrentClock()
	{
		return ValsaTraDateFactory.newDate();
	}

	public PSwingCanvas getSwingCanvas()
	{
		return null;
	}
};
}
