/*
 * Handles mouse and keyboard input on a Piccolo canvas for editing a slide page. The constructor
 * installs a tooltip window on the camera, a marquee on the page and a grid layer that follows the
 * camera's view bounds, and _deallocate removes them again. Presses either select components or
 * open right-click menus whose items are enabled from module rights. Drag start, move and end are
 * passed to the marquee, and the end of a drag is reported as a slide data change. Shared objects
 * such as StudioSlideHandler, ModuleRights and action handlers are looked up by key in the
 * application state repository when needed, and tooltip text is built by a background job and
 * shown on the event thread.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.gui.GridLayer;
import ch.valsatra.allenium.client.organizer.module.studio.gui.StudioDrawingPageModel;
import ch.valsatra.allenium.client.organizer.module.studio.gui.StudioMarquee;
import ch.valsatra.allenium.client.organizer.module.studio.gui.StudioTooltip;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlidePictureInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PDragSequenceEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StudioEventHandler extends PDragSequenceEventHandler implements Deallocate
{
	/**
	 * Set once by _deallocate, which makes teardown run only once and makes the grid listener
	 * ignore camera events that arrive later.
	 */
	private boolean 		deallocated;
	/**
	 * True while the pointer last moved over a slide component; with Alt or Control held,
	 * mouseMoved clears the tooltip only when this is set.
	 */
	private boolean 		mouseset;
	private PCanvas			canvas;
	private StudioTooltip   tooltipWindow;
    private StudioMarquee   marquee;
    private StudioDrawingPageModel model;
    private GridLayer 		gridLayer;
    /**
     * Kept in a field so the same listener instance can be removed from both camera properties it
     * was registered for.
     */
    private PropertyChangeListener gridListener;
	
	public StudioEventHandler(PCanvas aCanvas,StudioDrawingPageModel aPageModel) 
	{
		super();
		
        canvas			= aCanvas;
        model 			= aPageModel;
        
	    // A drag sequence begins after moving only half a unit, so nearly any pointer motion while
	    // pressed counts as a drag.
	    setMinDragStartDistance( 0.5 );

	    // setup the tooltip decoration window and add it to the canvas
		tooltipWindow = new StudioTooltip();
		tooltipWindow.setTooltipCamera( canvas.getCamera() );
		// As a child of the camera, the tooltip is placed in camera coordinates rather than page
		// coordinates, so page pan and zoom do not move or scale it.
		canvas.getCamera().addChild( tooltipWindow );

	    // setup the marquee 
	    marquee = new StudioMarquee(canvas,tooltipWindow);

	    // add the marquee to the page
	    model.getPage().addChild( marquee );
	    
        // create the grid layer and add it over the page layer
		PCamera camera = canvas.getCamera();
		gridLayer = new GridLayer();
		// Not pickable, so clicks over the grid reach the page nodes below it.
		gridLayer.setPickable( false );
		canvas.getRoot().addChild( gridLayer );
		// The layer must be both in the root and in the camera's layer list to be rendered by this
		// camera.
		camera.addLayer( gridLayer );

		// Install listener to keep grid layer sized to match camera changes
		gridListener = new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				// After teardown the grid layer field is null, so this guard stops a late camera
				// event from using it.
				if ( deallocated )
					return;
				
				// Matching the layer to the view bounds keeps the grid covering exactly the
				// visible area after a resize, pan or zoom.
				gridLayer.setBounds( canvas.getCamera().getViewBounds() );
			}
		};
		
		// register the grid layer listener 
		camera.addPropertyChangeListener(PCamera.PROPERTY_BOUNDS, gridListener);
		// Bounds changes cover window resizing; view transform changes cover panning and zooming.
		camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, gridListener );
		// Initial sizing, since the listener only reacts to later changes.
		gridLayer.setBounds( camera.getViewBounds() );
	}
	
    @Override
    public void _deallocate() 
    {
    	if ( !deallocated )
    	{
    		deallocated = true;
    		
    		// Grid listener, grid layer and marquee are all torn down inside this check, in
    		// reverse order of how the constructor set them up.
    		if ( marquee != null )
    		{
	    	    // remove the grid layer listener 
	    	    if ( gridListener != null )
	    	    {
	    			PCamera camera = canvas.getCamera();
	    			camera.removePropertyChangeListener(PCamera.PROPERTY_BOUNDS, gridListener);
	    			camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, gridListener );
	    			gridListener = null;
	    	    }
				
	    		// detach grid layer 
	    		if ( gridLayer != null )
	    		{
	                // Removed from the camera before the root, the reverse of the constructor's
	                // order.
	                canvas.getCamera().removeLayer( gridLayer );
	                canvas.getRoot().removeChild( gridLayer  );
	    			gridLayer._deallocate();
	    			gridLayer = null;
	    		}
		        
	    		// Failures here are only logged, so the tooltip removal below still runs.
	    		try
	    		{
	    			marquee._deallocate();
			        model.getPage().removeChild( marquee  );
	    		}
	    		catch( Throwable ex )
	    		{
	    			Logging.logWarning( ex );
	    		}
        	}

            // remove the tooltip window
            if ( canvas != null &&  canvas.getCamera() != null && tooltipWindow != null )
            {
            	try
            	{
            		canvas.getCamera().removeChild( tooltipWindow );
            		tooltipWindow = null;
            	}
            	catch( Throwable ex  )
            	{
            		Logging.logWarning( ex );
            	}	
            }
    	}
    }

	@Override
	protected void finalize() 
	{
		// Runs teardown if it has not already been called; the deallocated flag makes a second
		// call a no-op.
		_deallocate();
		
		try
		{
			super.finalize();
		}
		catch( Throwable e )
		{}
	}
    

	public StudioMarquee getMarquee() 
	{
		return marquee;
	}

	@Override
	public void mouseMoved(PInputEvent aEvent)
	{		
		// With Alt or Control held, any queued tooltip job is cancelled, the tooltip hidden, and
		// the parent handler is not called for this move.
		if ( aEvent.isAltDown() || aEvent.isControlDown()  )
		{
			AppEnv.removeBatchJob( StatusTextBuilder.ID );
			
			if ( mouseset )
			{
				mouseset = false;
				tooltipWindow.setTooltipText( null , null );
			}
			
			return;
		}
		
		super.mouseMoved( aEvent );
		
		// No tooltip work while a drag is in progress.
		if ( isDragging() )
			return;
		
		// pick the top node 
		PNode node = aEvent.getPickedNode();
		
		if ( node instanceof SlideInterface )
		{
			if ( !mouseset )
				mouseset = true;
			
			// Settings are read on every move over a component, so switching tooltips off takes
			// effect at the next move.
			PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get( "PersonalSettings" );
			
			if ( ps.isTooltips() )
			{
				// add the status text build that runs int the background
				if ( tooltipWindow != null )
				{
					// The old text is cleared first so a stale tooltip is not shown while the new
					// builder runs in the background.
					tooltipWindow.setTooltipText( null , null );
					
					StatusTextBuilder builder = new StatusTextBuilder( aEvent );
					AppEnv.addBatchJob( builder ); 
				}
				else
				{
					AppEnv.removeBatchJob( StatusTextBuilder.ID );
				}
			}
			else
			{
				AppEnv.removeBatchJob( StatusTextBuilder.ID );
				tooltipWindow.setTooltipText( null , null );
			}
				
			return;
		}
		
		// Pointer is over something that is not a slide component, so the pending job is cancelled
		// and the tooltip hidden.
		AppEnv.removeBatchJob( StatusTextBuilder.ID );
		tooltipWindow.setTooltipText( null , null );
			
		if ( mouseset )
		{
			mouseset = false;
		}
	}
	
	
    @Override
    public void mouseExited(PInputEvent aEvent) 
    {
    	super.mouseExited( aEvent );
    	
    	if ( mouseset )
		{
			mouseset = false;
		}
    	tooltipWindow.setTooltipText( null , null );
    }


	
	/* (non-Javadoc)
	 * @see edu.umd.cs.piccolo.event.PBasicInputEventHandler#mouseClicked(edu.umd.cs.piccolo.event.PInputEvent)
	 */
	@Override
	public void mouseClicked(PInputEvent aEvent)  
	{
		// A double click or higher count marks the property dialog handler as latched, if one is
		// registered.
		if ( aEvent.getClickCount() >= 2 )
		{
			DialogHandlerAdapter propertyDialog = (DialogHandlerAdapter)AppEnv.getStateRepository().get( "ACTION_PROPERTY" );
			
			if ( propertyDialog != null )
			{
				propertyDialog.setLatched(true);
			}
		}
	}
	
	@Override
	public void mousePressed(PInputEvent aEvent) 
	{
		// Like mouseMoved, presses with Alt or Control are ignored completely, and the parent
		// handler never sees them.
		if ( aEvent.isAltDown() || aEvent.isControlDown()  )
			return;
		
		// call parent
		super.mousePressed( aEvent );

		// get the values
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
		ModuleRightsInterface mr 		= (ModuleRightsInterface)AppEnv.getStateRepository().get( "ModuleRights" );
		PNode 				  node		= aEvent.getPickedNode();
		
		// handle right mouse button
		if ( aEvent.isRightMouseButton() ) 
		{
			// Right-click menus only appear when the rights allow action 54 with no target node.
			if ( mr.isActionAllowed( null, 0, 54 ) == false )
				return;
			
			JPopupMenu popupMenu = null;
			
			// check for slide 
			if ( node instanceof Slide )
			{
				// The slide itself gets a menu with only a paste item.
				popupMenu = createSlidePopupMenu(); 
			}
			else if ( node instanceof StudioMarquee.MarqueeAnchorHandle )
			{
				// Anchor handles offer deletion only when the selected component has more than
				// three anchors, so with 4 one can be removed, leaving 3; otherwise the component
				// menu is shown. The selection is cast to SlideAnchorInterface here.
				if ( ((SlideAnchorInterface)studioObject.getSelected()).getAnchorCount() > 3 )
					popupMenu = createAnchorPopupMenu( ((StudioMarquee.MarqueeAnchorHandle)node).getIndex() );
				else
					popupMenu = createComponentPopupMenu(); 
			}
			else if ( node instanceof SlideInterface )
			{
				// check if the event is on the line cursor
				Point2D pos = aEvent.getPosition();
				// hasLineCursor receives, and the insert listener later stores, the position in
				// the picked node's local coordinates.
				pos = node.globalToLocal( pos );
				
				// A negative index means the press was not on an anchor line.
				int index = marquee.hasLineCursor( pos.getX(), pos.getY() );
				
				// handle index
				if ( index >= 0 )
					popupMenu = createAnchorLinePopupMenu( index, pos );
				else
					popupMenu = createComponentPopupMenu(); 
			}
				
			if ( popupMenu != null )
			{
				// The menu is shown on the event camera's component at the canvas position,
				// truncated to whole pixels.
				PCanvas canvas = (PCanvas)aEvent.getCamera().getComponent();
				Point2D p = aEvent.getCanvasPosition();

				popupMenu.show( canvas , (int)p.getX(), (int)p.getY() );
			}
		} 
		else if ( aEvent.isLeftMouseButton() ) 
		{
			// A click on the marquee is redirected to the selected component it outlines.
			if ( node == marquee && studioObject.getSelected()!= null )
			{
				node = (PNode)studioObject.getSelected();
			}
			
			// select the picked node, or clear the selection
			if ( node instanceof SlideInterface && mr.isActionAllowed( node, 54 ) )
			{
				AppEnv.infoBus.fireInfoBusEvent( new ModelUserActionEvent( 54, node ), null );
			}
			else
			{
				AppEnv.infoBus.fireInfoBusEvent( new ModelUserActionEvent( 54, null ), null );
			}
		}
	}
	
	@Override
	public void keyPressed(PInputEvent e) 
	{
		// Keys are ignored while a dialog has focus, so typing there does not move the selection
		// or delete components.
		Window w =  KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(); 
		
		if ( w instanceof JDialog )
			return;
		
		switch( e.getKeyCode() ) 
		{
			case KeyEvent.VK_TAB:
				// Tab moves forward and Shift+Tab backward; Up and Down below use the same up flag
				// values.
				selectNextComponent( e.isShiftDown() == false );
				// Consuming the Swing event stops other listeners from acting on the same key.
				e.getSourceSwingEvent().consume();
				break;
				
			case KeyEvent.VK_UP:
				selectNextComponent( true );
				e.getSourceSwingEvent().consume();
				break;
				
			case KeyEvent.VK_DOWN:
				selectNextComponent( false );
				e.getSourceSwingEvent().consume();
				break;
				
			case KeyEvent.VK_DELETE:
				// Delete runs the registered delete action as a press followed by a release; the
				// event is only marked handled when such a handler exists.
				PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( "ACTION_DELETE" );
				
				if ( handler != null )
				{
					handler.pressed(); 
					handler.released();
					
					e.setHandled( true );
					e.getSourceSwingEvent().consume();
				}
				break;
		}
	}
	
	// implementation of the next and previous component selector 
	private void selectNextComponent(boolean up) 
	{
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
		// The neighbouring selectable node in the slide, relative to the current selection, is
		// fired as the new selection.
		PNode selected = NextSlideComponentSelector.getNextSelectableNode( studioObject.getSlide(), (PNode)studioObject.getSelected(), up );
	
		// fire the selected object to the caller through the info bus
		AppEnv.infoBus.fireInfoBusEvent( new ModelUserActionEvent( 54, selected ) , null );
	}

	/* (non-Javadoc)
	 * @see edu.umd.cs.piccolo.event.PDragSequenceEventHandler#startDrag(edu.umd.cs.piccolo.event.PInputEvent)
	 */
	@Override
	protected void startDrag(PInputEvent e)
	{
		// A drag only starts when something is selected, the marquee allows mouse actions, the
		// pointer is on the selected node and that node is not sticky.
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
		
		if ( studioObject.getSelected() == null )
			return;
		
		// checks for enabled mouse actions
		if ( marquee.checkForEnabledMouseActions(studioObject) == false )
			return;
		
		// get the target
		PNode picked = e.getPickedNode();
		
		// Returning early skips both marquee.startMoving and super.startDrag, so the base handler
		// does not enter its dragging state for this gesture.
		if ( studioObject.getSelected() != picked )
			return;
		
		// check if the selected is sticky
		if ( studioObject.getSelected().isStickyComponent() )
			return;
		
		// start
		marquee.startMoving( e ); 
		super.startDrag( e );
	}
	
	/* (non-Javadoc)
	 * @see edu.umd.cs.piccolo.event.PDragSequenceEventHandler#drag(edu.umd.cs.piccolo.event.PInputEvent)
	 */
	@Override
	protected void drag(PInputEvent e) 
	{
		super.drag( e );
		
		// send the drag to the marquee
		marquee.doMove( e );
	}
	
	/* (non-Javadoc)
	 * @see edu.umd.cs.piccolo.event.PDragSequenceEventHandler#endDrag(edu.umd.cs.piccolo.event.PInputEvent)
	 */
	@Override
	protected void endDrag(PInputEvent e) 
	{
		// The marquee finishes its move before the slide handler is told that slide data changed.
		marquee.endMove( e );
		super.endDrag( e );
		
		// get the studio object 
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
		studioObject.handleSlideDataChanged();
	}
	
	/* (non-Javadoc)
	 * @see edu.umd.cs.piccolo.event.PDragSequenceEventHandler#shouldStartDragInteraction(edu.umd.cs.piccolo.event.PInputEvent)
	 */
	@Override
	protected boolean shouldStartDragInteraction(PInputEvent e) 
	{
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
		
		// No drag when nothing is selected or when the whole slide is the selection.
		if ( studioObject.getSelected() == null || studioObject.getSelected() instanceof Slide )
			return false;
		
		return super.shouldStartDragInteraction( e );
	}


	//  implement the right popup menues
	private JPopupMenu createSlidePopupMenu()
	{	
		// Items stay visible but are disabled when the rights refuse their action.
		ModuleRightsInterface rights = (ModuleRightsInterface)AppEnv.getStateRepository().get( "ModuleRights" );
		
		JPopupMenu boxMenu = new JPopupMenu();
		JMenuItem item;
		
		// create the popup menu
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_PASTE") );
		item.setEnabled( rights.isActionAllowed( null, 0, 12 ) );
		
		// add listener
		item.addActionListener( new MenuHandler( "ACTION_PASTE") );
		boxMenu.add( item  );

		return boxMenu;
	}
	
	
	/**
	 * Resolves the action handler by key when the item is clicked, not when the menu is built, and
	 * runs it as a press followed by a release; a missing handler makes the click do nothing.
	 */
	private static class MenuHandler implements ActionListener
	{
		private String action;
		
		public MenuHandler(String aAction)
		{
			this.action = aAction;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( action );
			
			// handle the action on
			if ( handler != null )
			{
				handler.pressed();
				handler.released();
			}
		}
	}
	
	private JPopupMenu createComponentPopupMenu()
	{	
		ModuleRightsInterface rights = (ModuleRightsInterface)AppEnv.getStateRepository().get( "ModuleRights" );
		
		JPopupMenu boxMenu = new JPopupMenu();
		JMenuItem item;
		
		// add copy and cut items
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_COPY") );
		// Each item is enabled by checking its own action number against the rights.
		item.setEnabled( rights.isActionAllowed( null, 0, 2 ) );
		item.addActionListener( new MenuHandler( "ACTION_COPY") );
		boxMenu.add( item  );
		
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_CUT") );
		item.setEnabled( rights.isActionAllowed( null, 0, 3 ) );
		item.addActionListener( new MenuHandler( "ACTION_CUT") );
		boxMenu.add( item  );
		boxMenu.addSeparator() ;
		
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_PASTE") );
		item.setEnabled( rights.isActionAllowed( null, 0, 12 ) );
		item.addActionListener( new MenuHandler( "ACTION_PASTE") );
		boxMenu.add( item  );
		boxMenu.addSeparator() ;
		
		// delete component
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_DELETE") );
		item.setEnabled( rights.isActionAllowed( null, 0, 4 ) );
		item.addActionListener( new MenuHandler( "ACTION_DELETE") );
		boxMenu.add( item  );
		boxMenu.addSeparator() ;
		
		// to front
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_TOFRONT") );
		item.setEnabled( rights.isActionAllowed( null, 0, 43 ) );
		item.addActionListener( new MenuHandler( "ACTION_STUDIO_TOFRONT") );
		boxMenu.add( item  );
		
		// to back
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_TOBACK") );
		item.setEnabled( rights.isActionAllowed( null, 0, 42 ) );
		item.addActionListener( new MenuHandler( "ACTION_STUDIO_TOBACK") );
		boxMenu.add( item  );
		
	
		
		return boxMenu;
	}
	
	private JPopupMenu createAnchorPopupMenu(int aIndex)
	{	
		JPopupMenu boxMenu = new JPopupMenu();
		JMenuItem item;
		
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_DELETE") );
		// The listener captures the index of the handle that was right-clicked.
		item.addActionListener( new MenuAnchorDeleteListner( aIndex ) );
		boxMenu.add( item  );
		
		return boxMenu;
	}

	private static class MenuAnchorDeleteListner implements ActionListener
	{
		private int index;
		
		public MenuAnchorDeleteListner(int aIndex)
		{
			this.index = aIndex;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// remove the selected anchor
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
			// The current selection is cast to an anchor component when the item is clicked.
			SlideAnchorInterface sai = (SlideAnchorInterface)studioObject.getSelected();
			// The anchor is removed, the change reported, and then bounds listeners are signalled
			// so the anchor positions are refreshed.
			sai.removeAnchor( index );
			studioObject.handleSlideDataChanged();
			
			// update the anchor position
			((PNode)sai).signalBoundsChanged(); 
		}
	}

	private JPopupMenu createAnchorLinePopupMenu(int aIndex, Point2D aPoint)
	{	
		JPopupMenu boxMenu = new JPopupMenu();
		JMenuItem item;
		
		item = new JMenuItem( AppEnv.getLocalizedString( "ITEM_INSERT") );
		item.addActionListener( new MenuAnchorInsertListener( aIndex, aPoint ) );
		boxMenu.add( item  );
		
		return boxMenu;
	}
	

	/**
	 * Inserts a new anchor at the anchor line index and node-local point captured when the menu
	 * was opened.
	 */
	private static class MenuAnchorInsertListener implements ActionListener
	{
		private int index;
		private Point2D point;
		
		public MenuAnchorInsertListener(int aIndex, Point2D aPoint )
		{
			this.index = aIndex;
			this.point = aPoint;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// get the selected anchor component
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
			SlideAnchorInterface sai = (SlideAnchorInterface)studioObject.getSelected();
			
			// insert the anchor
			sai.insertAnchor( index, point.getX(), point.getY() );
			
			// update the anchor position
			((PNode)sai).signalBoundsChanged(); 
			
			// Here bounds are signalled before the data change is reported, the reverse of the
			// delete listener's order.
			studioObject.handleSlideDataChanged();
		}
	}
	
	/**
	 * Takes a snapshot of the pointer position and picked node on the event thread, builds the
	 * tooltip text in the background, and then hands it back to the event thread.
	 */
	private class StatusTextBuilder extends ThreadPoolJobAdapter
	{
	    /**
	     * Every builder shares this ID, which is the key mouseMoved passes to
	     * AppEnv.removeBatchJob.
	     */
	    public static final String ID = "TimelinePopupMenu::StatusTextBuilder";
		
	    private Point2D 	 	point;
    	private PSlideComponent 	box;
    	private StringBuffer 	sb;
    	
		public StatusTextBuilder(PInputEvent aEvent)
		{
			point = aEvent.getCanvasPosition();
	    	// The tooltip lives on the camera, so the position is converted into the camera's
	    	// local coordinates.
	    	point = aEvent.getPath().canvasToLocal( aEvent.getCanvasPosition() , aEvent.getCamera() );
	    	
	    	// mouseMoved only creates a builder when the picked node is a SlideInterface; here it
	    	// is cast to PSlideComponent.
	    	box = (PSlideComponent)aEvent.getPickedNode();
		}
		
		@Override
		public String getId() 
		{
			return ID;
		}

		@Override
		public void executeInBackground() 
		{
	    	StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get( "StudioSlideHandler" );
	    	if ( studioObject == null )
	    	{
	    		return;
	    	}
	    	
	    	// The record's target attribute chooses the units: 1 gives millimetres, any other
	    	// value gives pixels.
	    	int target = studioObject.getRecord().getAttributes().getInt( "target" );
			sb = new StringBuffer();
				
			try
			{ 
				// The component name is used as a localization key.
				sb.append( AppEnv.getLocalizedString( box.getComponentName() ) );	
				
				if ( box instanceof SlidePictureInterface )
				{
					long pictureId = ((SlidePictureInterface) box).getPictureId();
					sb.append( " ID=" ).append( pictureId );
					
					// The identifier line is added only when the node cache returns a record for
					// the picture id.
					AcpNodeRecord node = NodeCache.queryNodeRecord( pictureId );
					
					// get the view
					if ( node != null )
					{
						sb.append( '\n' );
						sb.append( node.getIdentifier() );
					}
			    }
				
				double x1 = box.getX();
				double y1 = box.getY();
				
				// translate to slide position if is inside a timeslot
				if ( box.getParent() instanceof PSlideCell )
				{
					// Inside a PSlideCell, positions are shown relative to the cell; for example,
					// a box at x=150 in a cell at x=100 shows x1=50.
					PNode pp = box.getParent();
					x1 = x1 - pp.getX();
					y1 = y1 - pp.getY();
				}
	
				// x2/y2 is the bottom-right corner, found by adding the width and height to x1/y1.
				double x2 = x1 + box.getWidth();
				double y2= y1 + box.getHeight();
	
				String format = "%.0f";
				
				// target 1 shows the values in millimeters
				if ( target == 1 )
				{
					x1 = SystemUtility.pixelToMM(x1);
					x2 = SystemUtility.pixelToMM(x2);
					y1 = SystemUtility.pixelToMM(y1);
					y2 = SystemUtility.pixelToMM(y2);
					
					// Millimetres get one decimal place, for example 12.34 shown as 12.3.
					format = "%.1f";
				}
				else
				{
					// Pixel values are rounded and printed without decimals, for example 12.6
					// shown as 13.
					x1 = Math.round( x1 );
					x2 = Math.round( x2 );
					y1 = Math.round( y1 );
					y2 = Math.round( y2 );
				}
				
				sb.append( '\n' );
				sb.append( "x1/y1=" ).append( String.format(format, x1)).append( "/" ).append( String.format(format, y1) );
				sb.append( "\nx2/y2=" ).append( String.format(format, x2)).append( "/" ).append( String.format(format, y2) );
			}
			catch( Throwable ex  )
			{
				// A failure is only logged; sb keeps whatever text was appended before it, and
				// that partial text is still shown.
				Logging.logWarning( ex );
			}
		}
		
		@Override
		public void executeInEventThread()
		{
			// Nothing is shown when the job was cancelled, when sb was never built because no
			// StudioSlideHandler was found, or when the tooltip window has been removed.
			if ( isCancelled() || sb == null || tooltipWindow == null )
			{
				return;
			}
			
			if ( sb != null )
			{
				tooltipWindow.setTooltipText( point , sb.toString() );
			}
		}
	}
}
