/*
 * Provides a base for toolbox handlers: subclasses supply an action id and a localization key, and
 * the base class uses them for the status text and for deciding whether the handler is disabled. A
 * handler is enabled only when the "NodeHandler" entry has a selected node and the "ModuleRights"
 * entry allows the action for that node's record. Helper methods build menu items whose enabled
 * state comes from the same rights object. Their MenuPopupistener calls processMenuAction with a
 * chosen id when clicked, and subclasses override that method to act on the id.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.HandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class HandlerAdapter 
implements HandlerInterface, Deallocate 
{        
	
    /***************************************************************************
     * getActionId from sub class
    ***************************************************************************/
    protected abstract int getActionId();
    
    /***************************************************************************
     * getActionAsStr from sub class
    ***************************************************************************/
    protected abstract String getActionAsStr();
    
    public JMenuItem createTreeMenu()
    {
        return(null);
    }
    
    public JPopupMenu getToolboxMenu()
    {
        return(null);
    }
    
    public void processMenuAction(int aId)
    {
        // Implemented by sub class
    }
    
    /**
     * The key from getActionAsStr is passed through localization.
     */
    public String getStatusText() 
    {        
        // Return status text
        return(AppEnv.getLocalizedString(getActionAsStr()));
    }
    
    /**
     * Returns true when there is no node handler, no selected node, or no rights object, or when
     * the rights object denies the action; it returns false only when the action is allowed.
     */
    public boolean isDisabled()
    {      
        // Get selected node and record
        SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
        
        // Check selected
        if (selected == null) return (true);
        
        // Check node
        if (selected.getNode() == null) return (true);
        
        // Get record
        AcpNodeRecord record = selected.getRecord();
        
        // Get rights
        ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
        
        // The rights check uses the selected record, that record's own type and this handler's
        // action id.
        if ((mr != null) && (mr.isActionAllowed(record, record.getType(), getActionId())) ) {
            
            // Allowed
            return(false);
            
        } else {
            
            // Disabled
            return(true);
        }  
    }
    
    /**
     * The label is looked up in nodeIdNameMap by aType, and a click passes aType rather than
     * aAction to processMenuAction. Without a rights object the item is disabled.
     */
    protected JMenuItem createTypeMenuItem(AcpNodeRecord aRecord, int aType, int aAction) 
    {
        // Get rights
        ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");

        // Create menu entry
        JMenuItem item = new JMenuItem( AppEnv.getLocalizedString( AcpRecordConstants.nodeIdNameMap.get(aType) ) );
        
        // Check if this action is allowed
        boolean enabled = rights != null ? rights.isActionAllowed(aRecord, aType, aAction) : false;
        
        // Set enabled
        item.setEnabled(enabled);
        
        // Assign new action
        item.addActionListener(new MenuPopupistener(aType));

        return(item);
    }
    
    /**
     * The label is localized from aActionAsStr, and a click passes aAction to processMenuAction.
     */
    protected JMenuItem createActionMenuItem(AcpNodeRecord aRecord, int aType, int aAction, String aActionAsStr) 
    {
        // Get rights
        ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");

        // Create menu entry
        JMenuItem item = new JMenuItem( AppEnv.getLocalizedString(aActionAsStr) );
        
        // Check if this action is allowed
        boolean enabled = rights != null ? rights.isActionAllowed(aRecord, aType, aAction) : false;
        
        // Set enabled
        item.setEnabled(enabled);
        
        // Assign new action
        item.addActionListener(new MenuPopupistener(aAction));

        return(item);
    }
    
    /**
     * The rights check uses the action alone, without a record. A click passes aIndex, so several
     * items that share one action can still be told apart in processMenuAction.
     */
    protected JMenuItem createModuleRightsStringMenuItem(int aIndex, String aString, int aAction) 
    {
        // Get rights
        ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");

        // Create menu entry
        JMenuItem item = new JMenuItem(aString);
        
        // Check if this action is allowed
        boolean enabled = rights != null ? rights.isActionAllowed(aAction) : false;
        
        // Set enabled
        item.setEnabled(enabled);
        
        // Assign new action
        item.addActionListener(new MenuPopupistener(aIndex));

        return(item);
    }
    
    /**
    ==============================================================================
    Class: MenuPopupistener - forwards menu clicks to processMenuAction
    ==============================================================================
    */
    public class MenuPopupistener implements ActionListener
    {
        private int id;
        
        public MenuPopupistener(int aId)
        {
            id = aId;
        }
        
        public void actionPerformed(ActionEvent e) 
        {               
            // As a non-static inner class, the listener calls processMenuAction on the handler
            // that created it, with the id fixed at construction.
            processMenuAction(id);            
        }
    }

}
