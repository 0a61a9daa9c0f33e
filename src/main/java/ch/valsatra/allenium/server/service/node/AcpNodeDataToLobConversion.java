/*
 * Renders the data of an image or shape node into a PNG of the requested size and returns it to
 * the client wrapped as slide lob data. The node record is read in its own transaction, then the
 * node type selects a converter. Image nodes paint their stored binary data through an image
 * component, and shape nodes paint their SVG text through an SVG painter. Both converters draw
 * into a premultiplied ABGR buffer with quality rendering hints and encode it as PNG, and the
 * result is checked against the caller's maximum image size before it is sent.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.image.ImageFactory;
import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeDataToLobConversionReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.SvgPainter;
import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGRepository;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeDataToLobConversion extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService) throws ClassNotFoundException, InstantiationException,
                                                                     IllegalAccessException, SQLException, ValsaTraException,
                                                                     InterruptedException,
                                                                     IOException, ParserConfigurationException, SAXException
    {
      AcpNodeDataToLobConversionReq request = (AcpNodeDataToLobConversionReq) aService.getMessage();
      long nodeid = request.getId();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      AcpNodeRecord record = query.nodeQuery(nodeid);
      // The transaction is closed here because convertImage opens a second transaction on the same
      // query object to read the lob.
      query.commit();
      byte[] data = null;
      // 6 = image node, 7 = shape node
      switch(record.getType())
      {
        case 6:
          data = convertImage(request, record);
          break;
        case 7:
          data = convertShape(request, record);
          break;
        // Any other node type cannot be converted and ends the request with an exception instead
        // of a response.
        default:
          throw new ValsaTraException(40009);
      }
      // wenn Daten groesser als maximale Groesse, dann Fehlercode
      if ((aService.getMaxImageSize() != 0L) && (aService.getMaxImageSize() < data.length))
        throw new ValsaTraException(40008);
      SlideLobData lob = new SlideLobData();
      lob.setNodeRecord(record);
      lob.setLobData(data);
      // The returned data is flagged as not being a thumbnail.
      lob.setThumbnail(false);
      aService.postMessage(new AcpResponseMessage(lob, aService.getMessage().getTransactionId()));
    }

    /**
     * Parses the node's data as SVG, paints it at the requested width and height using the
     * request's alignment, colours and adjust mode, and returns the PNG bytes; the repository and
     * painter are released in the finally block even when parsing or painting fails.
     */
    private byte[] convertShape(AcpNodeDataToLobConversionReq aRequest, AcpNodeRecord aRecord) throws IOException, ParserConfigurationException, SAXException
    {
        SVGRepository svgRepository = new SVGRepository();
        SvgPainter painter = null;
        try
        {
            URI xmlBase;
            try {
                // The same URI is the key under which the diagram is loaded and later fetched, so
                // both calls must use one value; if it cannot be built, null is used for both.
                xmlBase = new URI("file:SvgShape");
            } catch (Throwable e) {
                xmlBase = null;
            }
            svgRepository.loadSVG(xmlBase, aRecord.getData());
            SVGDiagram diagram = svgRepository.getDiagram(xmlBase);
            painter = new SvgPainter(diagram);
            painter.setAdjust(aRequest.getAdjust());
            painter.setForeground(aRequest.getForeground());
            painter.setBackground(aRequest.getBackground());
            painter.setVerticalAlignment(aRequest.getVerticalAlignment());
            painter.setHorizontalAlignment(aRequest.getHorizontalAlignment());
            int width = aRequest.getWidth();
            int height = aRequest.getHeight();
            // Width and height come straight from the request and become the PNG's pixel size, and
            // pixels the painter does not touch stay fully transparent.
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
            Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            painter.paint(g2d, width, height);
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            ImageIO.write(image, "png", ostream);
            byte[] data = ostream.toByteArray();
            ostream.close();
            return data;
        } finally {
            svgRepository._deallocate();
            if (painter != null)
              painter._deallocate();
        }
    }

    /**
     * Reads the stored binary data of the image node in a separate transaction, decodes it using
     * the file extension kept in the node's attributes, and paints it into a PNG of the requested
     * size.
     */
    private byte[] convertImage(AcpNodeDataToLobConversionReq aRequest, AcpNodeRecord aRecord) throws SQLException, IOException
    {
        byte[] orginaldata = null;
        query.startTransaction();
        orginaldata = query.lobQuery(aRecord.getId());
        query.commit();
        AcpDataInterfaceMap attrs = aRecord.getAttributes();
        ImageIcon icon = ImageFactory.createImageIcon(orginaldata, attrs.getString("extension"));
        ImageComponent painter = new ImageComponent(icon);
        // Adjust 1 tiles the image over the area, 2 stretches it to fill, and 3 stretches it while
        // keeping the aspect ratio.
        switch (aRequest.getAdjust())
        {
          case 1:
              painter.setTile(true);
            break;
          case 2:
              painter.setStretch(true);
            break;
          case 3:
              painter.setStretch(true);
              painter.setMaintainAspectRatio(true);
            break;
          default:
            // one to one, no need to adjust anything
            break;
        }
        int width = aRequest.getWidth();
        int height = aRequest.getHeight();
        // The component is given the target size so that tiling and stretching work against the
        // same bounds as the image buffer.
        painter.setSize(new Dimension(width, height));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        painter.paint(g2d);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        ImageIO.write(image, "png", ostream);
        byte[] data = ostream.toByteArray();
        ostream.close();
        painter._deallocate();
        return data;
    }
}
