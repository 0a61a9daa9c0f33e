package ch.valsatra.allenium.media.pslide;

import ch.valsatra.allenium.media.pslide.layout.SlideLayoutInterface;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.util.PBounds;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contract shared by every slide component: names and ids, bounds and location, colors, layout,
 * models, rotation and the move and resize flags. It extends Serializable and Cloneable, so
 * implementations must keep their fields serializable and give clone a copy. Visibility here is a
 * separate flag, not the PNode one. getStroke-style nullable values and MODE constants 0, 1 and 2
 * are kept as plain ints.
 */
public interface SlideInterface extends Serializable, 
										Deallocate, 
										Cloneable,
										SlideReviseValueInterface {

	/**
	 * Used for normal mode of SLIDE, e.g. presentation
	 */
	public static final int MODE_NORMAL		= 0x0;
	
	/**
	 * Used for template mode of SLIDE, e.g. presentation with VARIABLEs
	 */
	public static final int MODE_TEMPLATE	= 0x1;

	/**
	 * Used for linked mode of SLIDE, e.g. presentation linked with a paper document
	 */
	public static final int MODE_LINKED		= 0x2;

	/**
	 * The TARGET values 0 and 1 equal MODE_NORMAL and MODE_TEMPLATE. A bare int does not tell
	 * which set it came from, so keep them in separate fields.
	 */
	public static final int TARGET_MONITOR	= 0x0;
	public static final int TARGET_PAPER	= 0x1;
		

	/**
	 * Gets the name of this SLIDE component.
	 * 
	 * @return the name of this SLIDE component, e.g., COMP_LINE
	 */
	public String getComponentName();
	
	/**
	 * Gets the visibility flag of this SLIDE component.
	 * 
	 * @return TRUE, if the SLIDE component is visible, FALSE otherwise
	 */
	public boolean getCompVisible();

	/**
	 * Sets the visibility flag of this SLIDE component.
	 * 
	 * NOTE: this is not the visibility property from 
	 * PNode-class.
	 */
	public void setCompVisible(boolean aBoolean);

	/**
	 * Sets the zoom factor to be used by this <code>SlideInterface</code>
	 */
	public void setZoomFactor(double f);
	
	/**
	 * Sets a layout for this component
	 */
	public void setLayout(SlideLayoutInterface layout);
	
	/**
	 * Gets the layout associated with this component
	 */
	public SlideLayoutInterface getLayout();

	/**
	 * Sets the background color of the SLIDE.
	 * 
	 * The color is used for fill operations.
	 * 
	 * @param aPColor A background color
	 */
	public void setBackground(PColor aPColor);

	/**
	 * Returns the background color of this component.
	 * 
	 * @return background color 
	 */
	public PColor getBackground();

	/**
	 * Sets the foreground color of the SLIDE.
	 * 
	 * The color is used for draw operations.
	 * 
	 * @param aPColor A foreground color
	 */
	public void setForeground(PColor aPColor);

	/**
	 * Returns the foreground color of this component.
	 * 
	 * @return foreground color 
	 */
	public PColor getForeground();

	/**
	 * Returns a reference to the bounds of this node.
	 * Note the bounds should be modified through setBounds, unless you really know what 
	 * you are doing.
	 * 
	 * @return The rectangle defined by this node's x, y, width, and height instance variables
	 */
	public PBounds getBounds();

	/**
	 * Sets the bounds of this component and performs all the necessary transformations 
	 * to make the component to appear within the given bounds.
	 * 
	 * @param aBounds the bounds
	 * @return TRUE, if successful, FALSE otherwise
	 */
	public boolean setBounds(Rectangle2D aBounds);

	/**
	 * Gets the position of this component.
	 * 
	 * @return the position of this component on the SLIDE (relative 
	 * to it's parent)
	 */
	public Point2D getLocation();

	/**
	 * Sets the position of this component.
	 * 
	 * @param loc the position of this component on the SLIDE (relative 
	 * to it's parent)
	 */
	public void setLocation(Point2D loc);
	
	/**
	 * Sets the name of this component.
	 * 
	 * @param name the name
	 */
	public void setObjectName(String name);

	/**
	 * Gets the name of this SLIDE component.
	 * 
	 * @return the name of this SLIDE component
	 */
	public String getObjectName();

	/**
	 * Sets the id of this component.
	 * 
	 * @param id the id
	 */
	public void setObjectId(String id);

	/**
	 * Gets the id of this SLIDE component.
	 * 
	 * @return the id of this SLIDE component
	 */
	public String getObjectId();
	
	/**
	 * Rekursive Funktion um alle PPortValues
	 * eines SLIDEObject zurückzugeben. 
	 * 
	 * @return null or a list of all PPortValues of the SlideObject
	 */
	public ArrayList<SlideReviseValueInterface> enumerateReviseComponent(int category);
	
	/**
	 * Takes any SlideInterface. Slide casts such arguments to PNode, so an implementation that is
	 * not a PNode fails there.
	 */
	public boolean isParentOf(SlideInterface slide);

	/**
	 * Lädt die Models eines SlideObject. 
	 */
	public void loadModels(SlideManagerInterface mgr);

	/**
	 * Gibt das Model eines SlideObject zurück.
	 * 
	 * @return das Model
	 */
	public SlideModelInterface getModel();
	
	/**
	 * Gibt den Manager der SLIDE-Models zurück.
	 * 
	 * @return Manager für SLIDE-Models
	 */
	public SlideManagerInterface getManager();

	/**
	 * Setzt ein Model eines SlideObject. 
	 */
	public void setModel(SlideModelInterface model);

	/**
	 * Gibt den Default-Modelname eines SlideObject zurück.
	 * 
	 * @return den Default-Modelnamen
	 */
	public String getDefaultModelName();

	/**
	 * Gibt zurück, ob das SlideObject ein aktives Element enthält, welches
	 * im Monitor-Modus Interaktionen auslösen kann. Ein Beispiel dafür wäre
	 * eine Taste im SLIDE, die einen Befehl auslöst.
	 * 
	 * @return ob es sich um ein interaktives SLIDE handelt.
	 */
	public boolean isInteractive();

	/**
	 * Wird auf true gesetzt wenn dass SlideObject nicht verschoben werden kann.
	 * z.B. ein Header, Logo, usw.
	 * 
	 * @return boolean
	 */
	public boolean isStickyComponent();
		
	/**
	 * Returns the rotation angle of the component
	 * 
	 * @return Rotation angle in degree
	 */
	public double getRotation();
	
	/**
	 * Set a rotation angle of the component.
	 * Normalizes the bounds to the new angle. Means, it calculates a
	 * new bounds for the component to fit to the new rotation angle, but
	 * the location is not changed.
	 * 
	 * @param angle Rotation angle in degree
	 */
	public void setRotationInPlace(double angle);

	/**
	 * Gibt das "resizeable" Flag zurück
	 * 
	 * @return resizeable flag
	 */
	public boolean getResizeable();

	/**
	 * Setzt das "resizeable" Flag
	 * 
	 * @param resizeable resizeable flag
	 */
	public void setResizeable(boolean resizeable);
	
	/**
	 * Gibt das "moveable" Flag zurück
	 * 
	 * @return moveable flag
	 */
	public boolean getMoveable();
	
	/**
	 * Setzt das "moveable" Flag
	 * 
	 * @param moveable moveable flag
	 */
	public void setMoveable(boolean moveable);

	/**
	 * Erstellt eine Kopie des Objektes
	 */
	public Object clone();
}
