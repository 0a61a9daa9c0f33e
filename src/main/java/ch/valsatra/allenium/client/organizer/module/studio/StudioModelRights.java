/*
 * Decides which studio actions are enabled. On every call it reads the current StudioSlideHandler,
 * StudioClipboard or ModuleManager from the application state repository instead of keeping state.
 * One overload judges a given object for action 54; the other judges an action code against the
 * current slide and selection. Much of the logic turns on linked slides:
 * templateSlideHasVariableSet is false only for a SlideLinked whose first child has a variable
 * category other than 5, and many actions fall back to it. Unknown action codes are allowed by the
 * first overload and refused by the second.
 */
package ch.valsatra.allenium.client.organizer.module.studio;

import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleRightsAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.StudioClipboard;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

/**
 * Implements the rights model for the studio
 */
public class StudioModelRights extends ModuleRightsAdapter
{
    /* (non-Javadoc)
      @see ch.valsatra.allenium.client.organizer.
      module.adapter.ModuleRightsAdapter#
      isActionAllowed(java.lang.Object, int)*/
    public boolean isActionAllowed(Object aObject, int aAction)
    {
        // Only action 54 is checked per object; every other code is allowed.
        switch(aAction)
        {
            case 54:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                // Without a registered handler or an open slide, action 54 is refused.
                if((studioObject!=null) && (studioObject.getSlide()!=null))
                {
                    Slide slide = studioObject.getSlide();

                    // Handle the slide
                    if(aObject==slide)
                    {
                        // For the slide itself: a plain slide is always allowed, while a linked
                        // slide needs a first child that is a SlideTemplate with variable category
                        // 5.
                        if(slide instanceof SlideLinked)
                        {
                            if((slide.getChildrenCount()>0) && (slide.getChild(0) instanceof SlideTemplate))
                            {
                                return ((((SlideTemplate)slide.getChild(0)).getVariableCategory() == 5));
                            }
                            return false;
                        }
                        return true;
                    }

                    // Components other than the slide
                    if(slide instanceof SlideLinked)
                    {
                        // Walks up the parent chain from the component. Reaching the slide first
                        // allows the action. Meeting a SlideTemplate, including the component
                        // itself, decides by the component's own category. If the chain ends
                        // without either, the action is allowed. A non-PNode object fails the
                        // cast.
                        PNode node = (PNode)aObject;
                        while(node!=null)
                        {
                            // Handle the component
                            if(node == slide)
                            {
                                break;
                            }
                            if(node instanceof SlideTemplate)
                            {
                                // The category is read from the component itself, not from the
                                // template found. A picture inside the template with category 5
                                // gives true; with any other category it gives false.
                                return (((SlideInterface)aObject).getVariableCategory() == 5);
                            }
                            node = node.getParent();
                        }
                        return true;
                    }
                    return true;
                }
                return false;
            }
        }

        return true;
    }

    /* (non-Javadoc)
      @see ch.valsatra.allenium.client.organizer.
      module.adapter.ModuleRightsAdapter#
      isActionAllowed(talnora.protocol.system.AcpInfoRecord, int, int)*/
    public boolean isActionAllowed(AcpInfoRecord aRecord, int aType, int aAction)
    {
        // A null record is replaced by an empty one, so the adapter cases below always receive an
        // object.
        if(aRecord == null)
        {
            aRecord = new AcpInfoRecord();
        }
        switch(aAction)
        {
            // Always allowed
            case 1:
            case 39:
            case 40:
            {
                return true;
            }

            // Cut
            case 2:
            {
                // Enabled only if there is a selected component which is not
                // the slide itself and if the slide is a template slide then
                // the slide must have variables set
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                // Cut requires a selection other than the slide itself and then defers to the
                // template rule.
                if((studioObject!=null) && (studioObject.getSelected()!=null)
                        && !(studioObject.getSelected() instanceof Slide))
                {
                    return templateSlideHasVariableSet();
                }
                return false;
            }

            // Action 3 is never allowed.
            case 3:
            {
                return false;
            }

            // Copy
            case 4:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                if((studioObject!=null) && (studioObject.getSelected()!=null) &&
                    !(studioObject.getSelected() instanceof Slide))
                {
                    // If slide is a template slide then the copied component
                    // must have the template as direct father
                    if (studioObject.getSlide() instanceof SlideLinked)
                    {
                        // On a linked slide, only direct children of the slide may be copied; a
                        // component nested in the template or in a group is refused.
                        if(((PNode)studioObject.getSelected()).getParent()!=studioObject.getSlide())
                        {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }

            // Help
            case 8:
            {
                // Help is enabled only when a ModuleManager is registered and reports a non-empty
                // help file name.
                ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
                if (mm != null)
                {
                    String helpfile = mm.getHelpFileName();
                    if(helpfile!=null && helpfile.length()>0)
                    {
                        return true;
                    }
                    return false;
                }
                return false;
            }

            // Unsupported actions
            case 11:
            case 13:
            {
                return false;
            }

            // Paste
            case 12:
            {
                StudioClipboard studioClipboard = (StudioClipboard)AppEnv.getStateRepository().get("StudioClipboard");
                // Paste needs a clipboard holding a component and a linked slide that passes the
                // template check.
                if (studioClipboard != null && studioClipboard.hasComponent() &&
                    templateSlideHasVariableSet())
                {
                    return true;
                }
                return false;
            }

            // Handled by the adapter
            case 16:
            case 17:
            case 24:
            case 70:
            {
                // These codes use the adapter's generic rule with the non-null record.
                return super.isActionAllowed(aRecord, aType, aAction);
            }

            // Undo
            case 41:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                // More than one entry on the undo stack is required; a stack of size 1 gives
                // false.
                if((studioObject!=null) && (studioObject.getUndoStack().size() > 1))
                {
                    return (templateSlideHasVariableSet());
                }
                return false;
            }

            // Selected component is not the lowest one
            case 42:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                if((studioObject!=null) && (studioObject.getSelected()!=null) &&
                    (studioObject.getSlide()!=null) && (studioObject.getSlide().getChildrenCount() != 0) &&
                    templateSlideHasVariableSet())
                {
                    if(((PNode)studioObject.getSelected()).getParent() instanceof Slide)
                    {
                        // When the slide's first child is a SlideTemplate, that template occupies
                        // index 0, so the lowest movable component sits at index 1.
                        int lowerindex = 0;
                        if(studioObject.getSlide().getChild(0) instanceof SlideTemplate)
                        {
                            lowerindex = 1;
                        }
                        // With a template at 0, a selection at index 1 gives 1 > 1, false, and one
                        // at index 2 gives true; without a template, any index above 0 can move
                        // lower.
                        if(studioObject.getSlide().getComponentIndex(studioObject.getSelected()) > lowerindex)
                        {
                            return true;
                        }
                        return false;
                    }
                    else if(((PNode)studioObject.getSelected()).getParent().indexOfChild(
                                            (PNode)studioObject.getSelected()) > 0)
                    {
                        return true;
                    }
                    return false;
                }

                return false;
            }

            // Selected component is not the topmost one
            case 43:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                if((studioObject!=null) && (studioObject.getSlide()!=null) &&
                    (studioObject.getSelected()!=null) && templateSlideHasVariableSet())
                {
                    if(((PNode)studioObject.getSelected()).getParent() instanceof Slide)
                    {
                        // A direct child can move higher unless it is the last child: with 3
                        // children, index 2 gives false, and an index of -1 (not found) also gives
                        // false.
                        int index = studioObject.getSlide().getComponentIndex(studioObject.getSelected());
                        if (index >= 0 && index < (studioObject.getSlide().getChildrenCount()-1))
                        {
                            return true;
                        }
                        return false;
                    }
                    else
                    {
                        PNode parent = ((PNode)studioObject.getSelected()).getParent();
                        int index = parent.indexOfChild((PNode)studioObject.getSelected());
                        // The same last-child rule, applied within the nested parent's children.
                        if (index >= 0 && index < (parent.getChildrenCount()-1))
                        {
                            return true;
                        }
                        return false;
                    }
                }

                return false;
            }

            // Allowed if the template slide has variables set
            case 44:
            // Codes 44 to 51 depend only on the template rule, applied after the switch.
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            {
                break;
            }

            case 52:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                if((studioObject!=null) && (studioObject.getSlide()!=null) &&
                    (studioObject.getSelected()!=null))
                {
                    if (studioObject.getSlide() instanceof SlideLinked)
                    {
                        // On a linked slide, the template rule allows the action, and so does a
                        // selected PSlidePicture other than the slide that has category 5.
                        boolean allowed = templateSlideHasVariableSet();
                        if (studioObject.getSelected() != studioObject.getSlide())
                        {
                            SlideInterface selected = studioObject.getSelected();
                            allowed |= (selected.getVariableCategory() == 5
                                    && selected instanceof PSlidePicture);
                        }
                        return allowed;
                    }
                    // All other slides are allowed
                    return true;
                }

                // Without a handler, slide or selection, the helper decides; with no handler at
                // all it returns true.
                return templateSlideHasVariableSet();
            }

            case 54:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                if((studioObject!=null) && (studioObject.getSlide()!=null) && (studioObject.getSelected()!=null))
                {
                    // On a linked slide with the slide itself selected, the slide's own category
                    // must be 5; every other selection is allowed.
                    if(studioObject.getSlide() instanceof SlideLinked &&
                        studioObject.getSelected() == studioObject.getSlide())
                    {
                        return (studioObject.getSelected().getVariableCategory() == 5);
                    }
                    return true;
                }

                return false;
            }

            // Only for template slides
            case 97:
            {
                StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
                // A registered handler whose slide is not a SlideTemplate refuses the action;
                // otherwise the code falls through to the template rule.
                if((studioObject!=null) && !(studioObject.getSlide() instanceof SlideTemplate))
                {
                    return false;
                }
                break;
            }

            default:
            {
                // Codes not listed here are refused, unlike in the per-object overload.
                return false;
            }
        }

        // Reached through break by codes 44 to 51 and 97.
        return templateSlideHasVariableSet();
    }

    /**
     * Returns true if the current template slide has at least one variable set
     * In case the current slide is not a template slide always true
     * @return True if the current slide has at least one variable set
     */
    private boolean templateSlideHasVariableSet()
    {
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        // A missing handler, a slide that is not linked, or a linked slide with no children counts
        // as passing; only the first child's category is checked, and it must be castable to
        // SlideInterface.
        if((studioObject != null) && (studioObject.getSlide() instanceof SlideLinked) &&
            (studioObject.getSlide().getChildrenCount() > 0))
        {
            if(((SlideInterface)studioObject.getSlide().getChild(0)).getVariableCategory() == 5)
            {
                return true;
            }
            return false;
        }
        return true;
    }
}
