package ch.valsatra.allenium.client.util.slide;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.SlideBatchLoaderListener;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Logging;

import java.awt.Color;

/**
 * This class is a thread pool job to load or create a slide
 * in background. The model is asynchronously loaded
 * for the slide and the result is passed to the listener.
 */
public class SlideBatchLoader extends ThreadPoolJobAdapter {

    /** a common counter to help identifying this batch for us */
    private static int batchid;
    /** our id in the context of all batch slide loaders */
    private String id = "BatchSlideLoader" + (batchid++);
    /** the id of the slide */    
    private long slideId;

    /** if already a record arrives then we have no id */
    private AcpNodeRecord record;

    /** the slide to be loaded */
    private Slide slide;
    /** listener to be notified about the result. */
    private SlideBatchLoaderListener listener;
    /** the manager used to load the slide models */
    private SlideManagerInterface manager;
    /** an error to pass to the listener */
    private ValsaTraException exception;

    /**
     * Constructs a new slide batch loader.
     * 
     * @param aSlideid the slide id
     * @param aListener a slide batch loader listener
     */
    public SlideBatchLoader(long aSlideid, String aReviseParameter, SlideManagerInterface aManager, 
            SlideBatchLoaderListener aListener){
        slideId = aSlideid;
        manager = aManager;
        listener = aListener;
    }

    /**
     * Constructs a new slide batch loader.
     * 
     * @param aRecord the node record of a slide
     * @param aListener a slide batch loader listener
     */
    public SlideBatchLoader(AcpNodeRecord aRecord, String aReviseParameter, SlideManagerInterface aManager, 
            SlideBatchLoaderListener aListener){
        record = aRecord;
        manager = aManager;
        listener = aListener;
    }

    /*
     * (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJob#getId()
     */
    @Override
    public String getId(){
        return id;
    }
    
    /*
     * (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInBackground()
     */
    @Override
    public void executeInBackground() {
        if (isCancelled()){
            return;
        }
        try{
            // A loader built from a record never queries, and a slide id of 0 or less cannot be
            // queried.
            if (record == null && slideId > 0){
                record = NodeCache.queryNodeRecord(slideId);
            }
            
            // Cancellation is checked between the costly steps so an abandoned job stops early.
            if (isCancelled()){
                return;
            }
            if (record == null){
                // Error 1002 marks a slide record that could not be found.
                exception = new ValsaTraException(1002);
                return;
            }
            else{
                // Types 3 to 5 are parsed as slide XML, and types 6 and 7 are wrapped in a new
                // image slide.
                switch(record.getType()){
                case 3:
                case 4:
                case 5:
                    slide = SlideUtility.xmlToSlide(record.getData());
                    break;
                case 6:
                case 7:
                    // image records get a slide created around the image
                    AcpDataInterfaceMap attrs  = record.getAttributes();
                    int width = attrs.getInt("width");
                    int height = attrs.getInt("height");
                    slide = SlideUtility.createImageSlide(record.getId(), record.getType(), width, height, null);
                    slide.setBackground(new PColor(
                            record.getType()==6?Color.black:Color.white));
                    break;
                }
            }
            
            // Any other record type leaves the slide null and is reported as error 1006.
            if (slide == null){
                // no slide from a data source to work with
                exception = new ValsaTraException(1006);
                return;
            }

            // Without a manager the slide is returned with no models or resources loaded.
            if (manager != null){
                slide.loadModels(manager);
            }

            if (isCancelled()){
                return;
            }

            // Resources are loaded only after the models, since they are taken from the slide's
            // model.
            if (manager != null){
                slide.getModel().loadResources();
            }
        }
        catch(Throwable ex){
            Logging.logWarning(ex);
            // The listener receives the failure, so no exception leaves the pool thread.
            exception = ValsaTraException.createException(ex);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInEventThread()
     */
    @Override
    public synchronized void executeInEventThread() {
        if (!isCancelled()){
            // The listener always receives the error, the record and the slide together, any of
            // which may be null.
            listener.slideLoaded(exception, record, slide);
            if (slide != null){
                // The layout is invalidated only after the listener has taken the slide.
                slide.invalidateLayout();
            }
        }
        else{
            // a cancelled job still frees the resources of a loaded slide
            if (slide != null){
                try{
                    // A slide that nobody receives is deallocated here, and a failure to do so is
                    // only logged.
                    slide._deallocate();
                }
                catch(Throwable ex){
                    Logging.logWarning(ex);
                }
            }
        }
    }
}
