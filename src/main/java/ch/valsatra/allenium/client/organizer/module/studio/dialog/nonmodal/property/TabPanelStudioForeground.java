/*
 * Edits the foreground PColor of the object currently selected in the studio slide handler, which
 * is read from the shared state repository. refreshContents clones that foreground into
 * currentForeground and shows it in a type combo box and a color button. User actions on either
 * widget change only this working copy and mark the tab dirty, and retrieveContents writes a clone
 * back to the selected object. The selfEvent flag keeps widget events raised by the panel's own
 * updates from being handled as user edits. initialize must run before refreshContents, because it
 * creates the widgets that refreshing fills.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.LinearGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.RadialGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

//=============================================================================

public class TabPanelStudioForeground
extends DialogTabPaneAdapter
{
	private final static long serialVersionUID = 2987925257875694233L;

//=============================================================================

	private transient boolean deallocated;

	/**
	 * Scrolled content of the tab; each widget is added to it with a RiverLayout constraint
	 * string.
	 */
	private transient BrushedGrayMetalPanel panel;

	/**
	 * The item index equals the PColor type code (0 transparent, 1 solid, 2 linear gradient, 3
	 * radial gradient), which refreshContents and handleColorTypeChanged rely on.
	 */
	private transient BrushedComboBox foregroundType;
	/**
	 * Shows the working color and, when pressed, opens the selector dialog that matches its type.
	 */
	private transient ColorButton foregroundButton;

	/**
	 * True while this panel sets the widgets itself, so that the action events this raises are
	 * ignored.
	 */
	private transient boolean selfEvent;

	// Variables
	private PColor currentForeground;

//=============================================================================

	public TabPanelStudioForeground()
	{
		this.panel = new BrushedGrayMetalPanel();
		this.panel.setBorder(new EmptyBorder(0,0,0,0));
		this.setViewportView(this.panel);

		// The "br left hfill" strings given to add in initialize put each widget on a new row,
		// left aligned and stretched horizontally.
		this.panel.setLayout(new RiverLayout());
	}

	//-----------------------------------------------------------------------------

	public void _deallocate()
	{
		// The flag makes repeated calls, such as the one from finalize after an explicit call, do
		// nothing; this panel registers no external listeners, so there is nothing else to
		// release.
		if (this.deallocated == false) {
			this.deallocated = true;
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
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_foreground_21.gif");
	}

	//-----------------------------------------------------------------------------

	@Override
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_FOREGROUND");
	}
	
//=============================================================================

	@Override
	public void initialize(DialogValueRepository aRepository)
	{
		super.initialize(aRepository);

		try {
			// One listener serves both the combo box and the button; handleContentChanged tells
			// them apart by the event source.
			ActionListener actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					TabPanelStudioForeground.this.handleContentChanged(e.getSource());
				}
			};

			// The button reports color changes through a property event; only the IconColor
			// property is forwarded.
			PropertyChangeListener iconColorChangeListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("IconColor")) {
						TabPanelStudioForeground.this.handleIconColorChanged(evt.getSource(), (PColor) evt.getNewValue());
					}
				}
			};

			// The order of these items defines the index-to-type mapping used throughout the
			// panel.
			String[] colorType = {AppEnv.getLocalizedString("ITEM_TRANSPARENT"),
					              AppEnv.getLocalizedString("ITEM_SOLID"),
					              AppEnv.getLocalizedString("ITEM_LINEARGRADIENT"),
					              AppEnv.getLocalizedString("ITEM_RADIALGRADIENT")};

			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FOREGROUND"));
			this.panel.add("br left hfill", label);

			this.foregroundType = new BrushedComboBox(colorType);
			this.panel.add("br left hfill", this.foregroundType);
			this.foregroundType.addActionListener(actionListener);

			this.foregroundButton = new ColorButton();
			this.foregroundButton.setOpaque(true);
			this.foregroundButton.setPreferredSize(new Dimension(100, 20));
			this.panel.add("br left hfill", this.foregroundButton);
		    this.foregroundButton.addActionListener(actionListener);
		    this.foregroundButton.addPropertyChangeListener(iconColorChangeListener);
		}
		catch (Throwable ex) {
 			// A failure while building the widgets is only logged, which can leave the tab partly
 			// built.
 			Logging.logWarning(ex);
 		}
	}

//=============================================================================

	@Override
	public void refreshContents()
	{
		try {
			// Set before setSelectedIndex, so the action event it fires does not reach
			// handleContentChanged as a user change of type.
			this.selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() != null) {
				// Cloned, so that edits in the panel leave the selected object untouched until
				// retrieveContents copies them back.
				this.currentForeground = (PColor) studioObject.getSelected().getForeground().clone();

				this.foregroundType.setSelectedIndex(currentForeground.getType());
				this.foregroundButton.setColor(currentForeground);
			}

			// The loaded state counts as unmodified. With no selection the widgets keep their
			// previous values, but the tab is still marked clean.
			this.setDirty(false);
		}
		catch (Throwable ex) {
 			Logging.logWarning(ex);
 		}
		finally {
			// Reset in finally, so an exception while loading cannot leave later user events
			// suppressed.
			this.selfEvent = false;
		}
	}

	//-----------------------------------------------------------------------------

	@Override
	public void retrieveContents(Object aRecord)
	{
		// Nothing is written unless a user edit set the dirty flag.
		if (this.isDirty() == false) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null && studioObject.getSelected() != null) {
			// A clone is stored so that the object and this panel never share one PColor instance.
			studioObject.getSelected().setForeground((PColor) this.currentForeground.clone());
		}

		this.setDirtySilent(false);
	}

//=============================================================================

	private void handleIconColorChanged(Object aSource,
									PColor aColor)
	{
	    if (this.selfEvent == true) {return;}

		try {
		    // currentForeground is replaced before the combo index is set. The action event that
		    // setSelectedIndex raises then finds equal types in handleContentChanged and changes
		    // nothing.
		    if (aSource == this.foregroundButton) {
			    this.currentForeground = (PColor) aColor.clone();
                this.foregroundType.setSelectedIndex(aColor.getType());
			    this.foregroundButton.setColor(aColor);
		    }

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

	    boolean changed = false;

		if (aSource == this.foregroundType) {
		    int type = this.foregroundType.getSelectedIndex();

            // Only a real type switch resets the color. For example, picking index 2 while the
            // foreground is solid (type 1) replaces it with the default linear gradient and
            // repaints the button.
            if (this.currentForeground.getType() != type) {
               	this.handleColorTypeChanged(type, this.currentForeground);
                this.foregroundButton.setColor(this.currentForeground);
	            changed = true;
            }
	    }
		else if (aSource == this.foregroundButton) {
			changed = this.handleColorButton(this.foregroundButton, this.currentForeground);
		}

		if (changed == true) {
			this.setDirty(true);
		}
	}

	//-----------------------------------------------------------------------------

	private void handleColorTypeChanged(int aNewType, PColor aColor)
	{
		// Changes aColor in place to the defaults of the new type and discards its previous
		// values; an index outside 0 to 3 leaves it unchanged.
		switch (aNewType) {
			case 0 :
	            aColor.setTransparent();
	            break;

	        case 1 :
	        	aColor.setDefaultSolid();
	        	break;

	        case 2 :
	        	aColor.setDefaultLinearGradient();
	        	break;

	        case 3 :
	        	aColor.setDefaultRadialGradient();
	        	break;

	        default :
	        	break;
	    }
	}

	//-----------------------------------------------------------------------------

	private boolean handleColorButton(ColorButton aButton,
									  PColor aColor)
	{
		boolean changed = false;

		try {
			// Stays null unless the selected object is a PNode, in which case the gradient dialogs
			// receive no bounds.
			Rectangle2D componentBound = null;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() instanceof PNode) {
				componentBound = ((PNode) studioObject.getSelected()).getBoundsReference();
			}

			// Type 0 (transparent) has no dialog, so pressing the button then changes nothing.
			switch (aColor.getType()) {
				case 1 :
					ColorSelectorDialog dlg = new ColorSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this),
																	aColor.getSolidColor());
					dlg.doDialog();

					if (dlg.isAccepted() == true) {
						// Solid colors are compared by color value alone, so accepting the same
						// color does not mark the tab dirty.
						if (aColor.getSolidColor().equals(dlg.getColor()) == false) {
                            aColor.setSolid(dlg.getColor());
							aButton.setColor(aColor);

                            changed = true;
						}
					}

					dlg.dispose();
					break;

				case 2 :
					LinearGradientSelectorDialog dlg2 = new LinearGradientSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this),
																					aColor, componentBound);
					dlg2.doDialog();

					if (dlg2.isAccepted() == true) {
						PColor newColor = dlg2.getColor();
						// Gradients are compared as whole PColor objects. The accepted result is
						// copied into aColor, so currentForeground stays the same instance.
						if (aColor.equals(newColor) == false) {
							aColor.setColor(newColor);
							aButton.setColor(aColor);

							changed = true;
						}
					}

					dlg2.dispose();
					break;

				case 3 :
					RadialGradientSelectorDialog dlg3 = new RadialGradientSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this),
																					aColor, componentBound);
					dlg3.doDialog();

					if (dlg3.isAccepted() == true) {
						PColor newColor = dlg3.getColor();
						if (aColor.equals(newColor) == false) {
							aColor.setColor(newColor);
							aButton.setColor(aColor);

							changed = true;
						}
					}

					dlg3.dispose();
					break;

				default :
					break;
			}
		}
		catch (Throwable ex) {
			// On failure the panel reloads from the selected object, which drops unsaved edits,
			// and reports the exception as a status message.
			this.refreshContents();

			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}

        return changed;
	}
}
//=============================================================================
