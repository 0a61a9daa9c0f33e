package ch.valsatra.allenium.client.util;

import talnora.image.ImageFactory;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGRepository;

import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.swing.JComponent;

/**
 * A thread pool job that loads a displayable picture using
 * the {link NodeCache} and {link LobCache}. The job is run
 * asynchronously and returned with the selected listener.
 */
public class PictureLoader extends ThreadPoolJobAdapter {

    static int lobLoaderId;
    /**
     * The shared counter makes each loader id unique within this class, e.g.
     * OrganizerPictureLoader0, then OrganizerPictureLoader1.
     */
    private transient String id = "OrganizerPictureLoader" + (lobLoaderId++);
    private JComponent component;
    private SVGRepository svgRepository = new SVGRepository();
    private PictureLoaderListener listener;
    private long lobId;
    private boolean thumbnail;
    private SlideLobData lobRecord;
    private AcpNodeRecord shapeRecord;
    /**
     * Holds any failure from the background step so it can be reported on the event thread.
     */
    private Throwable exception;

    /**
     * Constructs a new image loader. 
     * 
     * @param aListener the listener to be notified.
     * @param aComponent the component passed back to the listener
     * @param aLobId the lob id to be loaded
     * @param aThumbnail <code>true</code> to load a thumbnail, or <code>false</code>
     *  for a lob in full size.
     */
    public PictureLoader(PictureLoaderListener aListener, JComponent aComponent, long aLobId,
            boolean aThumbnail){
        component = aComponent;
        listener = aListener;
        lobId = aLobId;
        thumbnail = aThumbnail;
    }

    /*
     * (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInBackground()
     */
    @Override
    public void executeInBackground() {
        // An id of 0 loads nothing, so both records stay null and the event thread reports error
        // 1002.
        if (lobId == 0){
            return;
        }
        try{
            Object record = loadPicture(lobId, thumbnail);
            // A lob record carries image bytes, and any other non-null record is treated as an SVG
            // node record.
            if (record instanceof SlideLobData){
                lobRecord = (SlideLobData)record;
            }
            else if (record != null){
                shapeRecord = (AcpNodeRecord)record;
            }
        }
        catch(Throwable ex){
            exception = ex;
        }
    }

    /*
     * (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInEventThread()
     */
    @Override
    public void executeInEventThread() {
        // A cancelled job notifies nobody, even when the load succeeded.
        if (isCancelled()){
            return;
        }
        if (exception != null){
           listener.pictureLoaderCompletedWithError(component, exception);
           return;
        }
        
        try{
            if (lobRecord != null){
                try{
                    // The extension attribute tells the image factory how to decode the lob bytes.
                    String extension = lobRecord.getNodeRecord().getAttributes().getString("extension");
                    listener.pictureLoaderCompletedWithImage(component, ImageFactory.createImageIcon(lobRecord.getLobData(), extension));
                }
                catch(Throwable ex){
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    listener.pictureLoaderCompletedWithError(component, ex);
                }
            }
            else if (shapeRecord != null){
                try{
                    // The node id forms a unique document URI, e.g. id 42 gives file:42, under
                    // which the SVG is stored and then looked up.
                    URI xmlBase = new URI("file:"+Long.toString(shapeRecord.getId()));
                    svgRepository.loadSVG(xmlBase, shapeRecord.getData());
                    SVGDiagram drawing = svgRepository.getDiagram(xmlBase);
                    listener.pictureLoaderCompletedWithSvg(component, drawing);
                }
                catch(Throwable ex){
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                }
            }
            else{
                // nothing was loaded, report it gracefully
                listener.pictureLoaderCompletedWithError(component, new ValsaTraException(1002));
            }
        }
        catch(Throwable ex){
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
    }
    
    /*(non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJob#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    public JComponent getComponent(){
        return component;
    }

    /**
     * Loads a record that represents an image or an SVG picture.
     * If necessary loads also from lob cache
     * 
     * @return a slide lob data or acp node record
     */
    public static Object loadPicture(long aId, boolean aThumbnail) throws ValsaTraException, NoSuchAlgorithmException{
        
        // An entry already in the lob cache wins without looking at the node cache.
        if (LobCache.contains(aId, aThumbnail)){
            return LobCache.queryLobRecord(aId, aThumbnail);
        }
        else{
            Object o = NodeCache.getCacheObject(aId);
            // A cached node of type 6 is skipped here because its data must come through the lob
            // cache.
            if (o != null && ((AcpNodeRecord)o).getType() != 6){
                return (AcpNodeRecord) o;
            }
            SlideLobData lobRecord = LobCache.queryLobRecord(aId, aThumbnail);
            if (lobRecord.getNodeRecord().getType() == 6){
                return lobRecord;
            }
            // When the lob record is not of type 6, the plain node record is returned instead.
            return NodeCache.queryNodeRecord(aId);
        }
    }

}
