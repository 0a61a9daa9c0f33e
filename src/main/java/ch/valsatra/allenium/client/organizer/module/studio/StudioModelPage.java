/*
 * Switches the organizer window's middle panel to the studio and back. createPages installs a new
 * StudioMiddlePanel in the client frame's content pane and has a StudioDrawingPageModel build its
 * pages. _deallocate runs at most once because of the flag and is also called from finalize; it
 * puts a fresh OrganizerDataPanel back. Both steps cast the frame's content pane to
 * OrganizerApplicationPanel and fail with ClassCastException if it is anything else.
 */
package ch.valsatra.allenium.client.organizer.module.studio;

import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.OrganizerApplicationPanel;
import ch.valsatra.allenium.client.organizer.module.studio.gui.StudioDrawingPageModel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.OrganizerDataPanel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.StudioMiddlePanel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.object.ObjectPage;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.util.Deallocate;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements the page model for the studio
 */
public class StudioModelPage implements Deallocate
{
    // Deallocation flag
    private transient boolean deallocated;

    /*@see ch.valsatra.util.Deallocate#_deallocate()*/
    public void _deallocate()
    {
        // The transient flag keeps the panel from being replaced twice when both disposal and
        // finalize run.
        if(!deallocated)
        {
            deallocated = true;
            OrganizerApplicationPanel organizer = (OrganizerApplicationPanel)ClientEnv.getClientFrame().getContentPane();
            organizer.setMiddlePanel(new OrganizerDataPanel());
        }
    }

    /*@see java.lang.Object#finalize()*/
    protected void finalize() 
    {
        _deallocate();
        // super.finalize declares Throwable, so its failure is dropped here after the panel has
        // already been restored.
        try
        {
            super.finalize();
        }
        catch(Throwable ex)
        {
            // Ignore here
        }
    }

    /**
     * Creates the pages in the studio
     * @throws InstantiationException Instantiation exception
     * @throws IllegalAccessException Illegal access exception
     */
    public void createPages() throws InstantiationException, IllegalAccessException
    {
        // The studio panel has to be in place before the page model creates its pages.
        StudioMiddlePanel studio = new StudioMiddlePanel();
        OrganizerApplicationPanel organizer = (OrganizerApplicationPanel)ClientEnv.getClientFrame().getContentPane();
        organizer.setMiddlePanel(studio);

        PageModelInterface model = new StudioDrawingPageModel();
        // Pages are built as ObjectPage instances from an empty root tree node; reflection
        // failures surface as the declared checked exceptions.
        model.createPages(ObjectPage.class, new DefaultMutableTreeNode());
    }
}
