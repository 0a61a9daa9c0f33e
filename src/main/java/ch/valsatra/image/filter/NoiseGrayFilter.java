/*
 * Turns each pixel grey while keeping its alpha. The grey level is red plus green plus blue
 * divided by factor (3 gives a plain average). It is then moved percent of the way toward white
 * when brighter is set, or toward black otherwise.
 */
package ch.valsatra.image.filter;

import java.awt.image.RGBImageFilter;

public class NoiseGrayFilter extends RGBImageFilter
{
	private boolean brighter  = true;
    private int percent       = 80;
    private int factor        = 3;
    public NoiseGrayFilter()
    {
    }

    public NoiseGrayFilter(int amount)
    {
    }

    public int filterRGB(int x, int y, int rgb)
    {
        int alpha   = rgb & 0xff000000;							// ARGB. Alpha Bits
        int red     = (rgb >> 16) & 0xff;										// ROT
        int green   = (rgb >> 8) & 0xff;											// GRUEN
        int blue    = rgb & 0xff;											// BLAU
        // Masking keeps the grey within one byte.
        int gray    = (int)((red+green+blue)/factor) & 0xff;		// calc. GRAU
        if (brighter == true)
        {                                                       
            // With percent 80, grey 100 becomes 255-(155*20)/100 = 224; grey 0 becomes 204, so
            // results fall in 204..255.
            gray = 255-(255-gray)*(100-percent)/100;            
        }                                                       
        else                                                    
        {                                                       
            gray = (gray*(100-percent))/100;                    
        }                                                       
        return alpha | gray << 16 | gray << 8 | gray;
    }
}
