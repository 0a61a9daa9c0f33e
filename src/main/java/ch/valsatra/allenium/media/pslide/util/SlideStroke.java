package ch.valsatra.allenium.media.pslide.util;

import ch.valsatra.util.Logging;

import java.awt.BasicStroke;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *  A wrapper for the thickness and dash pattern of a line stroke.
 */
public class SlideStroke implements Serializable, Cloneable {

    private static final long serialVersionUID = 1941257779582500970L;
    
    private float[] pattern;
    private int thickness;
    
    /**
     * The default is a solid stroke one unit thick.
     */
    public SlideStroke() {
        this.thickness = 1;
        this.pattern = new float[0];
    }
    
    /**
     * The pattern is copied and a null pattern becomes empty, so the field is never null after
     * construction.
     */
    public SlideStroke(int aThickness, float[] aPattern) {
        this.thickness = aThickness;
        if (aPattern != null) {
            this.pattern = new float[aPattern.length];
            System.arraycopy(aPattern, 0, this.pattern, 0, aPattern.length);
        } else {
            this.pattern = new float[0];
        }
    }
    
    public Object clone() {
        try {
            return super.clone();
        } catch (Throwable any) {
            Logging.logWarning(any);
            throw new AssertionError();
        }
    }
    
    /**
     * Create a new stroke object out of thickness and pattern data
     */
    public BasicStroke createStroke() {
        // An empty pattern means a solid line. BasicStroke rejects a zero-length dash array, so it
        // cannot be passed through.
        if (pattern == null || pattern.length <= 0) {
            return new BasicStroke(thickness);
        }
        // Square caps, miter joins with limit 10, and the dash starts at phase 0.
        return new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, pattern, 0.0f);
    }

    /**
     * Set the stroke pattern data
     */
    public void setStrokePattern(float[] aPattern) {
        // Stored by reference; null is normalised to an empty array.
        this.pattern = aPattern != null ? aPattern : new float[0];
    }
    
    /**
     * Read the current stroke pattern data
     */
    public float[] getStrokePattern() {
        return pattern;
    }
    
    /**
     * Set the thickness of the stroke
     */
    public void setStrokeThickness(int aThickness) {
        this.thickness = aThickness;
    }
    
    /**
     * Read the current thickness of the stroke
     */
    public int getStrokeThickness() {
        return thickness;
    }
    
    /**
     * Represent the pattern data as a comma separated string
     */
    public String getStrokePatternAsString() {
        if (pattern == null || pattern.length == 0) {
            return "";
        }
        // Fractional dash lengths are truncated, e.g. {4.0, 2.5} gives "4,2".
        String value = Integer.toString((int)pattern[0]);
        for (int i = 1; i < pattern.length; i++) {
            value = value + ',' + Integer.toString((int)pattern[i]);
        }
        return value;
    }
    
    /**
     * Parses a 'string' the format of which is a comma separated list of
     * integers, and creates out of this a pattern.
     */
    public void setStrokePattern(String aValue) {
        // For example, "4,2" gives {4.0, 2.0}. An empty string or one holding only commas has no
        // tokens, so the pattern is left unchanged and a warning is logged. aValue must not be
        // null.
        StringTokenizer tokenizer = new StringTokenizer(aValue, ",");
        int n = tokenizer.countTokens();
        if (n == 0) {
            if (Logging.isLogLevelWarning()) {
                Logging.logWarning("string to stroke pattern, invalid string value: " + aValue);
            }
            return;
        }
        pattern = new float[n];
        for (int i = 0; i < n; i++) {
            pattern[i] = Integer.parseInt(tokenizer.nextToken());
        }
    }
    
}
