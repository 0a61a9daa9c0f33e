/*
 * Lists what slide models and actions may ask of the host that shows the slides. This covers slide
 * navigation, locale and clock listeners, batch jobs, sending and posting messages, and
 * configuration properties. It also covers screen and drawing-area geometry, mode flags, and
 * queries for node, large-object and picture records. Finally it gives access to the canvas, the
 * frame and the SVG repository. ModelSlideLinkedPaper, for one, uses it to query template records
 * by id, to read the canvas and to check player mode.
 */
package ch.valsatra.allenium.media.pslide.model;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.variable.VariableInstance;

import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.ValueChangeListener;
import ch.valsatra.allenium.protocol.attribute.AttributeDefinition;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.StateRepository;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.infobus.InfoBusSupport;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.svg.SVGRepository;
import ch.valsatra.util.ValsaTraDateInterface;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Definition of the manager interface allowing access from model elements of architecture-dependent components.
 * 
 */
public interface SlideManagerInterface {
	public void showSlide(long aSlideID, String aSlideName, int aSourceFilter);
	public void setTableDiscriminator(String anIndicatorId, int aVariableCategory, String anIndicatorValue,  int aVariableType, String[] aValueList, int aSelectionMode);
    public String getLocaleLanguage();
    public void setLocaleLanguage(String aLocale);
    /**
     * Locale listeners are plain ActionListeners, and each add has a matching remove.
     */
    public void addLocaleListener(ActionListener aListener);
    public void removeLocaleListener(ActionListener aListener);
	public InfoBusSupport getInfoBus();
	public StateRepository getStateRepository();
	public void addBatchJob(ThreadPoolJobAdapter aJob);
	public void removeBatchJob(String aJobId);
	/**
	 * send yields a response message, while post returns nothing to the caller.
	 */
	public AcpResponseMessage send(AcpMessage aMessage) throws ValsaTraException;
	public void post(AcpMessage aMessage) throws ValsaTraException;
	public void addClockListener(InfoBusListener aListener);
	public void removeClockListener(InfoBusListener aListener);
	public ValsaTraDateInterface getCurrentClock();
	/**
	 * Each property getter takes a fallback value as its second argument.
	 */
	public String getStringProperty(String aName, String aDefault);
	public boolean getBooleanProperty(String aName, boolean aDefault);
	public int getIntegerProperty(String aName, int aDefault);
	public void addVariableValueListener(ValueChangeListener aListener);
    public void removeVariableValueListener(ValueChangeListener aListener);
	public VariableInstance getVariableInstance(long aVariableInstanceId);
    public ArrayList<AttributeDefinition> getAttributeValues(String aDefaultValue) ;
    public boolean isLightweightPlayer();
    public int getScreenWidth();
    public int getScreenHeight();
    /**
     * ModelSlideLinkedPaper enables events and canvas event handling only when this returns true.
     */
    public boolean isPlayerMode();
    public boolean isSupportExternalPlayer();
    public boolean isDisplayMode();
    public boolean isStudioMode();
    public boolean useThumbnail();
	public void setFrameVisible(boolean aFlag);
	public void setFrameFullscreen(boolean aFlag);
	public Rectangle getDrawingArea();
	public void addDrawingAreaListener(ValueChangeListener aListener);
    public void removeDrawingAreaListener(ValueChangeListener aListener);
    /**
     * ModelSlideLinkedPaper treats a null result as "no template record" in loadTemplate, but
     * reads the attributes of the result in updateReviseValues without checking for null.
     */
    public AcpNodeRecord queryNodeRecord(long aId) throws ValsaTraException, InterruptedException;
    /**
     * The withoutData flag lets a caller ask for a large-object record without its data.
     */
    public SlideLobData queryLobRecord(long aId, boolean withoutData) throws NoSuchAlgorithmException, ValsaTraException, InterruptedException, IOException;
    public Object queryPictureRecord(long aResourceId, int mode) throws ValsaTraException, InterruptedException, NoSuchAlgorithmException, IOException;
	/**
	 * ModelSlideLinkedPaper allows this to be null and then skips the canvas setup.
	 */
	public PSwingCanvas getSwingCanvas();
    public int getVerticalPickExtension();
    public Container getFrameContainer();
    public void setFrameStateNormal();
    public void requestFrameFocus();
    public SVGRepository getSvgRepository();
}
