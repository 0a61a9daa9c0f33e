/*
 * Loads the SVG data of a type-7 node record into the manager's SVG repository and sets the
 * resulting diagram on the owning model's picture component; parse and URI errors propagate to the
 * caller.
 */
package ch.valsatra.allenium.media.pslide.model;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.svg.SVGRepository;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Model for Shape images
 */
public class ModelPictureShape implements ModelPictureTypeInterface
{

	private transient ModelPicture model;


	public  ModelPictureShape(ModelPicture aModel, AcpNodeRecord aData)
		throws ParserConfigurationException, SAXException, IOException, URISyntaxException
	{
		model = aModel;

		if  (aData.getType() == 7)
		{
			PSlidePicture si            = (PSlidePicture) model.component;
			SVGRepository svgRepository = aModel.manager.getSvgRepository();
			// The record id forms the URI key, and loadSVG and getDiagram must use the same key.
			URI           xmlBase       = new URI("file:" + Long.toString(aData.getId()));

			svgRepository.loadSVG(xmlBase, aData.getData());
			si.setLoadedSvg(svgRepository.getDiagram(xmlBase));
		}
	}


	@Override
	public boolean  isPictureValid()
	{
		return  true;
	}


}
