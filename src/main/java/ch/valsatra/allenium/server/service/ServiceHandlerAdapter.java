/*
 * Runs a subclass's request handling and turns any failure into an error response instead of
 * letting it escape. On failure it logs the error and rolls back the query a subclass may have
 * stored in the query field. If that query reports that the transaction may be tried again, it
 * retries the request once. Otherwise it posts an AcpResponseMessage carrying the error and the
 * request's transaction id. The query field is owned here: executeRequest deallocates whichever
 * query is current when it finishes, on every path.
 */
package ch.valsatra.allenium.server.service;

import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.database.QueryInterface;
import ch.valsatra.net.server.AcpServiceHandler;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class ServiceHandlerAdapter implements AcpServiceHandler
{
    /**
     * Set by subclasses inside securedExecuteRequest; null means there is no database work to roll
     * back, retry or deallocate.
     */
    protected QueryInterface query = null;

    protected abstract void securedExecuteRequest(AcpServiceParameter parameter) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException,
            SAXException;

    public void executeRequest(AcpServiceParameter parameter)
    {
        try
            {
                this.securedExecuteRequest(parameter);
            }
        catch (Throwable ex2)
            {
                // ex is reassigned if the retry fails, so the response reports the retry's error
                // rather than the first one.
                Throwable ex = ex2;
                Logging.logWarning(ex);

                if ((this.query != null))
                    {
                        try
                            {
                                // Rollback comes before the retry decision and the error report,
                                // so partial changes of the failed attempt are undone; a rollback
                                // failure is only logged.
                                this.query.rollback();
                            }
                        catch (Throwable ex1)
                            {
                                Logging.logWarning(ex1);
                            }

                        // retry the request once
                        if (this.query.tryTransactionAgain(ex))
                            {
                                if (Logging.isLogLevelInfo())
                                    Logging.logInfo("Deadlock occured while accessing database, trying again");
                                try
                                    {
                                        // The old query is released and cleared before retrying so
                                        // the retry can store a fresh one; the retry sits outside
                                        // any loop, so there is at most one. After return, finally
                                        // still deallocates the retry's query.
                                        this.query._deallocate();
                                        this.query = null;
                                        this.securedExecuteRequest(parameter); // retry
                                        return;
                                    }
                                catch (Throwable ex1)
                                    {
                                        // fall through exception
                                        ex = ex1;
                                    }
                            }
                    }

                if (ex instanceof SQLException)
                    {
                        // A raw SQLException becomes ValsaTraException 1102 with the same
                        // localized message before it is sent to the client.
                        ex = new ValsaTraException(1102, ex.getLocalizedMessage());
                    }

                parameter.postMessage(new AcpResponseMessage(ValsaTraException.createException(ex), parameter.getMessage().getTransactionId()));

                // disconnect the client on error code 1014
                if ((ex instanceof ValsaTraException))
                    {
                        ValsaTraException aex = (ValsaTraException) ex;
                        // After the error response has been posted, a CAUSE_DATABASE_NOT_READY
                        // code also disconnects the client with that code.
                        if (aex.getErrorCode() == ValsaTraException.CAUSE_DATABASE_NOT_READY)
                            parameter.disconnect(ValsaTraException.CAUSE_DATABASE_NOT_READY, null);
                    }
            }
        finally
            {
                // Reached on success, on failure and after a successful retry's return, so every
                // query left in the field is deallocated exactly here.
                if ((this.query != null))
                    {
                        try
                            {
                                this.query._deallocate();
                            }
                        catch (Throwable ex1)
                            {
                                Logging.logWarning(ex1);
                            }
                    }
            }
    }

}
