package ch.valsatra.svg.elements;

/**
 * Represents a svg feLight element.
 * 
 */
public abstract class FeLight extends FilterEffects {
    private static final long serialVersionUID = 1L;
    public static final String TAG_NAME = "feLight";

    /* javadoc inherit */
    @Override
    public String getTagName() {
        // Subclasses report this tag name unless they override it.
        return TAG_NAME;
    }
}
