/*
 * Contract for the behavior model behind a slide element. A model is associated with its component
 * and manager, loads and unloads resources, switches its actions and events on and off, and keeps
 * a list of actions. ModelSlideLinkedPaper is one such model, and its loadResources also fills in
 * template values.
 */
package ch.valsatra.allenium.media.pslide.model;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.util.Deallocate;

import java.io.Serializable;
import java.util.ArrayList;

public interface SlideModelInterface extends Deallocate, Cloneable, Serializable {
    public abstract String getModelName();
    public abstract void setAssociations(SlideInterface aComponent, SlideManagerInterface aManager);
    public abstract void loadResources();
    public abstract void unloadResources();
    public abstract void enableActions();
    public abstract void disableActions();
    public abstract void enableEvents();
    public abstract void disableEvents();
    public abstract ArrayList<SlideActionInterface> getActions();
    public abstract void setActions(ArrayList<SlideActionInterface> aActionList);
    public abstract void addAction(SlideActionInterface aAction);
    public abstract SlideInterface getComponent();
    public abstract SlideManagerInterface getManager();
    public abstract boolean isPaintingEnabled();
}
