/*
 * Builds a tab of a non-modal property dialog that shows and edits the font, alignment and indents
 * of the text element selected in the Studio slide editor. refreshContents reads the selected
 * SlideTextInterface, found under "StudioSlideHandler" in the state repository, into the current*
 * fields and the widgets. User edits pass through handleContentChanged, which parses one widget
 * into its current* field and marks the tab dirty. retrieveContents writes those fields back to
 * the element selected at that time. initialize must run before refreshContents, because it
 * creates the widgets that refreshContents fills.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideTextInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.piccolo.PFont;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * Font properties for Studio slide editor.
 */
public class TabPanelStudioFont extends DialogTabPaneAdapter
{
	private static final long serialVersionUID = -3459580816473072824L;
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel;
	/**
	 * True while refreshContents pushes values into the widgets, so that handleContentChanged
	 * ignores the listener callbacks those updates fire.
	 */
	private transient boolean selfEvent;
	private transient BrushedComboBox name,style;
	private transient BrushedMetalTextField size;
	private transient BrushedComboBox horizontal,vertical;
	private transient BrushedMetalTextField leftindent,topindent;	
	/**
	 * The current* fields hold the last values read from the slide or accepted from a widget;
	 * retrieveContents builds the font and layout from them, not from the widgets.
	 */
	private String currentName;
	private int currentStyle,currentSize;
	/**
	 * A widget edit stores only 0, 0.5 or 1 here, but refreshContents copies whatever
	 * justification the slide holds.
	 */
	private float currentHorizontal,currentVertical;
	private int currentLeftIndent,currentTopIndent;
		
	/**
	 * Constructs TabPanelStudioFont
	 */
	public TabPanelStudioFont()
	{
		// The panel becomes the viewport view of this tab; RiverLayout places each component by
		// the constraint string passed to add.
		this.panel = new BrushedGrayMetalPanel();
		this.panel.setBorder(new EmptyBorder(0,0,0,0));
		this.setViewportView(this.panel);
		this.panel.setLayout(new RiverLayout());
	}
	
	public void _deallocate()
	{
		// Sets the flag at most once; finalize calls this before the superclass finalizer.
		if ( !this.deallocated )
		{			
			this.deallocated = true;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize()
	{
		this._deallocate();
		// Any Throwable from the superclass finalizer is swallowed.
		try { super.finalize(); } catch ( Throwable exc ) {}				
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#getIcon()
	 */
	public Icon getIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_font_21.gif");
	}	

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#getToolTip()
	 */
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_FONT");
	}	
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#initialize(ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository)
	 */
	public void initialize(DialogValueRepository aRepository)
	{
		super.initialize(aRepository);
		try
		{
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FONT_FAMILY"));
			this.panel.add("left hfill", label);			
			this.name = new BrushedComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());			
			// The "br" constraint starts a new row, so each widget sits on its own row below its
			// label.
			this.panel.add("br left hfill", this.name);
			this.name.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{TabPanelStudioFont.this.handleContentChanged(e.getSource());}
			});				
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_STYLE"));
			this.panel.add("br left hfill", label);
			// The selected index is stored directly as the font style, so this item order must
			// follow the style numbering that PFont uses.
			this.style = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_PLAIN"),AppEnv.getLocalizedString("ITEM_BOLD"),AppEnv.getLocalizedString("ITEM_ITALIC"),AppEnv.getLocalizedString("ITEM_ITALIC_BOLD")});
			this.panel.add("br left hfill",this.style);
			this.style.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{TabPanelStudioFont.this.handleContentChanged(e.getSource());}
			});				
			// One listener is shared by the size and indent fields. Accepting commits the value
			// and then calls setAccepted, each edit only marks the tab dirty, and losing focus
			// commits without calling setAccepted.
			BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
				public void accepted(Object aSource)
				{ TabPanelStudioFont.this.handleContentChanged(aSource); TabPanelStudioFont.this.setAccepted(); }
				public void contentChanged(Object aSource)
				{ TabPanelStudioFont.this.setDirty(true); }
				public void focusGained(Object aSource) {}
				public void focusLost(Object aSource)
				{ TabPanelStudioFont.this.handleContentChanged(aSource); }
			};
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_SIZE"));
			this.panel.add("br left hfill", label);
			this.size = new BrushedMetalTextField();			
			this.panel.add("br left hfill", this.size);
			this.size.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HORIZONTAL_ALIGNMENT"));
			this.panel.add("br left hfill", label);
			// Item order left, center, right matches indices 0, 1, 2, which
			// alignmentIndexToJustification maps to 0, 0.5 and 1.
			this.horizontal = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_LEFT"),AppEnv.getLocalizedString("ITEM_CENTER"),AppEnv.getLocalizedString("ITEM_RIGHT")});
			this.panel.add("br left hfill", this.horizontal);
			this.horizontal.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{TabPanelStudioFont.this.handleContentChanged(e.getSource());}
			});				
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_VERTICAL_ALIGNMENT"));
			this.panel.add("br left hfill", label);
			// Same index mapping as the horizontal box: top 0, center 0.5, bottom 1.
			this.vertical = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_TOP"),AppEnv.getLocalizedString("ITEM_CENTER"),AppEnv.getLocalizedString("ITEM_BOTTOM")});
			this.panel.add("br left hfill", this.vertical);
			this.vertical.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{TabPanelStudioFont.this.handleContentChanged(e.getSource());}
			});				
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_LEFTINDENT"));
			this.panel.add("br left hfill", label);
			this.leftindent = new BrushedMetalTextField();
			this.leftindent.addBrushedMetallTextListener(textListener);
			this.panel.add("br left hfill", this.leftindent);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_TOPINDENT"));
			this.panel.add("br left hfill", label);
			this.topindent = new BrushedMetalTextField();
			this.topindent.addBrushedMetallTextListener(textListener);
			this.panel.add("br left hfill", this.topindent);			
		}
		catch ( Throwable exc ) {Logging.logWarning(exc);}
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#refreshContents()
	 */
	public void refreshContents()
	{
		try 
		{
			// Set before any widget changes and reset in the finally block, so the flag is cleared
			// even when loading throws.
			this.selfEvent = true;			
			// If there is no handler or the selection is not a text element, the fields and
			// widgets keep their previous values, but the dirty flag is still cleared below.
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if ( ( studioObject != null ) && ( studioObject.getSelected() instanceof SlideTextInterface ) )
			{
				SlideTextInterface sti = (SlideTextInterface)studioObject.getSelected();
				PFont font = sti.getFont();
				this.currentName = font.getName(); this.currentStyle = font.getStyle();
				this.currentSize = font.getSize(); this.currentHorizontal = sti.getHorizontalJustification();
				this.currentVertical = sti.getVerticalJustification(); this.currentLeftIndent = sti.getLeftIndent();
				this.currentTopIndent = sti.getTopIndent();				
				this.name.setSelectedItem(this.currentName);
				this.style.setSelectedIndex(this.currentStyle);
				this.size.setText(Integer.toString(this.currentSize));
				// Example: a stored justification of 0.3 selects left, 0.5 selects center and 0.8
				// selects right.
				this.horizontal.setSelectedIndex(this.justificationToAlignmentIndex(this.currentHorizontal));
				this.vertical.setSelectedIndex(this.justificationToAlignmentIndex(this.currentVertical));
				this.leftindent.setText(Integer.toString(this.currentLeftIndent));
				this.topindent.setText(Integer.toString(this.currentTopIndent));
			} // if stateOject not null
			// The widgets now mirror the slide, so there is nothing to write back.
			this.setDirty(false);
		} // try
		catch ( Throwable exc ) {Logging.logWarning(exc);}
		finally { this.selfEvent = false; }
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#retrieveContents(java.lang.Object)
	 */
	public void retrieveContents(Object aRecord)
	{
		// Nothing is written unless an edit has changed a value since the last refresh or
		// retrieve.
		if ( !this.isDirty() )
			return;
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
		if ( ( studioObject != null ) && ( studioObject.getSelected() instanceof SlideTextInterface ) )
		{
			SlideTextInterface sti = (SlideTextInterface)studioObject.getSelected();
			// A new PFont is built from the three stored font fields on each write.
			sti.setFont(new PFont(this.currentName,this.currentStyle,this.currentSize));
			sti.setHorizontalJustification(this.currentHorizontal);
			sti.setVerticalJustification(this.currentVertical);
			sti.setLeftIndent(this.currentLeftIndent);
			sti.setTopIndent(this.currentTopIndent);
		} // if stateOject not null
		// Clears the flag even when no text element is selected, so pending edits are then
		// dropped.
		this.setDirtySilent(false);
	}

	private void handleContentChanged(Object aSource)
	{
		// Ignores callbacks caused by refreshContents filling the widgets.
		if ( this.selfEvent )
			return;
		boolean changed = false;
		// The source is matched by identity against each widget; an unknown source changes nothing
		// and leaves the dirty flag as it is.
		if ( aSource == this.name )
		{
			try
			{
				String value = (String)this.name.getSelectedItem();
				if ( !SystemUtility.equalObject(this.currentName,value) )
				{
					this.currentName = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) { this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}
		}
		else if ( aSource == this.style )
		{
			try
			{
				int value = this.style.getSelectedIndex();
				if ( value != this.currentStyle )
				{
					this.currentStyle = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) { this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}
		}		
		else if ( aSource == this.size )
		{
			try
			{
				// Non-numeric text such as "12pt" makes parseInt throw. The catch reloads the
				// slide's values, reports the error and puts focus back in the size field.
				int value = Integer.parseInt(this.size.getText());
				if ( value != this.currentSize )
				{
					this.currentSize = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) 
			{ 
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));
				this.size.requestFocus();
			}
		}
		else if ( aSource == this.horizontal )
		{
			try
			{
				// Exact float comparison is reliable here because the value comes from the fixed
				// set 0, 0.5 and 1.
				float value = this.alignmentIndexToJustification(this.horizontal.getSelectedIndex());
				if ( value != this.currentHorizontal )
				{
					this.currentHorizontal = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) { this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}
		}
		else if ( aSource == this.vertical )
		{
			try
			{
				float value = this.alignmentIndexToJustification(this.vertical.getSelectedIndex());
				if ( value != this.currentVertical )
				{
					this.currentVertical = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) { this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}
		}
		else if ( aSource == this.leftindent )
		{
			try
			{
				// A parse failure is handled like the size field, but focus is not moved back.
				int value = Integer.parseInt(this.leftindent.getText());
				if ( this.currentLeftIndent != value ) 
				{
					this.currentLeftIndent = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) {this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}			
		}
		else if ( aSource == this.topindent )
		{
			try
			{
				// Same parsing and failure handling as the left indent.
				int value = Integer.parseInt(this.topindent.getText());
				if ( this.currentTopIndent != value ) 
				{
					this.currentTopIndent = value;
					changed = true;
				}
			} 
			catch ( Throwable exc ) {this.refreshContents(); AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exc));}			
		}
		// The dirty flag is set only when a value really differs, so selecting the current item
		// again or refocusing an unchanged field does not mark the tab dirty.
		if ( changed )
			this.setDirty(true);
	}
	
	/**
	 * The value is split at 0.5: for example, 0.25 gives 0, exactly 0.5 gives 1 and 0.75 gives 2.
	 */
	private int justificationToAlignmentIndex(float aJustification)
	{
		if ( aJustification > 0.5 ) return 2;
		else if ( aJustification < 0.5 ) return 0;
		return 1;
	}
	
	/**
	 * Index 0 gives 0 and index 1 gives 0.5; any other index, including a negative one, falls
	 * through to 1.
	 */
	private float alignmentIndexToJustification(int aIndex)
	{
		switch ( aIndex )
		{
			case 0: return 0F;
			case 1: return 0.5F;
			default: return 1F;
		}
	}
}
