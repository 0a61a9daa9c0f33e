/*
 * Base class of the setters, with helpers that turn XML attribute strings into ints, longs,
 * doubles, booleans, colors, alignments, justifications, scrollbar policies and string lists. Most
 * helpers return the caller's default when the value is null, and log any parsing exception as a
 * warning before returning that default, so one malformed attribute does not abort a read.
 * parseDiscriminator combines the int and string-list parsers to fill both discriminator slots of
 * a DiscriminatorValue from fixed attribute names.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;

import java.awt.Color;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;

import org.xml.sax.Attributes;

/**
 * Setter adapter for attribute readers.<p>
 * Helper to parse the string containing the XML information
 * 
 */
public class SetterAdapter  
   {



   ////
   ////  Number parsing methods
   ////
   protected int parse(String aValue, int aDefault)
      {
      // A null value means the attribute is absent; a value such as "12px" logs a warning and
      // yields aDefault.
      if (aValue == null)
         return aDefault;
      try
         {
         return Integer.parseInt(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   /**
    * The overload is chosen by the static type of the default: parse(s, 0) picks the int version,
    * parse(s, 0L) this one.
    */
   protected long parse(String aValue, long aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return Long.parseLong(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   /**
    * Selected by a double default such as parse(s, 0.0); the same null and failure rules apply.
    */
   protected double parse(String aValue, double aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return Double.parseDouble(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }

      

   ////
   ////  String parsing methods
   ////
   protected boolean parse(String aValue, boolean aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         // If stringToBoolean rejects a value by throwing, the default is returned.
         return StringUtility.stringToBoolean(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }


      
   protected boolean[] parse(String aValue, boolean[] aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         // StringTokenizer skips empty fields, so "true,,false" gives a two-element array, and an
         // empty string gives an empty array rather than the default.
         StringTokenizer tokens = new StringTokenizer(aValue, ",");
         boolean[] value = new boolean[tokens.countTokens()];
         for (int i = 0; i < value.length; i++)
            value[i] = StringUtility.stringToBoolean(tokens.nextToken());
         return value;
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   ////
   ////  Java object parsing methods
   ////
   protected Color parse(String aValue, Color aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return StringUtility.stringToColor(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   protected PColor parseSlideColor(String aValue, Color aDefault)
      {
      // Unlike the Color overload, each path returns a new PColor, wrapping aDefault when the
      // value is null or cannot be read.
      if (aValue == null)
         return new PColor(aDefault);
      try
         {
         PColor c = new PColor();
         c.setColorFromString(aValue);
         return c;
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return new PColor(aDefault);
         }
      }



   protected int parseFontStyle(String aValue, int aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return StringUtility.stringToFontStyle(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   protected int parseHorizontalAlignment(String aValue, int aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return StringUtility.stringToHorizontalAlignment(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   protected float parseHorizontalJustification(String aValue, float aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         // The named positions map to fractions of the width, with left 0, center 0.5 and right 1.
         // Any other text is read as a float, so "0.25" gives 0.25 and "middle" falls back to
         // aDefault.
         if (aValue.equals("center"))
            return 0.5F;
         if (aValue.equals("right"))
            return 1.0F;
         if (aValue.equals("left"))
            return 0.0F;
         return Float.parseFloat(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   protected int parseVerticalAlignment(String aValue, int aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         return StringUtility.stringToVerticalAlignment(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   protected float parseVerticalJustification(String aValue, float aDefault)
      {
      if (aValue == null)
         return aDefault;
      try
         {
         // Same scheme vertically, with top 0, center 0.5 and bottom 1.
         if (aValue.equals("center"))
            return 0.5F;
         if (aValue.equals("bottom"))
            return 1.0F;
         if (aValue.equals("top"))
            return 0.0F;
         return Float.parseFloat(aValue);
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return aDefault;
         }
      }



   /**
    * There is no null check, so a null value throws NullPointerException to the caller. An unknown
    * value logs a warning and gives the same as-needed policy as "as needed".
    */
   protected int parseHorizontalScrollbarPolicy(String aValue)
      {
      if (aValue.equals("never"))
         return JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
      if (aValue.equals("always"))
         return JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
      if ( ! aValue.equals("as needed"))
         {
         if ( Logging.isLogLevelWarning() )
            Logging.logWarning("slide XML error unknown horizontal scrollbar policy: " + aValue);
         }
      return JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
      }



   /**
    * Mirrors the horizontal version, with the same null and unknown-value behaviour.
    */
   protected int parseVerticalScrollbarPolicy(String aValue)
      {
      if (aValue.equals("never"))
         return JScrollPane.VERTICAL_SCROLLBAR_NEVER;
      if (aValue.equals("always"))
         return JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
      if ( ! aValue.equals("as needed"))
         {
         if ( Logging.isLogLevelWarning() )
            Logging.logWarning("slide XML error unknown vertical scrollbar policy: " + aValue);
         }
      return JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
      }

   
   
   protected int parsePictureAdjust(String aValue)
      {
      // Delegates without a default or exception handling, so failures pass to the caller.
      return SlideUtility.stringToPictureAdjust(aValue);
      }

      

   ////
   ////  Parse the discriminator
   ////
   protected String[] parseStringList(String aValue)
      {
      if (aValue == null)
         return new String[0];
      try
         {
         // Delimiters are returned as tokens so that empty fields survive. For example ",a,,"
         // gives ["", "a", "", ""]; null gives an empty array, while "" gives one empty string.
         StringTokenizer tokens = new StringTokenizer(aValue, ",", true);
         ArrayList<String> list = new ArrayList<String>();
         boolean previousDelimiter = true;
         for (;;)
            {
            if ( ! tokens.hasMoreTokens())
               {
               if (previousDelimiter)
                  list.add("");
               String[] value = new String[list.size()];
               return list.toArray(value);
               }
            String v = tokens.nextToken();
            if (v.equals(","))
               {
               if (previousDelimiter)
                  list.add("");
               previousDelimiter = true;
               }
            else
               {
               previousDelimiter = false;
               // A literal comma inside an item is written as %@ and is restored first, so a %@
               // produced by the next step is not turned into a comma. replaceAll reads the next
               // pattern as a regex whose dot matches any one character, so @% plus the character
               // after it becomes %@. Example: "a%@b" becomes "a,b".
               v = v.replaceAll("%@", ",");
               v = v.replaceAll("@%.", "%@");
               list.add(v);
               }
            }
         }
      catch (Throwable ex)
         {
         Logging.logWarning(ex);
         return new String[0];
         }
      }


      
   protected void parseDiscriminator( DiscriminatorValue aDiscriminator, Attributes aAttributes)
      {
      // Slot 0 uses the unsuffixed attribute names. Missing numeric attributes become 0 and a
      // missing value list becomes an empty array.
      aDiscriminator.update( 0, 
                  aAttributes.getValue("discriminatorcell"),                          // discCellName
                  parse( aAttributes.getValue("discriminatorvaluesource"), 0),        // discValueSource
                  parseStringList( aAttributes.getValue("discriminatorvalue")),      // discCellValue
                  parse( aAttributes.getValue("discriminatorcompare"), 0));           // discCompare

      // Slot 1 reads the same attributes with the suffix 1.
      aDiscriminator.update( 1, 
                  aAttributes.getValue("discriminatorcell1"),                          // discCellName
                  parse( aAttributes.getValue("discriminatorvaluesource1"), 0),        // discValueSource
                  parseStringList( aAttributes.getValue("discriminatorvalue1")),      // discCellValue
                  parse( aAttributes.getValue("discriminatorcompare1"), 0));           // discCompare

      // The operator combining the two slots defaults to 0 when absent or non-numeric.
      aDiscriminator.setLogicalOperationBetweenDiscriminators( this.parse(aAttributes.getValue("discriminatorop"), 0) );
      }
   
   
   }
