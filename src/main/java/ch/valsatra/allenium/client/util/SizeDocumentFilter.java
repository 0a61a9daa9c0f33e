package ch.valsatra.allenium.client.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A filter for a plain text document implementation
 * that reject input text if it exceeds the size or line count.
 * Set a limit to a negative number to turn it off, e.g. a
 * maximum character count of -1 and you get a plain document
 * filter for lines. 
 */
public class SizeDocumentFilter extends DocumentFilter {

    private int maxLineCount;
    private int maxLength;
    /**
     * Lines are counted as occurrences of this separator, so text holding one newline counts as
     * one line.
     */
    private String separator = "\n";

    
    public SizeDocumentFilter(int aLineCount, int aCharCount){
        maxLineCount = aLineCount;
        maxLength = aCharCount;
    }
    
    public int getMaxLineCount(){
        return maxLineCount;
    }
    
    public int getMaxLength(){
        return maxLength;
    }    
    
    public void setMaxLineCount(int aCount){
        maxLineCount = aCount;
    }
    
    public void setMaxLength(int aLength){
        maxLength = aLength;
    }

    @Override
    public void insertString(FilterBypass aFilterBypass, int aOffset,
            String aString, AttributeSet aAttribute) throws BadLocationException {
        // An insert is a replace of zero characters, so both go through the same limits.
        replace(aFilterBypass, aOffset, 0, aString, aAttribute);
    }
    
    @Override
    public void replace(FilterBypass aFilterBypass, int aOffset, int aLength, String aString, AttributeSet aAttribute)
    throws BadLocationException{
        if (aString == null){
            aString = "";
        }
        // The existing text and the inserted text are both counted, including any text that the
        // replace removes.
        int lineCount = countLines(aFilterBypass.getDocument().getText(0, aFilterBypass.getDocument().getLength()))
                    + countLines(aString);
        // Once the count reaches the limit, newlines are stripped from the input and only the rest
        // of the text is inserted.
        if (maxLineCount >= 0 && lineCount >= maxLineCount){
            aString = aString.replaceAll(separator, "");
        }
        // The resulting size, e.g. 10 existing minus 3 replaced plus 5 new gives 12.
        int newLength = aFilterBypass.getDocument().getLength() - aLength + aString.length();
        if (maxLength >= 0){
            if (newLength > maxLength){
                // An oversized edit is rejected as a whole rather than truncated.
                throw new BadLocationException("New characters exceeds max size of document", aOffset);

            }
        }
        aFilterBypass.replace(aOffset, aLength, aString, aAttribute);
    }
    
    private int countLines(String aText){
        int lineCount = 0;
        int lastIndex = aText.indexOf(separator);
        while(lastIndex >= 0){
            lineCount++;
            lastIndex = aText.indexOf(separator, lastIndex+1);
        }
        return lineCount;
    }
}
