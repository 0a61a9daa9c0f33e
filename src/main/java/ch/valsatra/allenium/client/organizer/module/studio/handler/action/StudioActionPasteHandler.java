/*
 * Handles the paste toolbar action for the slide studio: on release it builds a new component from
 * the shared clipboard and inserts it into the open slide or the selected cell. The slide handler
 * and the clipboard are looked up by key in the application state repository, so both must be
 * registered there before released() runs. The button state comes from isDisabled(), which asks
 * the module rights object whether this handler's action id is allowed for the slide handler's
 * current record. Errors during insertion are posted as a status message event instead of being
 * thrown to the caller.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.StudioClipboard;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import edu.umd.cs.piccolo.PNode;

import javax.swing.ImageIcon;

/**
 * ACTION_PASTE handler
 * 
 * @see ch.valsatra.allenium.client.organizer.module.studio.handler.StudioClipboard
 */
public class StudioActionPasteHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionPasteHandler() {
        super();
    }

    /**
     * Deallocates the resources of this class. The method should be invoked
     * when the class is not used anymore. Invoking the method twice will have no effect.
     */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
        }
    }

    /**
     * Finalizer - deallocates the resources of this class.
     */
    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        }
        catch (Throwable ignore) {
        }
    }

    /**
     * Pushed event
     */
    public void pressed() {
    }

    /**
     * Released event
     */
    public void released() {

        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        StudioClipboard studioClipboard = (StudioClipboard)AppEnv.getStateRepository().get("StudioClipboard");

        // Pasting needs both an open slide and clipboard content; if either is missing, the
        // release does nothing.
        if ((studioObject.getSlide() != null) && (studioClipboard.hasComponent())) {
            try {
                SlideInterface sc = studioClipboard.createComponent();
                PNode parent = (PNode)studioObject.getSlide();
                // When the current selection is a cell, the pasted component becomes a child of
                // that cell instead of the slide itself.
                if (studioObject.getSelected() instanceof PSlideCell) {
                    parent = (PNode)studioObject.getSelected();
                }

                // Places the component at one quarter of the parent's width and height; for
                // example, an 800 by 600 parent puts it at x 200, y 150.
                double scwidth = parent.getWidth()/4;
                double scheight = parent.getHeight()/4;
                PNode psc = (PNode)sc;
                psc.setX(scwidth);
                psc.setY(scheight);
                parent.addChild(psc);

                // The object id is created after the component has been added to its parent;
                // components whose variable category is 5 also get a unique variable name built
                // from the base TemplateComponent.
                sc.setObjectId( SlideUtility.createObjectId(sc) );
                if (sc.getVariableCategory() == 5) {
                    sc.setVariableName(SlideUtility.createUniqueReviseName("TemplateComponent", sc));
                }
                // Fires user action event code 54 with the new component, then marks the slide as
                // changed and reloads it so the view shows the inserted component.
                AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(54, sc), null);
                studioObject.handleSlideDataChanged();
                studioObject.reloadSlide();
            }
            catch (Throwable ex) {
                // Any throwable from creating or inserting the component is caught here and posted
                // later on the info bus as a status message, so the toolbar call returns normally.
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
            }
        }
   }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        return 12;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_PASTE";
    }

    /**
     * Returns true if the tool is currently disabled,
     * false otherwise.
     * @return Boolean
     */
    public boolean isDisabled() {
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");

        // The tool is enabled only when the slide handler and the rights object are both present
        // and the action is allowed for the record and its type; any missing piece leaves it
        // disabled.
        if (studioObject != null) {
            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            if ( (mr != null) && (mr.isActionAllowed(r, r.getType(), getActionId())))
                return false;
        }

        return true;
    }

    /**
     * Returns the idle icon
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_21.gif");
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_21.gif");
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_disabled_21.gif");
    }

}
