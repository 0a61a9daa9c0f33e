/*
 * Edits the studio grid settings: a color plus a cell width and height, stored as attributes of
 * the record held by the studio slide handler in the shared state repository. The constructor
 * subscribes to that repository entry so that every change to it reloads the tab through
 * refreshContents, and _deallocate removes the subscription. Sizes are held internally in pixels.
 * When the record's target attribute is 1 they are shown and typed in millimetres, otherwise in
 * whole pixels. Committed input is parsed into the current* fields and marks the tab dirty, and
 * retrieveContents writes those fields back to the record.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import talnora.protocol.acp.AcpDataInterfaceMap;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

//=============================================================================

public class TabPanelStudioGrid
extends DialogTabPaneAdapter
{
	private final static long serialVersionUID = -6331433144226204432L;

//=============================================================================

	private transient boolean deallocated;
	/**
	 * True while refreshContents fills the widgets; the listeners then ignore the events this
	 * raises.
	 */
	private transient boolean selfEvent;

	private transient BrushedGrayMetalPanel panel;

	private transient ColorButton colorButton;
	/**
	 * Holds the width in the display unit chosen by target, not the stored pixel value.
	 */
	private transient BrushedMetalTextField width;
	private transient BrushedMetalTextField height;

	private transient BrushedMetalLabel widthLabel;
    private transient BrushedMetalLabel heightLabel;

	/**
	 * Registered in the constructor for the StudioSlideHandler key. Until _deallocate removes it,
	 * each change under that key calls refreshContents.
	 */
	private transient StateRepositoryListener stateListener;

	// Variables
	private Color currentColor;
	/**
	 * Width and height are stored in pixels whatever the display unit.
	 */
	private double currentWidth;
	private double currentHeight;

	/**
	 * 1 selects millimetre display; any other value, including the initial 0, selects pixels.
	 */
	private int target;

//=============================================================================

	public TabPanelStudioGrid()
	{
		this.panel = new BrushedGrayMetalPanel();
		this.panel.setBorder(new EmptyBorder(0,0,0,0));
		this.setViewportView(this.panel);

		this.panel.setLayout(new RiverLayout());

		// Any change under the watched key reloads the tab, which replaces edits not yet
		// retrieved.
		this.stateListener = new StateRepositoryListener() {
		    public void repositoryChanged(String aRequestedKey)
		    {
			   TabPanelStudioGrid.this.refreshContents();
									}
								};

		AppEnv.getStateRepository().addRepositoryListener("StudioSlideHandler", this.stateListener);
	}

	//-----------------------------------------------------------------------------

	public void _deallocate()
	{
		// The flag ensures the listener is removed at most once, even when finalize follows an
		// explicit call.
		if (this.deallocated == false) {
			this.deallocated = true;

		   	if (this.stateListener != null) {
		  		AppEnv.getStateRepository().removeRepositoryListener("StudioSlideHandler", this.stateListener);
		   	}
		}
	}

	//-----------------------------------------------------------------------------

	@Override
	protected void finalize()
	    throws Throwable
	{
		this._deallocate();
		super.finalize();
	}

//=============================================================================

	@Override
	public Icon getIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_raster_21.gif");
	}

	//-----------------------------------------------------------------------------

	@Override
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_GRID");
	}

//=============================================================================

	@Override
	public void initialize(DialogValueRepository aRepository)
	{
		super.initialize(aRepository);

		try {
			BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
			    public void accepted(Object aSource)
			    {
			    	// Accepting a field parses and commits its text, then calls setAccepted.
			    	if (TabPanelStudioGrid.this.selfEvent == true) {return;}

			        TabPanelStudioGrid.this.handleContentChanged(aSource);
			        TabPanelStudioGrid.this.setAccepted();
			    }

			    public void contentChanged(Object aSource)
			    {
			    	if (TabPanelStudioGrid.this.selfEvent == true) {return;}

			        // Each keystroke only marks the tab dirty; the text is parsed later, on accept
			        // or on focus loss.
			        TabPanelStudioGrid.this.setDirty(true);
			    }

			    public void focusGained(Object aSource)
			    {
			    }

			    public void focusLost(Object aSource)
			    {
			    	if (TabPanelStudioGrid.this.selfEvent == true) {return;}

			        // Leaving a field commits its text just as accepting it does.
			        TabPanelStudioGrid.this.handleContentChanged(aSource);
			    }
			};

			ActionListener actionListener = new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e)
				{
					TabPanelStudioGrid.this.handleContentChanged(e.getSource());
				}
			};

			PropertyChangeListener iconColorChangeListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("IconColor")) {
						TabPanelStudioGrid.this.handleIconColorChanged(evt.getSource(), (PColor) evt.getNewValue());
					}
				}
			};

			// The unit name is appended after this space. With no record it stays bare, so the
			// labels show no unit.
			String unitString = " ";

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getRecord() != null) {
			    // Read here only to label the fields; updateTargetUnits relabels them if the
			    // target changes later.
			    this.target = studioObject.getRecord().getAttributes().getInt("target");

			    if (this.target == 1) {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
                }
            	else {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
            	}
            }

			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR"));
			this.panel.add("left hfill", label);

			this.colorButton = new ColorButton();
			this.colorButton.setOpaque(true);
			this.colorButton.setPreferredSize(new Dimension(100, 20));
			this.panel.add("br left hfill", this.colorButton);
		    this.colorButton.addActionListener(actionListener);
		    this.colorButton.addPropertyChangeListener(iconColorChangeListener);

		    this.widthLabel = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_WIDTH") + unitString);
			this.panel.add("br left hfill", this.widthLabel);

			this.width = new BrushedMetalTextField();
			this.panel.add("br left hfill", this.width);
			this.width.addBrushedMetallTextListener(textListener);

			this.heightLabel = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HEIGHT") + unitString);
			this.panel.add("br left hfill", this.heightLabel);

			this.height = new BrushedMetalTextField();
			this.panel.add("br left hfill", this.height);
			this.height.addBrushedMetallTextListener(textListener);
		}
		catch (Throwable ex) {
 			Logging.logWarning(ex);
 		}
	}

//=============================================================================

	@Override
	public void refreshContents()
	{
		try {
			this.selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getRecord() != null) {
			    AcpDataInterfaceMap attrs = studioObject.getRecord().getAttributes();

                // Runs before the defaults and formatting below, so that they use the record's
                // current target.
                this.updateTargetUnits();

				this.currentColor = attrs.getColor("studiogridcolor");
				this.currentWidth = attrs.getDouble("studiogridwidth");
				this.currentHeight = attrs.getDouble("studiogridheight");

				// A missing color falls back to black.
				if (this.currentColor == null) {
					this.currentColor = Color.black;
				}

				// Non-positive sizes fall back to a default: 5 mm converted to pixels when target
				// is 1, otherwise 20 pixels.
				if (this.currentWidth <= 0) {
					this.currentWidth = this.target == 1 ? SystemUtility.mmToPixel(5) : 20;
				}
				if (this.currentHeight <= 0) {
					this.currentHeight = this.target == 1 ? SystemUtility.mmToPixel(5) : 20;
				}

			}
			else {
				// Without a record the color becomes black. The sizes are reset only when the last
				// known target is 1; otherwise the previous values stay.
				this.currentColor = Color.black;

				if (this.target == 1) {
					this.currentWidth = this.target == 1 ? SystemUtility.mmToPixel(5) : 20;
					this.currentHeight = this.target == 1 ? SystemUtility.mmToPixel(5) : 20;
				}
			}

			double w = this.currentWidth;
			double h = this.currentHeight;

			String format = "%.0f";

			// Raster z.B. 20.0 = 20
			if (this.target == 1) {
			    // Millimetre display converts the stored pixels back and shows one decimal place.
			    w = SystemUtility.pixelToMM(this.currentWidth);
			    h = SystemUtility.pixelToMM(this.currentHeight);

			    format = "%.1f";
        	}
            else {
            	// Pixel display rounds to whole numbers. For example, a stored 20.4 becomes 20 and
            	// is formatted by "%.0f" as "20".
            	w = Math.round(w);
	    	    h = Math.round(h);
            }

			this.colorButton.setColor(this.currentColor);
			this.width.setText(String.format(format, w));
			this.height.setText(String.format(format, h));

			// The loaded values count as unmodified.
			this.setDirty(false);
		}
		catch (Throwable ex) {
 			Logging.logWarning(ex);
 		}
		finally {
			// Cleared in finally, so a failure while loading cannot leave user events suppressed.
			this.selfEvent = false;
		}
	}

	//-----------------------------------------------------------------------------

	private void updateTargetUnits()
	{
		int newtarget = this.target;
	    String unitString = " ";

        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        // Without a record the target and the labels stay as they are.
        if (studioObject != null && studioObject.getRecord() != null) {
        	newtarget = studioObject.getRecord().getAttributes().getInt("target");
        	// An unchanged target leaves the labels untouched.
        	if (newtarget == this.target) {
        		return;
        	}

            this.target = newtarget;

            if (this.target == 1) {
            	unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
            }
        	else {
            	unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
        	}

        	this.widthLabel.setText(AppEnv.getLocalizedString("LABEL_WIDTH") + unitString);
        	this.heightLabel.setText(AppEnv.getLocalizedString("LABEL_HEIGHT") + unitString);
        }
	}

	//-----------------------------------------------------------------------------

	@Override
	public void retrieveContents(Object aRecord)
	{
		// Nothing is written unless an edit set the dirty flag.
		if (this.isDirty() == false) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null && studioObject.getRecord() != null) {
	        AcpDataInterfaceMap attrs = studioObject.getRecord().getAttributes();

			// Sizes are written in pixels, whatever unit the fields show.
			attrs.set("studiogridcolor", this.currentColor);
			attrs.set("studiogridwidth", this.currentWidth);
			attrs.set("studiogridheight", this.currentHeight);

			// Without a record this line is not reached, so the dirty flag stays set.
			this.setDirtySilent(false);

			// After the attributes change, a ModelUserActionEvent with code 55 is sent with
			// fireInfoBusEvent, not the invoke-later variant used for status messages.
			AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(55, null), null);
        }
	}

//=============================================================================

	private void handleIconColorChanged(Object aSource,
										PColor aColor)
	{
	    if (this.selfEvent == true) {return;}

		try {
		    if (aSource == this.colorButton) {
            	// The grid takes a single plain Color, so a gradient (type above 1) is reduced to
            	// a solid PColor of its first gradient color.
            	if (aColor.getType() > 1) {
            		aColor = new PColor(aColor.getGradientColor(0));
            	}

            	this.colorButton.setColor(aColor);
            	// The color is also put into the dialog's value repository under the same key as
            	// the record attribute.
            	this.valueRepository.put("studiogridcolor", aColor);
            	this.currentColor = aColor.getSolidColor();
	     	}

    		// Dirty is set even when the event came from another source.
    		this.setDirty(true);
   		}
		catch (Throwable ex) {
 			Logging.logWarning(ex);
 		}
		finally {
			this.selfEvent = false;
		}
		
	}

	//-----------------------------------------------------------------------------

	private void handleContentChanged(Object aSource)
	{
	    if (this.selfEvent == true) {return;}

	    try {
		    boolean changed = false;

			if (aSource == this.colorButton) {
			    try {
				    // The dialog opens with currentColor. Accepting an equal color changes
				    // nothing.
				    ColorSelectorDialog dlg = new ColorSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this), this.currentColor);
			        dlg.doDialog();

			        if (dlg.isAccepted() == true) {
			            if (this.currentColor.equals(dlg.getColor()) == false) {
         					this.currentColor = dlg.getColor();
	            			this.colorButton.setColor(this.currentColor);
		        			this.colorButton.repaint();

		        			changed = true;
			            }
   					}
	            }
		        catch (Throwable ex) {
		        	// A failure reloads the tab from the record and reports the exception as a
		        	// status message.
		        	this.refreshContents();

			    	AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		        }
		    }
		    else if (aSource == this.width) {
		    	try {
                   // The text is in the display unit. With target 1 it is converted to pixels, so
                   // typing 10 in millimetre mode stores mmToPixel(10).
                   double w = StringUtility.stringToDouble(this.width.getText());

                   if (this.target == 1) {
        			   w = SystemUtility.mmToPixel(w);
        		   }
                   // equalFloat decides whether the parsed value differs, so committing a value
                   // equal to the stored one is not counted as a change here.
                   if (SystemUtility.equalFloat(w, this.currentWidth) == false) {
				       this.currentWidth = w;
                       changed = true;
                   }
               }
               catch (Throwable ex) {
            	   // Text that cannot be parsed makes refreshContents restore the fields from the
            	   // record, and focus then returns to the width field.
            	   this.refreshContents();

            	   AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));

            	   this.width.requestFocus();
		        }
		    }
		    else if (aSource == this.height) {
		    	try {
                   // Uses the same conversion and comparison as for the width.
                   double h = StringUtility.stringToDouble(this.height.getText());

                   if (this.target == 1) {
        			   h = SystemUtility.mmToPixel(h);
        		   }
                   if (SystemUtility.equalFloat(h, this.currentHeight) == false) {
				       this.currentHeight = h;
                       changed = true;
                   }
               }
               catch (Throwable ex) {
            	   this.refreshContents();

            	   AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));

            	   this.height.requestFocus();
		        }
		    }

			if (changed == true) {
				this.setDirty(true);
			}
	    }
	    catch (Throwable ex) {
	    	// Any other failure is only reported as a status message.
	    	AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
	    }
	}
}
//=============================================================================
