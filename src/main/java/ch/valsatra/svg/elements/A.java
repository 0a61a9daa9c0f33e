/*
 * Group subclass that differs only in reporting the tag name "a".
 */
package ch.valsatra.svg.elements;

/**
 * Represents a svg A element.
 * 
 */
public class A extends Group {
    private static final long serialVersionUID = 1L;
	public static final String TAG_NAME = "a";

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

}
