/*
 * Reads the XML attributes of a table model element and configures a ModelTable from them. It
 * first sets an optional template content, then, only when the type is plainpaper, builds a table
 * type carrying the name, discriminator, sort, scrolling, duplicate removal and edit field
 * settings. Discriminator parsing uses the inherited SetterAdapter helpers. Any exception,
 * including a failed cast or a non-numeric number, is logged as a warning and stops the remaining
 * assignments.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableContentTemplate;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypePlainPaper;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import org.xml.sax.Attributes;

/**
 * SlideModelInterface setter for table
 *
 */
public class ModelSetterTable extends SetterAdapter implements ModelSetterInterface
   {


   @Override
   public void setAttributes( SlideModelInterface aModel, Attributes aAttributes, int aVersion) 
      {
      try
         {
         // A model that is not a ModelTable throws ClassCastException here, which the catch below
         // turns into a logged warning.
         ModelTable mo = (ModelTable)aModel;
         String s = aAttributes.getValue("content");
         if ( SystemUtility.equalObject(s, "template"))
            mo.setTableContent(new ModelTableContentTemplate(mo.getTableContentListener())); 

         // Stays null for any type other than plainpaper, so the whole configuration block is
         // skipped and null reaches setTableType.
         ModelTableTypeAdapter tableType = null;
         s = aAttributes.getValue("type");
         if( SystemUtility.equalObject( s, "plainpaper"))
            {
            tableType = new ModelTableTypePlainPaper(mo);
            }

         if ( tableType != null )
            {
            String tablename = aAttributes.getValue("tablename");
            if( tablename == null )
               tablename = aAttributes.getValue("scrollevent"); // fallback attribute for the table name
            tableType.setTableName( tablename );

            DiscriminatorValue discriminator = tableType.getDiscriminator();
            parseDiscriminator( discriminator, aAttributes );

            s = aAttributes.getValue("sortmode");
            if (s != null)
               {
               // Integer.parseInt throws on a value such as "asc", which jumps to the catch and
               // skips the setTableType call at the end.
               tableType.setSort(aAttributes.getValue("sortcell"), Integer.parseInt(s));
               }
            else
               {
               // no sort mode given: derive it from the sort algorithm (1 = ascending, 2 = descending)
               s = aAttributes.getValue("sortalgorithm");
               // A missing algorithm counts as ascending, and any other text gives descending:
               // "descending" or "xyz" both yield mode 2.
               boolean ascending = ( s == null || SystemUtility.equalObject(s, "ascending"));
               tableType.setSort(aAttributes.getValue("sortcell"), ascending ? 1 : 2);
               }
                  
            s = aAttributes.getValue("scrollfallbacktimeout");
            int timeout = 0;
            // An empty attribute keeps the timeout at 0 instead of failing in parseInt.
            if( s != null && s.length() > 0 )
               timeout = Integer.parseInt(s);
            String timecolumn = aAttributes.getValue("scrollactualtime");

            String mode = aAttributes.getValue("scrollactualmode");
            // Without an explicit mode, the two-argument overload is used; a non-numeric mode
            // throws and aborts the rest.
            if ( mode == null )
               tableType.setScrolling( timecolumn, timeout);
            else
               tableType.setScrolling( Integer.parseInt(mode), timecolumn, timeout);

            tableType.setRemoveDuplicated(aAttributes.getValue("removeduplicated"));
               
            s = aAttributes.getValue("scrolleditfield");
            if ( s != null )
               {
               tableType.setScrollEditFieldName( s );
               }
            }
         // Reached with a null table type when the type attribute is absent or not plainpaper.
         mo.setTableType(tableType);
         }
      catch (Throwable ex)
         {
         // Catching Throwable means even errors are only logged, so reading continues with the
         // next element.
         Logging.logWarning(ex);
         }
      }
   }
