/*
 * Creates slide components and slide models from string tokens by looking them up in two static
 * token-to-class tables and instantiating the class through its no-argument constructor. Both
 * tables are filled once during class initialization and are only read afterwards. Several tokens
 * are aliases for the same class, for example three component tokens all produce PSlidePicture. An
 * unknown or failing component token yields null, while an unknown or failing model token falls
 * back to ModelDefaultSlide, so model creation always returns an object.
 */
package ch.valsatra.allenium.media.pslide.util;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlideGroup;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;
import ch.valsatra.allenium.media.pslide.component.PSlideOval;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.allenium.media.pslide.model.ModelDefaultSlide;
import ch.valsatra.allenium.media.pslide.model.ModelPicture;
import ch.valsatra.allenium.media.pslide.model.ModelSlide;
import ch.valsatra.allenium.media.pslide.model.ModelSlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as a factory for Slide implementations and SlideModel
 * implementations. The implementation classes are selected by type tokens.
 */
public final class SlideFactory {
    
    /**
     * Creates the slide component registered for the given token, or null if unknown.
     */
    public static SlideInterface createSlideComponent(String aClassName) {
        try {
            // HashMap accepts a null key, so a null token simply finds no entry and returns null
            // here.
            Class componentClass = componentMap.get(aClassName);
            if (componentClass == null) {
                return null;
            }
            // newInstance needs an accessible no-argument constructor; any exception it throws, or
            // a ClassCastException from the cast, is logged and turned into a null return.
            return (SlideInterface) componentClass.newInstance();
        } catch (Throwable aError) {
            Logging.logWarning(aError);
        }
        return null;
    }
    
    /**
     * Creates the slide model registered for the given token.
     */
    public static SlideModelInterface createSlideModel(String aModelClassName) {
        try {
            // Checked explicitly so that a null token goes straight to the default model without a
            // lookup.
            if (aModelClassName != null) {
                Class modelClass = modelMap.get(aModelClassName);
                if (modelClass != null) {
                    return (SlideModelInterface) modelClass.newInstance();
                }
            }
            
        } catch (Throwable aError) {
            Logging.logWarning(aError);
        }
        
        // Return a default implementation if we couldn't instantiate the specified one
        return new ModelDefaultSlide();
        
    }
    
    /**
     * Static initializers run in textual order, so this map exists before the static block below
     * fills it, and modelMap is assigned inside that block.
     */
    private static final Map<String, Class> componentMap = new HashMap<String, Class>();
    private static final Map<String, Class> modelMap;
    
    static {
        // COMP_IMAGE, COMP_PICTURE and COMP_SHAPE all map to PSlidePicture, so they produce the
        // same component type.
        componentMap.put("COMP_ARC", PSlideArc.class);
        componentMap.put("COMP_CELL", PSlideCell.class);
        componentMap.put("COMP_COMPONENT", PSlideComponent.class);
        componentMap.put("COMP_GROUP", PSlideGroup.class);
        componentMap.put("COMP_IMAGE", PSlidePicture.class);
        componentMap.put("COMP_LINE", PSlideLine.class);
        componentMap.put("COMP_OVAL", PSlideOval.class);
        componentMap.put("COMP_PIE", PSlidePie.class);
        componentMap.put("COMP_PICTURE", PSlidePicture.class);
        componentMap.put("COMP_POLYGON", PSlidePolygon.class);
        componentMap.put("COMP_RECTANGLE", PSlideRectangle.class);
        componentMap.put("COMP_ROUND_RECTANGLE", PSlideRoundRectangle.class);
        componentMap.put("COMP_SHAPE", PSlidePicture.class);
        componentMap.put("COMP_SLIDE", Slide.class);
        componentMap.put("COMP_SLIDELINKED", SlideLinked.class);
        componentMap.put("COMP_SLIDELINKED_PAPER", SlideLinkedPaper.class);
        componentMap.put("COMP_TABLE", PSlideTable.class);
        componentMap.put("COMP_TEMPLATE", SlideTemplate.class);
        componentMap.put("COMP_TEXT", PSlideText.class);
        modelMap = new HashMap<String, Class>();
        modelMap.put("MODEL_DEFAULT", ModelDefaultSlide.class);
        modelMap.put("MODEL_PICTURE", ModelPicture.class);
        // MODEL_PICTURE, MODEL_IMAGE and MODEL_SHAPE share ModelPicture, and MODEL_SLIDELINKED
        // reuses ModelSlide.
        modelMap.put("MODEL_IMAGE", ModelPicture.class);
        modelMap.put("MODEL_SHAPE", ModelPicture.class);
        modelMap.put("MODEL_SLIDE", ModelSlide.class);
        modelMap.put("MODEL_SLIDELINKED", ModelSlide.class);
        modelMap.put("MODEL_SLIDE_LINKED_PAPER", ModelSlideLinkedPaper.class);
        modelMap.put("MODEL_TABLE", ModelTable.class);
    }
    
}
