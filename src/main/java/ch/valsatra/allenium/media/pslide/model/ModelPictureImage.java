/*
 * Turns raw image bytes into an image with ImageFactory and hands it to the owning model's picture
 * component, recording whether an image was set so that isPictureValid can report it.
 */
package ch.valsatra.allenium.media.pslide.model;

import talnora.image.ImageFactory;

import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;

/**
 * Model for standard images
 */
public class ModelPictureImage implements ModelPictureTypeInterface
{

	private transient ModelPicture model;
	private transient boolean    valid;


	public  ModelPictureImage(ModelPicture aModel, byte[] aData)
	{
		model = aModel;

		PSlidePicture si = (PSlidePicture) model.component;

		si.setLoadedImage(ImageFactory.createImage(aData, null));
		valid = true;
	}


	public  ModelPictureImage(ModelPicture aModel, SlideLobData aData)
	{
		// Without LOB bytes no image is set and valid stays false; otherwise the node record's
		// extension attribute is passed to ImageFactory alongside the bytes.
		model = aModel;

		//
		// set image data into the picture component
		//

		if  (aData.getLobData() != null)
		{
			PSlidePicture si = (PSlidePicture) model.component;

			si.setLoadedImage(ImageFactory.createImage(aData.getLobData(), aData.getNodeRecord().getAttributes()
																			   .getString("extension")));
			valid = true;
		}
	}


	@Override
	public boolean isPictureValid()
	{
		return  valid;
	}


}
