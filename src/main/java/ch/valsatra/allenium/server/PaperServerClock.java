package ch.valsatra.allenium.server;

import ch.valsatra.allenium.client.util.ClockChangeEvent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.clock.ClockInterface;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Logging;
import ch.valsatra.util.date.ValsaTraDateFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Scheduled infobus streamer for minute sized clock events
 * @see ch.valsatra.runtime.AppEnv#getClock()
 * @see ch.valsatra.allenium.client.util.ClockChangeEvent
 */
public class PaperServerClock implements ClockInterface
{
    /**
     * Any value set with setTime lasts only until the next tick, because each tick replaces it
     * with a fresh date.
     */
    private ValsaTraDateInterface  serverTime = ValsaTraDateFactory.newDate();
    /**
     * 60000 ms makes one event per minute; javax.swing.Timer runs the listener on the Swing event
     * dispatch thread.
     */
    private Timer                 timer      = new Timer(60000, new SystemClockListener());

    /**
     * creates an instance and starts the minute timer events
     */
    public PaperServerClock()
    {
        this.timer.setRepeats(true);
        // Coalescing folds a backlog of pending ticks into one, so a stalled dispatch thread gets
        // a single catch-up event.
        this.timer.setCoalesce(true);
        this.timer.start();
    }

    /**
     * change the server time
     * 
     * @param value server time
     */
    public void setTime(ValsaTraDateInterface value)
    {
        // Stores a clone rather than the caller's instance; a null value throws
        // NullPointerException here.
        this.serverTime = value.clone();
    }

    /**
     * get access to the server clock time
     * @see ch.valsatra.runtime.AppEnv#getClock()
     * 
     * @return server time
     */
    public ValsaTraDateInterface getTime()
    {
        // Returns the stored instance itself; ServiceUtility.getModifyTime clones it before
        // handing it out.
        return this.serverTime;
    }

    /**
     * helper class for timer events
     */
    private class SystemClockListener implements ActionListener
    {
        /**
         * update the server time and fire a clock change event on the info bus
         */
        public void actionPerformed(ActionEvent event)
        {
            try
                {
                    PaperServerClock.this.serverTime = ValsaTraDateFactory.newDate();

                    // The event carries its own clone, not the field.
                    ValsaTraDateInterface clock = PaperServerClock.this.serverTime.clone();
                    AppEnv.infoBus.fireInfoBusEvent(new ClockChangeEvent(clock), null);
                }
            catch (Throwable ex)
                {
                    // A failed tick is only logged and the timer keeps repeating.
                    Logging.logWarning(ex);
                }
        }
    }
};
