/*
 * Static registry that maps element type names to setter instances, kept in three maps for
 * component, model and action setters. The maps are filled by static initializers when the class
 * is first loaded. Each lookup returns the single instance registered for a name, or null for an
 * unknown name. The action map gets no entries, so getActionSetter returns null for every name.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class to get component, action or model setter
 *
 */
public class SetterFactory
   {


   /**
    * Get a component setter by name
    */
   public final static CompSetterInterface getComponentSetter(String aName)
      {
      // The same instance is returned on each call for a name, so any state kept in a setter is
      // shared by every element of that type.
      return compSetterTable.get(aName);
      }


   /**
    * Get a model setter by name
    */
   public final static ModelSetterInterface getModelSetter(String aName)
      {
      return modelSetterTable.get(aName);
      }


   /**
    * Get an action setter by name
    */
   public final static ActionSetterInterface getActionSetter(String aName)
      {
      return actionSetterTable.get(aName);
      }




   /**
    * Each map's static block follows its declaration, because static initializers run in text
    * order. Several names share a setter class: group, oval and rectangle use CompSetterAdapter;
    * image, picture and shape use CompSetterPicture; slide and template use CompSetterSlide.
    */
   private static final Map<String, CompSetterInterface> compSetterTable = new HashMap<String, CompSetterInterface>();
   static
      {
      compSetterTable.put( "COMP_ARC", new CompSetterArc() );
      compSetterTable.put( "COMP_GROUP", new CompSetterAdapter() );
      compSetterTable.put( "COMP_IMAGE", new CompSetterPicture() );
      compSetterTable.put( "COMP_LINE", new CompSetterLine() );
      compSetterTable.put( "COMP_OVAL", new CompSetterAdapter() );
      compSetterTable.put( "COMP_PICTURE", new CompSetterPicture() );
      compSetterTable.put( "COMP_PIE", new CompSetterPie() );
      compSetterTable.put( "COMP_POLYGON", new CompSetterPolygon() );
      compSetterTable.put( "COMP_RECTANGLE", new CompSetterAdapter() );
      compSetterTable.put( "COMP_ROUND_RECTANGLE", new CompSetterRoundRectangle() );
      compSetterTable.put( "COMP_SHAPE", new CompSetterPicture() );
      compSetterTable.put( "COMP_SLIDE", new CompSetterSlide() );
      compSetterTable.put( "COMP_SLIDELINKED", new CompSetterSlideLinked() );
      compSetterTable.put( "COMP_SLIDELINKED_PAPER", new CompSetterSlideLinkedPaper() );
      compSetterTable.put( "COMP_TABLE", new AttributeReaderTable() );
      compSetterTable.put( "COMP_CELL", new AttributeReaderCell() );
      compSetterTable.put( "COMP_TEMPLATE", new CompSetterSlide() );
      compSetterTable.put( "COMP_TEXT", new CompSetterText() );
      }



   /**
    * MODEL_TABLE routes to ModelSetterTable. Default, image, locale and movie get
    * ModelSetterDummy, and the three slide variants share ModelSetterSlide.
    */
   private static final Map<String, ModelSetterInterface> modelSetterTable = new HashMap<String, ModelSetterInterface>();
   static
      {
      modelSetterTable.put( "MODEL_DEFAULT", new ModelSetterDummy() );
      modelSetterTable.put( "MODEL_IMAGE", new ModelSetterDummy() );
      modelSetterTable.put( "MODEL_LOCALE", new ModelSetterDummy() );
      modelSetterTable.put( "MODEL_MAP" , new ModelSetterMap());
      modelSetterTable.put( "MODEL_MOVIE" , new ModelSetterDummy() );
      modelSetterTable.put( "MODEL_PICTURE", new ModelSetterPicture() );
      modelSetterTable.put( "MODEL_SHAPE", new ModelSetterPicture() );
      modelSetterTable.put( "MODEL_SLIDE", new ModelSetterSlide() );
      modelSetterTable.put( "MODEL_SLIDELINKED", new ModelSetterSlide() );
      modelSetterTable.put( "MODEL_SLIDE_LINKED_PAPER", new ModelSetterSlide() );
      modelSetterTable.put( "MODEL_TABLE", new ModelSetterTable() );
      }



   /**
    * Never filled here, so action lookups find nothing.
    */
   private static final Map<String, ActionSetterInterface> actionSetterTable = new HashMap<String, ActionSetterInterface>();

   }
