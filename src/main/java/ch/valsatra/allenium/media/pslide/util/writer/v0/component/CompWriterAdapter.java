/*
 * Turns a slide component and its subtree into XML-like markup. write() opens a start tag named
 * after the component, and writeAttribute fills that tag with attributes. It then either
 * self-closes or writes the nested model, stroke and child elements before the end tag. write()
 * stores the target in the inherited writer field, which every helper here writes to, so it must
 * run before them. Children are written by looking up a writer for each child's name in
 * WriterFactoryV0 and calling its write(). Subclasses override writeAttribute to add type-specific
 * attributes and use the alignment, font, picture and scroll-policy helpers to turn numeric
 * settings into words.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.allenium.media.pslide.util.writer.ComponentWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.ModelWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.v0.WriterAdapter;
import ch.valsatra.allenium.media.pslide.util.writer.v0.WriterFactoryV0;
import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.piccolo.PFont;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class CompWriterAdapter
    extends WriterAdapter
    implements ComponentWriterInterface
{
    /**
     * A component with no model, no layout, no children and no stroke interface becomes a single
     * self-closing element, and any one of these forces separate open and close tags.
     * Stroke-capable components always take the long form, even when their stroke is null and
     * nothing ends up between the tags.
     */
    public void write(PSlideComponent aComp, Writer aWriter)
        throws IOException
    {
        writer = aWriter;
        writer.write("<");
        writer.write(aComp.getComponentName());
        // Attributes must be written here, before the closing '>' of the start tag, because
        // writeTag output and the polygon points text are written into the still-open tag.
        writeAttribute(aComp);
        if (
            (aComp.getModel() == null) && 
            (aComp.getLayout() == null) && 
            (aComp.getChildrenCount() == 0) &&
            (!(aComp instanceof SlideStrokeInterface))
           )
        {
            writer.write("/>\n");
        }
        else
        {
            // The nested elements follow in a fixed order: model first, then stroke, then the
            // children.
            writer.write(">\n");
            // write all sub components
            writeModel(aComp);
            writeLayout(aComp);
            writeStroke(aComp);
            writeChildren(aComp);
            writer.write("</");
            writer.write(aComp.getComponentName());
            writer.write(">\n");
        }
    }

    /**
     * write properties for sub component model
     * 
     * @param aComp 
     */
    protected void writeModel(PSlideComponent aComp)
        throws IOException
    {
        // dont write default model
        if ((aComp.getModel() == null) || 
            (aComp.getModel().getModelName().equals("MODEL_DEFAULT")))
        {
            return;
        }
        // The model writer is chosen by the model's name. An unknown name logs a warning if
        // warnings are enabled, and the model is then missing from the output without any error.
        ModelWriterInterface modelwriter = WriterFactoryV0.getModelWriter(
            aComp.getModel().getModelName());
        if (modelwriter != null)
            modelwriter.write(aComp.getModel(), writer);
        else{
            if (Logging.isLogLevelWarning())
                Logging.logWarning("Model writer not found: " +
                                   aComp.getModel().getModelName());
        }
    }
    
    /**
     * write properties for sub component layout
     * 
     * @param aComp 
     */
    protected void writeLayout(PSlideComponent aComp)
        throws IOException
    {
        
        if (aComp.getLayout() == null)
        {
            return;
        }
    }
    
    /**
     * Emits a self-contained stroke child element holding thickness and pattern. Nothing is
     * written for components without the stroke interface or with a null stroke.
     */
    protected void writeStroke(PSlideComponent aComp)
        throws IOException
    {
        if (aComp instanceof SlideStrokeInterface)
        {
            SlideStrokeInterface s = (SlideStrokeInterface)aComp;
            SlideStroke stroke = s.getStroke();
            if (stroke != null)
            {
                writer.write("<stroke");
                writeTag("thickness", stroke.getStrokeThickness());
                writeTag("pattern", stroke.getStrokePatternAsString());
                writer.write("/>\n");
            }
        }
    }
    /**
     * write attributs for all component
     * 
     * @param aComp 
     */
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        // Width and height are always written, cast to int so fractions are truncated, e.g. 120.9
        // becomes 120. x and y are left out when they are zero.
        writeTag("width", (int)aComp.getWidth());
        writeTag("height", (int)aComp.getHeight());
        if (aComp.getX() != 0)
            writeTag("x", (int)aComp.getX());
        if (aComp.getY() != 0)
            writeTag("y", (int)aComp.getY());
        writeTag("printable", aComp.getCompVisible());
        writeTag("objectid", aComp.getObjectId());
        writeTag("objectname", aComp.getObjectName());

        // The subclass hook decides whether variable data is written. The category is used as an
        // index into categoryString and skipped when it is 0, while revisename is written even
        // then.
        if (isValidVariableComponent(aComp))
        {
            if (aComp.getVariableCategory() != 0)
            {
                writeTag("revisecategory",
                    VariableConstants.categoryString[aComp.getVariableCategory()]);
            }
            
            writeTag("revisename", aComp.getVariableName());
        }
        // Foreground is left out when SystemUtility.equalObject finds it equal to Color.black.
        if (!SystemUtility.equalObject(aComp.getForeground(), Color.black))
        {
            writeTag("foreground", aComp.getForeground().getColorAsString());
        }
        // A background counts only when it is present and has a non-zero type. opaque is written
        // in both branches: true together with the background colour, or false without it.
        if ((aComp.getBackground() != null) && 
            (aComp.getBackground().getType() != 0))
        {
            writeTag("opaque", true);
            writeTag("background", aComp.getBackground().getColorAsString());
        }
        else
        {
            writeTag("opaque", false);
        }
        writeTag("resizeable", aComp.getResizeable());
        writeTag("moveable", aComp.getMoveable());
    }

    /**
     * write all child components from model
     * 
     * @param aComp 
     */
    protected void writeChildren(PSlideComponent aComp)
        throws IOException
    {
        // The children are copied into an array and walked from the last index to the first, so
        // the output lists them in the reverse of the list order. Entries that are not
        // PSlideComponent and those named COMP_TEMPLATE are skipped.
        List<?> list = aComp.getChildrenReference();
        Object [] nodes = new Object[list.size()];
        nodes = list.toArray(nodes);
        for (int i=nodes.length-1; i>=0; i--)
        {
            Object o = nodes[i];
            if (o instanceof PSlideComponent)
            {
                PSlideComponent comp = (PSlideComponent)o;
                if (!comp.getComponentName().equals("COMP_TEMPLATE"))
                {
                    // Each child is written by the writer registered for its name and shares this
                    // output writer. A child without a registered writer is dropped, with its
                    // whole subtree, after an optional warning.
                    ComponentWriterInterface cwriter = WriterFactoryV0.getComponentWriter(
                        comp.getComponentName());
                    if (cwriter != null)
                        cwriter.write(comp, writer);
                   else{
                        if (Logging.isLogLevelWarning())
                            Logging.logWarning("Writer not found for component " +
                                               comp.getComponentName());
                    }
                }
            }
        }
    }

    /**
     * convert horizontal alignement integer to string
     * @param aName
     * @param aAlignment
     * @throws IOException
     */
    protected void writeHorizontalAlignment(String aName, int aAlignment)
        throws IOException
    {
        // Only LEFT, CENTER and RIGHT map to words. Any other value logs a warning, and the
        // attribute is left out entirely rather than given a default.
        String value;
        switch (aAlignment)
        {
        case SwingConstants.LEFT:
            value = "left";
            break;
        case SwingConstants.CENTER:
            value = "center";
            break;
        case SwingConstants.RIGHT:
            value = "right";
            break;
        default:
            if (Logging.isLogLevelWarning())
                Logging.logWarning("slide unknown horizontal alignment: " +
                                   aAlignment);
            return;
        }
        writeTag(aName, value);
    }

    /**
     * convert horizontal justification to alignment string
     * @param aName
     * @param aJustification
     * @throws IOException
     */
    protected void writeHorizontalAlignment(String aName, double aJustification)
        throws IOException
    {
        // Maps a 0 to 1 justification to a word: below 0.25 is left, above 0.75 is right, and
        // everything between, including 0.25 and 0.75 themselves, is center. For example, 0.5
        // gives center and 0.8 gives right.
        String value;
        if (aJustification < 0.25)
            value = "left";
        else
            if (aJustification > 0.75)
                value = "right";
            else
                value = "center";
        writeTag(aName, value);
    }

    /**
     * convert vertical alignment integer to string
     * @param aName
     * @param aAlignment
     * @throws IOException
     */
    protected void writeVerticalAlignment(String aName, int aAlignment)
        throws IOException
    {
        // Same scheme as the integer horizontal version but with TOP, CENTER and BOTTOM; unknown
        // values log a warning and write nothing.
        String value;
        switch (aAlignment)
        {
        case SwingConstants.TOP:
            value = "top";
            break;
        case SwingConstants.CENTER:
            value = "center";
            break;
        case SwingConstants.BOTTOM:
            value = "bottom";
            break;
        default:
            if (Logging.isLogLevelWarning())
                Logging.logWarning("slide unknown vertical alignment: " +
                                   aAlignment);
            return;
        }
        writeTag(aName, value);
    }

    /**
     * convert vertical justification to alignment string
     * @param aName
     * @param aJustification
     * @throws IOException
     */
    protected void writeVerticalAlignment(String aName, double aJustification)
        throws IOException
    {
        // Same bands as the horizontal version: below 0.25 is top, above 0.75 is bottom, and the
        // rest is center, so 0.0 yields top.
        String value;
        if (aJustification < 0.25)
            value = "top";
        else
            if (aJustification > 0.75)
                value = "bottom";
            else
                value = "center";
        writeTag(aName, value);
    }

    /**
     * write font attribute if present
     * @param aFont
     * @throws IOException
     */
    protected void writeFont(PFont aFont)
        throws IOException
    {
        // Arial is treated as the default and left out. The size is always written, and the style
        // only when it is not Font.PLAIN, turned into text by StringUtility.
        if (!aFont.getName().equals("Arial"))
        {
            writeTag("fontname", aFont.getName());
        }
        writeTag("fontsize", aFont.getSize());
        if (aFont.getStyle() != Font.PLAIN)
            writeTag("fontstyle", StringUtility.fontStyleToString(aFont.getStyle()));
    }

    /**
     * write picture adjust type
     * @param aName
     * @param aAdjust 
     */
    protected void writePictureAdjust(String aName, int aAdjust)
        throws IOException
    {
        // Values 0, 1 and 3 map to their own words, and every other value, 2 included, falls
        // through to stretch. CompWriterPicture does not call this for 2.
        String value;
        switch (aAdjust)
        {
        case 0:
            value = "none";
            break;
        case 1:
            value = "tile";
            break;
        case 3:
            value = "zoom";
            break;
        default:
            value = "stretch";
            break;
        }
        writeTag(aName, value);
    }
    
    protected void writeHorizontalScrollBarPolicy(String aName, int aValue) 
    throws IOException
    {
        // Anything other than NEVER or ALWAYS, including values outside the ScrollPaneConstants
        // set, is written as "as needed".
        String s;
        switch (aValue) {
            case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER:
                s = "never";
                break;
            case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS:
                s = "always";
                break;
            default:
                s = "as needed";
                break;
        }
        writeTag(aName, s);
    }

    protected void writeVerticalScrollBarPolicy(String aName, int aValue) 
    throws IOException
    {
        // As with the horizontal policy, only NEVER and ALWAYS get their own word.
        String s;
        switch (aValue) {
            case ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER:
                s = "never";
                break;
            case ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS:
                s = "always";
                break;
            default:
                s = "as needed";
                break;
        }
        writeTag(aName, s);
    }

    /**
     * Override this method to indicate whether the variable category and name
     * of the given component are written.
     * @param aComp
     * @return true if the variable attributes are written
     */
    protected boolean isValidVariableComponent(PSlideComponent aComp)
    {
        // The base answer is true, so revisename is written for every component unless a subclass
        // overrides this.
        return true;
    }
    
	/**
	 * Writes two discriminator slots, index 0 under the plain names and index 1 under names ending
	 * in 1, followed by the logical operation that joins them. All nine attributes are written
	 * whatever the slots contain.
	 */
	protected void writeDiscriminator(DiscriminatorValue aDiscriminator) throws IOException
    {
        writeTag("discriminatorcell",
                aDiscriminator.getName(0));
        writeTag("discriminatorvalue",
                aDiscriminator.getValueList(0));
        writeTag("discriminatorcompare",
                aDiscriminator.getOperation(0));
        writeTag("discriminatorvaluesource",
                aDiscriminator.getValueSource(0));
        writeTag("discriminatorcell1",
                aDiscriminator.getName(1));
        writeTag("discriminatorvalue1",
                aDiscriminator.getValueList(1));
        writeTag("discriminatorcompare1",
                aDiscriminator.getOperation(1));
        writeTag("discriminatorvaluesource1",
                aDiscriminator.getValueSource(1));
        writeTag("discriminatorop",
                aDiscriminator.getLocialOperationBetweenDiscriminators());
	}
}
