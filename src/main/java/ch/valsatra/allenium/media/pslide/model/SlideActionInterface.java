/*
 * Contract for an action attached to a slide model. The action is bound to a model and a manager,
 * can be enabled or disabled, and runs either in the background or on the event thread with a type
 * code and two values. The constants name the action types, event sources and data sources that
 * those calls carry.
 */
package ch.valsatra.allenium.media.pslide.model;

import ch.valsatra.util.Deallocate;

import java.io.Serializable;

public interface SlideActionInterface extends Deallocate, Cloneable, Serializable {
    int ACTION_PRESSED = 1;
    int ACTION_RELEASED = 2;
    int ACTION_LATCHED = 3;
    int ACTION_UNLATCHED = 4;

    int ACTION_SOURCE_USER = 0;
    int ACTION_SOURCE_TABLE_CHANGE = 1;
    
    int DATA_SOURCE_VALUE = 0;
    int DATA_SOURCE_ENTRYFIELD = 1;
    int DATA_SOURCE_TABLE = 2;
    int DATA_SOURCE_MONITOR = 3;
    int DATA_SOURCE_RESOURCE = 4;
    int DATA_SOURCE_SEARCHLIST = 5;
    
    public abstract String getActionName();
    public abstract Object clone();
    public abstract void setInterfaces(SlideModelInterface aModel,
                                       SlideManagerInterface aManager);
    public abstract boolean executeBackground(int aType, Object aValue1, Object aValue2);
    public abstract boolean executeEventThread(int aType, Object aValue1, Object aValue2);
    public abstract void enableAction();
    public abstract void disableAction();
    public abstract void setEventSource(int aEventSource);
    public abstract int getEventSource();
}
