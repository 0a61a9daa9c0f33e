/*
 * Edits the pattern and thickness of the stroke on the element selected in the shared
 * StudioSlideHandler, when that element implements SlideStrokeInterface. initialize builds the
 * pattern combo box and the thickness field once. refreshContents copies the selected element's
 * stroke into currentPattern and currentThickness and shows them. handleContentChanged checks
 * widget input into those fields and marks the tab dirty, and retrieveContents writes them back to
 * the element through setStroke.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * Studio property tab for setting the line thickness and the line pattern
 */
public class TabPanelStudioStroke extends DialogTabPaneAdapter
{	
	private static final long serialVersionUID = 4748422364181640984L;
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	/**
	 * Raised only in refreshContents, so the widget updates made there are ignored by
	 * handleContentChanged.
	 */
	private transient boolean selfEvent;
	protected transient StrokePatternComboBox pattern;
	protected transient BrushedMetalTextField thickness;
	/**
	 * A copy held by this tab, kept separate from the array inside the element's stroke.
	 */
	protected float[] currentPattern;
	protected int currentThickness;

/**
 * Creates a new instance of this class.
 */
	public TabPanelStudioStroke()
	{
		panel.setBorder(new EmptyBorder(0,0,0,0));
		setViewportView(panel);
		panel.setLayout(new RiverLayout());
	}
/**
 * Marks this object as deallocated.
 */	
	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
		}
	}
/**
 * Deallocates this object before it is garbage collected.
 */	
	protected void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e) 
		{
		}
	}
/**
 * Returns the tab icon.
 */
	public Icon getIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_line_21.gif");
	}
/**
 * Tooltip for this tab.
 */
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_STROKE");
	}
/**
 * Initialize the dialog's repository entries.
 */
	public void initialize(DialogValueRepository aRepository)
	{
		// The widgets are built here, once, after the base initialization; refreshContents only
		// fills them with values.
		super.initialize(aRepository);
		try
		{
			BrushedMetalTextListener textListener = new BrushedMetalTextListener()
				{
					public void accepted(Object aSource)
					{
						// The typed value is checked and stored before setAccepted, so an accept
						// includes text that has not yet lost focus.
						handleContentChanged(aSource);
						setAccepted();
					}
					public void contentChanged(Object aSource)
					{
						// Typing only marks the tab dirty; the number is parsed and checked on
						// focus loss or accept.
						setDirty(true);
					}
					public void focusGained(Object aSource)
					{
					}
					public void focusLost(Object aSource)
					{
						handleContentChanged(aSource);
					}
				};
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_PATTERN"));
			panel.add("left hfill",label);
			pattern = new StrokePatternComboBox();
			panel.add("br left hfill",pattern);
			pattern.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						handleContentChanged(e.getSource());
					}
				});
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_THICKNESS_PT"));
			panel.add("br left hfill",label);
			thickness = new BrushedMetalTextField();
			panel.add("br left hfill",thickness);
			thickness.addBrushedMetallTextListener(textListener);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
/**
 * Refresh the contents of this tab panel. The values are retrieved
 * from the repository.
 */
	public void refreshContents()
	{
		try
		{
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() instanceof SlideStrokeInterface)
			{																																 
				SlideStrokeInterface ssi = (SlideStrokeInterface)studioObject.getSelected();
				// The pattern is cloned so that later changes to currentPattern do not alter the
				// element's stroke before retrieveContents.
				currentPattern = (float[])ssi.getStroke().getStrokePattern().clone();
				currentThickness = ssi.getStroke().getStrokeThickness();
				pattern.setSelectedStroke(currentPattern);
				thickness.setText(Integer.toString(currentThickness));
			}
			// The dirty state is cleared even when the selection has no stroke, in which case the
			// widgets keep their previous values.
			setDirty(false);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		finally
		{
			selfEvent = false;
		}
	}
/**
 * Retrieve the contents of this tab panel. The values are stored in
 * the data record for further processing or check against the 
 * repository.
 */
	public void retrieveContents(Object aRecord)
	{
		// Writes only after a user change has marked the tab dirty.
		if (!isDirty())
		{
			return;
		}
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null && studioObject.getSelected() instanceof SlideStrokeInterface)
		{																																
			SlideStrokeInterface ssi = (SlideStrokeInterface)studioObject.getSelected();
			SlideStroke strk = ssi.getStroke();
			// A further copy is handed to the stroke, so after the write the tab and the element
			// do not share one array.
			strk.setStrokePattern((float[])currentPattern.clone());
			strk.setStrokeThickness(currentThickness);
			ssi.setStroke(strk);
		}
		setDirtySilent(false);
	}
	private void handleContentChanged(Object aSource)
	{
		if (selfEvent)
		{
			return;
		}
		boolean changed = false;
		if (aSource == pattern)
		{
			try
			{
				float[] value = pattern.getSelectedStroke();
				if (!SystemUtility.equalObject(value,currentPattern))
				{
					currentPattern = value;
					changed = true;
				}
			}
			catch (Throwable ex)
			{
				// On failure, the values are reloaded from the element and the combo box is reset
				// to the cached pattern.
				refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				pattern.setSelectedStroke(currentPattern);
			}
		}
		else if (aSource == thickness)
		{
			try
			{
				int value = Integer.parseInt(thickness.getText());
				if (value != currentThickness)
				{
					// A negative value, for example -3 when the current thickness is 2, posts
					// error 1007 and leaves currentThickness at 2 without marking the tab dirty.
					if (value < 0)
					{
						AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(1007)));
					}
					else
					{
						currentThickness = value;
						changed = true;
					}
				}
			}
			catch (Throwable ex)
			{
				// Text that is not an integer, for example "1.5", posts the parse error and resets
				// the field to the cached thickness.
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				thickness.setText(Integer.toString(currentThickness));
			}
		}
		if (changed)
		{
			// Dirty is set only when a pattern or thickness was accepted as a new value.
			setDirty(true);
		}
	}
}
