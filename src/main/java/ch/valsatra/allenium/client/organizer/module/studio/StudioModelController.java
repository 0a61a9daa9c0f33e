/*
 * Sets up and tears down the studio module by registering its participants in the shared
 * application state repository. install makes sure a StudioClipboard exists and attaches one
 * listener to the StudioSlideHandler and StudioClipboard keys; the listener repaints the Toolbox
 * whenever either key changes. It then stores this controller and new rights, toolbox and page
 * objects under the module keys. _deallocate undoes the registration once, guarded by a flag so
 * later calls, including the one from finalize, remove nothing again. The StudioClipboard entry
 * itself is left in the repository.
 */
package ch.valsatra.allenium.client.organizer.module.studio;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleControllerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.StudioClipboard;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;

/**
 * Main studio module controller class. Handles the coordination
 * of all participants to support the studio functionality.
 *
 */
public class StudioModelController extends ModuleControllerAdapter
{
    // Deallocate
    private boolean deallocated;

    // Repository listener
    private StateRepositoryListener studioListener;

    /*@see ch.valsatra.allenium.client.organizer.
      module.adapter.ModuleControllerAdapter#_deallocate()*/
    public void _deallocate()
    {
        // The flag makes teardown run only once, even though both explicit disposal and finalize
        // call it.
        if(!deallocated)
        {
            deallocated = true;
            // Remove listener
            AppEnv.getStateRepository().removeRepositoryListener(
                    "StudioSlideHandler", studioListener);
            // The same listener instance stored by install must be passed here for the removal to
            // match.
            AppEnv.getStateRepository().removeRepositoryListener(
                    "StudioClipboard", studioListener);

            // Clears the module keys that install registered, plus the slide handler and node
            // clipboard entries.
            AppEnv.getStateRepository().remove("StudioSlideHandler", null);
            AppEnv.getStateRepository().remove("ModulePage", null);
            AppEnv.getStateRepository().remove("ModuleToolbox", null);
            AppEnv.getStateRepository().remove("ModuleRights", null);
            AppEnv.getStateRepository().remove("ModuleController", null);
            AppEnv.getStateRepository().remove("NodeClipboard", null);
        }
        // The superclass is called on every invocation, repeated ones included.
        super._deallocate();
    }

    /*@see ch.valsatra.allenium.client.organizer.
      module.adapter.ModuleControllerAdapter#finalize()*/
    protected void finalize()
    {
        // Guards against a controller that was never explicitly deallocated.
        _deallocate();
        super.finalize();
    }

    /*@see ch.valsatra.allenium.client.organizer.
      module.adapter.ModuleControllerAdapter#install()*/
    public void install()
    {
        // Make sure slide clipboard is available
        StudioClipboard clipboard = (StudioClipboard)AppEnv.getStateRepository().get("StudioClipboard");
        // A clipboard is created only when absent, so an existing one and its content survive a
        // reinstall of the module.
        if(clipboard == null)
        {
            AppEnv.getStateRepository().set("StudioClipboard", new StudioClipboard(), null);
        }
        
        // Add studio listener
        studioListener = new StateRepositoryListener()
        {
            // The key is ignored. Any change to the slide handler or clipboard repaints the
            // toolbox if one is registered, so action states read from the rights object are shown
            // fresh.
            public void repositoryChanged(String aKey)
            {
                Toolbox box = (Toolbox)AppEnv.getStateRepository().get("Toolbox");
                if (box != null)
                {
                    box.repaint();
                }
            }
        };

        // The listener is kept in a field so _deallocate can later detach this exact instance.
        AppEnv.getStateRepository().addRepositoryListener("StudioSlideHandler", studioListener);
        AppEnv.getStateRepository().addRepositoryListener("StudioClipboard", studioListener);

        // Register the module participants
        AppEnv.getStateRepository().set("ModuleController", this, null);
        // Rights, toolbox and page are new instances on each install, and _deallocate removes them
        // again.
        AppEnv.getStateRepository().set("ModuleRights", new StudioModelRights(), null);
        AppEnv.getStateRepository().set("ModuleToolbox", new StudioModelToolbox(), null);
        AppEnv.getStateRepository().set("ModulePage", new StudioModelPage(), null);
    }
}
