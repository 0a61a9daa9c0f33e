/*
 * Gives slide components a SlideManagerInterface that works without a full player: calls that need
 * the running application are passed to AppEnv, ClientEnv, LobCache, NodeCache and PictureLoader,
 * while display, locale, variable and listener calls do nothing or return fixed answers. The fixed
 * answers describe a lightweight player on a 1024 by 768 area with thumbnails on, and player,
 * external player, display and studio mode all report false. A subclass can override single
 * methods to change one answer, as the anonymous manager in SlideConversionUtility does for the
 * clock and the canvas, while keeping the rest.
 */
package ch.valsatra.allenium.client.util.slide;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.variable.VariableInstance;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.client.util.PictureLoader;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.ValueChangeListener;
import ch.valsatra.allenium.protocol.attribute.AttributeDefinition;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepository;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.infobus.InfoBusSupport;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.svg.SVGRepository;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Deallocate;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class SlideManagerAdapter implements SlideManagerInterface, Deallocate
{
    /** The deallocated. */
    private transient boolean deallocated;

    /**
     * Only flips the deallocated flag, and only the first time; it frees nothing else, so repeated
     * calls and the call from finalize have no further effect.
     */
    public void _deallocate()
    {
        if (!deallocated)
        {
            deallocated = true;
        }
    }

    /**
     * Runs _deallocate before the superclass finalizer; any Throwable from super.finalize is
     * discarded, so finalization does not propagate an error.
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

    public SVGRepository getSvgRepository()
    {
        // The SVG repository is shared through the application state repository under the key
        // "SVGRepository": the first caller creates and stores it, and later callers get that same
        // instance back.
        Object svgRepository = AppEnv.getStateRepository().get("SVGRepository");
        if (svgRepository == null)
        {
            svgRepository = new SVGRepository();
            AppEnv.getStateRepository().set("SVGRepository", svgRepository, null);
        }
        return (SVGRepository) svgRepository;
    }

    /**
     * Left empty, so requests to show a playlist, set table discriminators, change the locale or
     * register locale listeners have no effect through this manager.
     */
    public void showSlide(long playListId, String aParameter, int idleTimeout)
    {
    }

    public void setTableDiscriminator(String aFqTableName, int aDiscriminatorId, String aDiscriminatorTableName,
            int aDiscriminatorTableType, String[] aDiscriminatorSelectedString, int aDiscriminatorViewCompare)
    {
    }

    /**
     * Reports the JVM default locale's language code, e.g. "de" under a German default locale;
     * setLocaleLanguage does not change what is returned.
     */
    public String getLocaleLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public void setLocaleLanguage(String key)
    {
    }

    public void addLocaleListener(ActionListener listener)
    {
    }

    public void removeLocaleListener(ActionListener listener)
    {
    }

    /**
     * The info bus, state repository and batch job list are the application-wide ones from AppEnv,
     * so slides share them with the rest of the client.
     */
    public InfoBusSupport getInfoBus()
    {
        return AppEnv.infoBus;
    }

    public StateRepository getStateRepository()
    {
        return AppEnv.getStateRepository();
    }

    public void addBatchJob(ThreadPoolJobAdapter aBatchJob)
    {
        AppEnv.addBatchJob(aBatchJob);
    }

    public void removeBatchJob(String aName)
    {
        AppEnv.removeBatchJob(aName);
    }

    /**
     * Without a client connection, nothing is sent. Instead of throwing, the method returns a
     * response carrying ValsaTraException 1005 and 0L.
     */
    public AcpResponseMessage send(AcpMessage message) throws ValsaTraException
    {
        if (ClientEnv.getClientConnection() != null)
        {
            return ClientEnv.getClientConnection().send(message);
        }
        return new AcpResponseMessage(new ValsaTraException(1005), 0L);
    }

    /**
     * Unlike send, post drops the message without any error when there is no client connection.
     */
    public void post(AcpMessage message) throws ValsaTraException
    {
        if (ClientEnv.getClientConnection() != null)
        {
            ClientEnv.getClientConnection().post(message);
        }
    }

    /**
     * Clock listeners are not registered, so slides get no clock events from this manager and can
     * only read the time through getCurrentClock.
     */
    public void addClockListener(InfoBusListener listener)
    {
    }

    public void removeClockListener(InfoBusListener listener)
    {
    }

    public ValsaTraDateInterface getCurrentClock()
    {
        return AppEnv.getClock().getTime();
    }

    /**
     * Each property getter falls back to the caller's default when AppEnv has no property file,
     * e.g. getIntegerProperty("x", 5) then returns 5.
     */
    public String getStringProperty(String aKey, String aDefault)
    {
        if (AppEnv.getPropertyFile() != null)
        {
            return AppEnv.getPropertyFile().getStringProperty(aKey, aDefault);
        }
        return aDefault;
    }

    public boolean getBooleanProperty(String aKey, boolean aDefault)
    {
        if (AppEnv.getPropertyFile() != null)
        {
            return AppEnv.getPropertyFile().getBooleanProperty(aKey, aDefault);
        }
        return aDefault;
    }

    public int getIntegerProperty(String aKey, int aDefault)
    {
        if (AppEnv.getPropertyFile() != null)
        {
            return AppEnv.getPropertyFile().getIntegerProperty(aKey, aDefault);
        }
        return aDefault;
    }
    
    /**
     * Errors are not thrown back to the slide but wrapped in a status message event and fired on
     * the info bus through its invoke-later path.
     */
    public void setException(Throwable ex)
    {
		AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }

    /**
     * No attribute definitions or variables exist here: an empty list and null are returned, and
     * value listeners are not kept.
     */
    public ArrayList<AttributeDefinition> getAttributeValues(String aKey)
    {
        return new ArrayList<AttributeDefinition>();
    }

    public VariableInstance getVariableInstance(long aVariableid)
    {
        return null;
    }

    public void addVariableValueListener(ValueChangeListener aVariableValueListener)
    {
    }

    public void removeVariableValueListener(ValueChangeListener aVariableValueListener)
    {
    }

    public boolean isLightweightPlayer()
    {
    	return true;
    }

    
    /**
     * Same size as getDrawingArea, so slides laid out for the screen fill the drawing area
     * exactly.
     */
    public int getScreenWidth()
    {
    	return 1024;
    }


    public int getScreenHeight()
    {
    	return 768;
    }

    
    public boolean isPlayerMode()
    {
    	return false;
    }


    public boolean isSupportExternalPlayer()
    {
    	return false;
    }


    public boolean isDisplayMode()
    {
    	return false;
    }


    public boolean isStudioMode()
    {
    	return false;
    }


    /**
     * Thumbnails are on, and queryPictureRecord passes this flag to PictureLoader, so a subclass
     * that overrides useThumbnail also changes which picture is loaded.
     */
    public boolean useThumbnail()
    {
    	return true;
    }


    public void setFrameFullscreen(boolean aValue)
    {
    }


    public void setFrameVisible(boolean aValue)
    {
    }


    public Rectangle getDrawingArea()
    {
    	// Origin 0,0 and size 1024 by 768; a new Rectangle is created on each call.
    	return new Rectangle(0, 0, 1024, 768);
    }


    public void addDrawingAreaListener(ValueChangeListener aDrawingAreaListener)
    {
    }


    public void removeDrawingAreaListener(ValueChangeListener aDrawingAreaListener)
    {
    }


    /**
     * Lob and node lookups go straight to the static client caches LobCache and NodeCache.
     */
    public SlideLobData queryLobRecord(long aId, boolean aLoadThumbnail) throws ValsaTraException,
    			NoSuchAlgorithmException, InterruptedException, IOException
    {
    	return LobCache.queryLobRecord(aId, aLoadThumbnail);
    }


    public AcpNodeRecord queryNodeRecord(long aId) throws ValsaTraException, InterruptedException
    {
    	return NodeCache.queryNodeRecord(aId);
    }


	public Object queryPictureRecord(long aId, int aPictureType) throws ValsaTraException, NoSuchAlgorithmException 
    {
		return PictureLoader.loadPicture(aId, useThumbnail());
	}


    /**
     * No Swing canvas or frame container exists, so both return null and the frame methods do
     * nothing; callers must cope with null.
     */
    public PSwingCanvas getSwingCanvas()
    {
    	return null;
    }


    public Container getFrameContainer()
    {
    	return null;
    }


    public void setFrameStateNormal()
    {
    }


    public void requestFrameFocus()
    {
    }


    public int getVerticalPickExtension()
    {
    	return 0;
    }


    public boolean hasFeatureWorldclockLicensed()
    {
        // The only licensing question, answered by the ClientEnv feature manager.
        return ClientEnv.getFeatureManager().hasWorldClockLicensed();
    }
}
