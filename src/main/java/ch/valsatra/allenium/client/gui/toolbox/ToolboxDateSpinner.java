/*
 * A Swing spinner that shows and edits a date and time, and reports user edits to its model only
 * after 200 ms without further change. The timer, the change listener and setSpinnerDate all use
 * lastReportedDate to tell user edits from values already known to the model. Only a changed value
 * restarts the timer. When the timer fires, the current date is sent to model.dateChanged.
 * _deallocate unregisters the tooltip listener and deallocates the model, and after that the timer
 * sends nothing more.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.allenium.client.gui.dialog.DialogBehviorSettings;
import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
Eine Zeit wie Date angezeigen und editieren kann. Wird im Prinzip als wie
z.B. das Toolboxlabel eingesetzt.<P>
*/
public class ToolboxDateSpinner extends JSpinner implements ToolboxComponent, Deallocate {
    private static final long serialVersionUID = -4679669052677712826L;

	/**
	Schaltet den Benachrichtigungsmechanismus mit Verzoegerung auf.
	*/
	private Timer timer;
	
	/**
	Model fuer diese Komponente.
	*/
	private ModelToolboxDateSpinnerInterface model;
	
	/**
	Flag fuer die Deallocation.
	*/
	private boolean deallocated;
	
	/**
	Zuletzt ans Model gemeldete bzw. gesetzte Zeit in Millisekunden.
	*/
	private long lastReportedDate;

    public ToolboxDateSpinner(ModelToolboxDateSpinnerInterface aModel) {
        super(new SpinnerDateModel());
        model = aModel;
        model.setComponent(this);
        setFont(GuiConstants.PLAIN_FONT);
        setEditor(new JSpinner.DateEditor(this, "dd.MM.yyyy HH:mm"));
        // Runs before the change listener is attached, so the starting clock time is never
        // reported to the model.
        setSpinnerDate(AppEnv.getClock().getTime());
        updateToolTips();
        // tooltipListener is already set here, because field initializers run right after super()
        // and before the rest of the constructor body.
        AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
        // restart() on every change means that only the last value of a quick series of spins
        // reaches the model, 200 ms after the last change.
        timer = new Timer(200, new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if (!deallocated) {
	            	Date d = ((SpinnerDateModel)getModel()).getDate();
	            	lastReportedDate = d.getTime();
	            	model.dateChanged(d);
        		}
            }
        });
        // Fires once per restart. With coalescing off, a queued tick is not merged with a later
        // one.
        timer.setRepeats(false);
        timer.setCoalesce(false);
        addChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent e) {
        		try {
	        		long newT = ((SpinnerDateModel)getModel()).getDate().getTime();
	        		// The value matches the last reported or programmatically set one, so there is
	        		// nothing new to report and the timer is not touched.
	        		if (newT != lastReportedDate) {
	        			timer.restart();        			
	        		}
        		} catch (Throwable ex) {
        			// The error is shown as a status message through the info bus instead of
        			// escaping from the Swing listener.
        			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        		}
        	}
        });
    }

    /**
    Einstellen der Zeit.
    */
    public void setSpinnerDate(ValsaTraDateInterface aDate) {
    	// This is set before setValue so that the change event fired by setValue finds an equal
    	// time and does not start a report back to the model.
    	lastReportedDate = aDate.getTimeInMillis();
        ((SpinnerDateModel)getModel()).setValue(aDate.getJavaDate());
    }

    /**
    Deallocation dieser Komponente.
    */
    public void _deallocate() {
        // Guarded so that repeated calls, such as an explicit call followed by finalize,
        // unregister and deallocate only once.
        if (!deallocated) {
            deallocated = true;
            AppEnv.infoBus.removeInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
            if (model instanceof Deallocate) { ((Deallocate) model)._deallocate(); }
        }
    }

    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {
            throw new RuntimeException();
        }
    }

    /**
    Returniert ActionKey dieses Eintrages.
    */
    public String getToolboxAction() {
        if (model != null) {
            return model.getAction();
        }
        return null;
    }

    /**
    Tool Tip Update.
    */
    public void updateToolTips() {
        // Tooltips appear only if a PersonalSettings entry exists and has tooltips turned on.
        // Otherwise any existing tooltip is cleared.
        DialogBehviorSettings ps = (DialogBehviorSettings) AppEnv.getStateRepository().get("PersonalSettings");
        if (ps != null && ps.isTooltips()) {
            try {
                setToolTipText(model.getToolTipText());
            } catch (Throwable ex) {
                Logging.logWarning(ex);
            }
        } else {
            setToolTipText(null);
        }
    }

    private InfoBusListener tooltipListener = new InfoBusListener() {
        public void processInfoBusEvent(InfoBusEvent evt) {
            updateToolTips();
        }
    };
}
