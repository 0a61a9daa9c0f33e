/*
 * Returns a node's lob data wrapped in a SlideLobData, optionally as a thumbnail. A stored
 * thumbnail is used when thumbnails are enabled in the server settings. Otherwise the full lob is
 * read, and for thumbnail requests of images larger than the configured size, a scaled copy is
 * generated and stored for later calls. A size limit chosen by node type is checked only after the
 * transaction has committed.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.image.ImageFactory;
import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.process.Mutex;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.SystemUtility;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeLobQuery extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeLobQueryReq req = (AcpNodeLobQueryReq) service.getMessage();
        
        long nodeid = req.getId();
        boolean thumbnail = req.isThumbnail();
        // Stays false unless a thumbnail was requested and the settings enable thumbnails. Because
        // of this, scaling below only ever happens for thumbnail requests.
        boolean enabled = false;

        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        AcpNodeRecord r = query.nodeQuery(nodeid);

        // An unknown node id fails with error 1002 before any lob is read.
        if (r == null) {
            throw new ValsaTraException(1002);
        }

        byte[] data = null;
        HashMap ts = null;
        
        if (thumbnail) {
            ts = ServiceUtility.getThumbnailSettings();
            
            if (ts != null) {
                enabled = SystemUtility.equalObject(ts.get("thumbnail.enable"), "true");
                if (enabled) {
                    data = query.thumbnailQuery(nodeid);
                }
            }
        }

        // This branch falls back to the full lob when no stored thumbnail was found, or when none
        // was asked for, and resets the flag so the client knows it got the original.
        if (data == null || data.length == 0) {
            thumbnail = false;
            data = query.lobQuery(nodeid);
            
            if (data != null && data.length > 0 && enabled) {
                int size = Integer.parseInt((String) ts.get("thumbnail.size"));
                
                AcpDataInterfaceMap attr = r.getAttributes();
                int width = attr.getInt("width");
                int height = attr.getInt("height");
                
                // Scaling happens only when either dimension exceeds the configured size. Example:
                // with size 200, an 800x600 image is scaled and cached, while a 150x100 image is
                // returned unscaled with the thumbnail flag false.
                if (size < width || size < height) {
                    ImageIcon image = ImageFactory.createImageIcon(data, r.getAttributes().getString("extension"));
                    byte[] thumbdata = ImageFactory.scaleImage(image, size);
                 
                    if (thumbdata != null && thumbdata.length > 0) {
                        data = thumbdata;
                        
                        query.thumbnailInsert(nodeid, data);
                        
                        thumbnail = true;
                    }
                    
                    // Releases the decoded image's resources, whether or not scaling produced
                    // data.
                    image.getImage().flush(); 
                }
            }
        }
        
        SlideLobData lob = new SlideLobData();
        lob.setNodeRecord(r);
        lob.setLobData(data);
        lob.setThumbnail(thumbnail);
        
        // Any newly generated thumbnail is committed here, before the size check, so it stays
        // stored even if the response is then refused.
        query.commit();

        // Node type 6 is limited by the image size, all others by the document size
        long maxSize = (r.getType() == 6) ? service.getMaxImageSize() : service.getMaxDocSize();
        
        // A maxSize of 0 means no limit. Otherwise, data longer than the limit fails with error
        // 40008 instead of being sent.
        if (maxSize != 0 && data != null && maxSize < data.length) {
            throw new ValsaTraException(40008);
        }

        service.postMessage(new AcpResponseMessage(lob, service.getMessage().getTransactionId()));
    }

    private static Mutex mutex = new Mutex();
}
