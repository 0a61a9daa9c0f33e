package ch.valsatra.runtime.clock;

import ch.valsatra.util.ValsaTraDateInterface;

/** If you want to run the
 *  application in a test mode
 *  a special clock is sometimes necessary
 */
public interface ClockInterface {

    /**
     * Sets the time this clock reports as current.
     */
    public void setTime(ValsaTraDateInterface aCurrentTime);

    public ValsaTraDateInterface getTime();

}
