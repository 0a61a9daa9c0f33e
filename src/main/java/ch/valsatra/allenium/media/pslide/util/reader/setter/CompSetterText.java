/*
 * Applies the common component attributes, then the font, justification, text, wrapping, indents
 * and height constraint of a text component. Line spacing and rotation depend on the version.
 * Version 0 stores spacing as a percentage, so 150 becomes 1.5 and a missing value 1.0, and it may
 * rotate the text. Version 1 stores a plain factor with default 1.0, and any other version sets
 * neither spacing nor rotation.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideTextInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.piccolo.PFont;

import java.awt.Component;
import java.awt.Font;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an text object.
 * 
 */
public class CompSetterText
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterText()
    {
    }

    // Parse ----------------------------------------------	

    /**
     * Parse and set the attributes of the <b>aComponent</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideInterface aComponent, Attributes aAttributes,
        int aVersion)
    {
        super.setAttributes(aComponent, aAttributes, aVersion);

        SlideTextInterface text = (SlideTextInterface)aComponent;

        // When these attributes are absent, the font is Arial, plain style, size 30.
        String fontname = aAttributes.getValue("fontname");
        if (fontname == null)
            fontname = "Arial";
        int fontstyle = parseFontStyle(aAttributes.getValue("fontstyle"), Font.PLAIN);
        int fontsize = parse(aAttributes.getValue("fontsize"), 30);
        text.setFont(new PFont(fontname, fontstyle, fontsize));

        text.setFitToBounds(parse(aAttributes.getValue("fittobounds"), false));
        text.setHorizontalJustification(parseHorizontalJustification(aAttributes.getValue("halign"),
            Component.LEFT_ALIGNMENT));
        text.setVerticalJustification(parseVerticalJustification(aAttributes.getValue("valign"),
            Component.CENTER_ALIGNMENT));
        // Passed as read, so a missing text attribute hands null to setText.
        text.setText(aAttributes.getValue("text"));
        text.setWordWrap(parse(aAttributes.getValue("wordwrap"), true));
        text.setLeftIndent(parse(aAttributes.getValue("leftindent"), 0));
        text.setTopIndent(parse(aAttributes.getValue("topindent"), 0));
        text.setConstrainHeightToTextHeight(parse(aAttributes.getValue("constrainheighttotextheight"), false));

        // Version differences	
        if (aVersion == 0)
        {
            // Linespacing
            text.setLineSpacing((double)parse(aAttributes.getValue("linespacing")
                , 100) / 100.0);

            // Rotation
            double rotation = parse(aAttributes.getValue("rotation"), 0.0); // Version 0	
            // A zero angle leaves the text unrotated, and only PSlideText instances are rotated in
            // place.
            if (rotation != 0.0 && text instanceof PSlideText)
            {
                ((PSlideText)text).setRotationInPlace(rotation);
            }

        }
        else if (aVersion == 1)
        {
            // Linespacing
            text.setLineSpacing(parse(aAttributes.getValue("linespacing"), 1.0));

        }

    }
}
